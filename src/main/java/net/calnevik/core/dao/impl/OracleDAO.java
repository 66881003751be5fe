/*
 * Implements the paged queries for Oracle. Each paged method first counts the rows of the caller's
 * SQL and feeds the total to the PagerDTO. It then wraps the same SQL in a nested ROWNUM query
 * that is bounded by the pager's page number and page size. The overloads without args delegate
 * with an empty argument array. updateBackKey fills a GeneratedKeyHolder through a prepared
 * statement that asks the driver for generated keys.
 */
package net.calnevik.core.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import net.calnevik.core.dto.PagerDTO;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class OracleDAO extends AbstractBaseDAO
{
	
	public <T> List<T> queryByPage(String sql, Object[] args, Class<T> className,
			PagerDTO pagerDto) throws DataAccessException
	{
		
		// The caller's SQL becomes an inline view, and the count binds the same args, so the total
		// reflects the same filter; the SQL must therefore be a SELECT that is valid as a
		// subquery.
		long count = getJdbcTemplate().queryForLong(new StringBuilder("select count(*) from ( ").append(sql).append(" ) ").toString(), args);
		// init receives the total before the page number and size are read into the page SQL. The
		// nested query keeps rows with RN in ((pageNo-1)*perPage, pageNo*perPage], so pageNo 3
		// with perPage 10 gives rows 21 through 30.
		pagerDto.init(count);
		
		//oracle 基于ROWNUM的分页
		String pageSql = new StringBuilder("SELECT TB_ROWNUM1.* FROM (" ).append("SELECT TB_ROWNUM.*, ROWNUM RN FROM (")
																	.append(sql)
																	.append( ") TB_ROWNUM ")
																	.append("WHERE ROWNUM <= " ).append((pagerDto.getPageNo()) * pagerDto.getPerPage())
																	.append(") TB_ROWNUM1 WHERE RN > ")
																	.append((pagerDto.getPageNo() - 1L) * pagerDto.getPerPage()).toString();
		
		// ParameterizedBeanPropertyRowMapper fills a new className instance per row by matching
		// column names to properties; the added RN column is part of each row too.
		return getJdbcTemplate().query(pageSql,args,  ParameterizedBeanPropertyRowMapper.newInstance(className));
		
	}
	
	public <T> List<T> queryByPage(String sql, Object[] args,RowMapper<T> rowMapper, PagerDTO pagerDto) throws DataAccessException
	{
		
		long count = getJdbcTemplate().queryForLong(new StringBuilder("select count(*) from ( ").append(sql).append(" ) ").toString(), args);
		pagerDto.init(count);
		
		//oracle 基于ROWNUM的分页
		String pageSql = new StringBuilder("SELECT TB_ROWNUM1.* FROM (" ).append("SELECT TB_ROWNUM.*, ROWNUM RN FROM (")
																	.append(sql)
																	.append( ") TB_ROWNUM ")
																	.append("WHERE ROWNUM <= " ).append((pagerDto.getPageNo()) * pagerDto.getPerPage())
																	.append(") TB_ROWNUM1 WHERE RN > ")
																	.append((pagerDto.getPageNo() - 1L) * pagerDto.getPerPage()).toString();
		
		return getJdbcTemplate().query(pageSql, args, rowMapper);
		
	}
	
	public <T> List<T> queryByPage(String sql,RowMapper<T> rowMapper, PagerDTO pagerDto) throws DataAccessException
	{
		// An empty array runs the same count-then-page path with no bind values, so the SQL must
		// contain no placeholders.
		return queryByPage(sql,new Object[0], rowMapper,pagerDto);
	}
	
	public <T> List<T> queryByPage(String sql, Class<T> className,
			PagerDTO pagerDto) throws DataAccessException
	{
		return queryByPage(sql,new Object[0], className,pagerDto);
	}
	
	public List<Map<String, Object>> queryMapByPage(String sql, Object[] args, PagerDTO pagerDto) throws DataAccessException
	{
		
		long count = getJdbcTemplate().queryForLong(new StringBuilder("select count(*) from ( ").append(sql).append(" ) ").toString(), args);
		pagerDto.init(count);
		
		//oracle 基于ROWNUM的分页
		String pageSql = new StringBuilder("SELECT TB_ROWNUM1.* FROM (" ).append("SELECT TB_ROWNUM.*, ROWNUM RN FROM (")
																	.append(sql)
																	.append( ") TB_ROWNUM ")
																	.append("WHERE ROWNUM <= " ).append((pagerDto.getPageNo()) * pagerDto.getPerPage())
																	.append(") TB_ROWNUM1 WHERE RN > ")
																	.append((pagerDto.getPageNo() - 1L) * pagerDto.getPerPage()).toString();
		
		// Each row comes back as a column-name map, which also holds the RN column added by the
		// wrapper.
		return getJdbcTemplate().queryForList( pageSql, args) ;
	}
	
	
	public List<Map<String, Object>> queryMapByPage(String sql, PagerDTO pagerDto) throws DataAccessException
	{
		return queryMapByPage(sql, new Object[0],  pagerDto);
	}

	
	public List<Map<String, Object>> queryMapByPage(String sql,
			Object[] args, int[] argTypes, PagerDTO pagerDto) throws DataAccessException {
		long count = getJdbcTemplate().queryForLong(new StringBuilder("select count(*) from ( ").append(sql).append(" ) ").toString(), args);
		pagerDto.init(count);
		
		//oracle 基于ROWNUM的分页
		String pageSql = new StringBuilder("SELECT TB_ROWNUM1.* FROM (" ).append("SELECT TB_ROWNUM.*, ROWNUM RN FROM (")
																	.append(sql)
																	.append( ") TB_ROWNUM ")
																	.append("WHERE ROWNUM <= " ).append((pagerDto.getPageNo()) * pagerDto.getPerPage())
																	.append(") TB_ROWNUM1 WHERE RN > ")
																	.append((pagerDto.getPageNo() - 1L) * pagerDto.getPerPage()).toString();
		
		// argTypes is supplied here with args when the page is fetched.
		return getJdbcTemplate().queryForList(pageSql, args,argTypes);
	}

	/**
	 * params are final because the anonymous creator reads them when update runs.
	 */
	public KeyHolder updateBackKey(final String sql, final Object[] params)
			throws DataAccessException {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		getJdbcTemplate().update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				// RETURN_GENERATED_KEYS makes the driver report generated keys, and update copies
				// them into keyHolder.
				PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				// ArgumentPreparedStatementSetter binds params in order as parameters 1, 2, and so
				// on.
				new ArgumentPreparedStatementSetter(params).setValues(ps);
				return ps;
			}
		}, keyHolder);
		return keyHolder;
	}
	
}
