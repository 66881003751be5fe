/*
 * Declares paged query methods on top of Spring's JdbcOperations, where every paged variant takes
 * a PagerDTO. The overloads differ only in whether bind arguments, a RowMapper or a target class
 * is supplied. updateBackKey runs an update and hands back a holder with the keys the database
 * generated.
 */
package net.calnevik.core.dao;

import java.util.List;
import java.util.Map;

import net.calnevik.core.dto.PagerDTO;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.KeyHolder;

/**
 * dao接口
 */
public interface IDAO extends JdbcOperations
{

	<T> List<T> queryByPage(String sql, Object[] args,RowMapper<T> rowMapper, PagerDTO pagerDto) throws DataAccessException;
	
	<T> List<T> queryByPage(String sql,RowMapper<T> rowMapper, PagerDTO pagerDto) throws DataAccessException;
	
	<T> List<T> queryByPage(String sql, Object[] args,Class<T> className, PagerDTO pagerDto) throws DataAccessException;
	
	<T> List<T> queryByPage(String sql,Class<T> className, PagerDTO pagerDto) throws DataAccessException;
	
	List<Map<String, Object>> queryMapByPage(String sql, Object[] args, PagerDTO pagerDto)throws DataAccessException;
	
	/**
	 * argTypes gives java.sql.Types codes that match args position by position.
	 */
	List<Map<String, Object>> queryMapByPage(String sql, Object[] args, int[] argTypes, PagerDTO pagerDto)throws DataAccessException;
	
	List<Map<String, Object>> queryMapByPage(String sql,PagerDTO pagerDto)throws DataAccessException;
	
	/**
	 * 刷新返回keyHolder
	 * @param sql
	 * @param params
	 * @return
	 */
	KeyHolder updateBackKey(String sql,Object[] params) throws DataAccessException;
	
}
