/*
 * DAOs extend JdbcTemplate directly, so getJdbcTemplate() hands back the DAO itself with its own
 * data source.
 */
package net.calnevik.core.dao.impl;

import net.calnevik.core.dao.IDAO;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * dao基类：本身即为JdbcTemplate
 */
public abstract class AbstractBaseDAO extends JdbcTemplate implements IDAO
{

	public JdbcTemplate getJdbcTemplate()
	{
		return this;
	}

}
