/*
 * Describes one export, read from a mainKey element: its lookup key, its SQL template and a
 * description that ExportExcelUtil records as the export name. Two objects are equal when their
 * sqlKey matches, which is what lets them act as map keys in the parsed configuration.
 */
package net.calnevik.core.base.sqlxls.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class SqlXlsMain {
	@XStreamAsAttribute
	private String sqlKey;
	@XStreamAsAttribute
	private String sql;
	@XStreamAsAttribute
	private String desc;
	/**
	 * Not an XML attribute; SqlXlsConfigUtil fills it in after parsing.
	 */
	private List<SqlXlsField> sqlXlsFields;
	

	
	
	public List<SqlXlsField> getSqlXlsFields() {
		return sqlXlsFields;
	}

	public void setSqlXlsFields(List<SqlXlsField> sqlXlsFields) {
		this.sqlXlsFields = sqlXlsFields;
	}

	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey(String sqlKey) {
		this.sqlKey = sqlKey;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public SqlXlsMain(String sqlKey) {
		this.sqlKey = sqlKey;
	}

	public SqlXlsMain() {
	}

	/**
	 * Compares sqlKey only, so a null sqlKey on this object throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof SqlXlsMain) {
			SqlXlsMain o = (SqlXlsMain) obj;
			if (o == null || !this.getSqlKey().equals(o.getSqlKey()))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.getSqlKey().hashCode();
		return result;
	}
}
