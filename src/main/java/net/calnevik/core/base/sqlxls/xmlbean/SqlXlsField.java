/*
 * Describes one field of an export, read from the attributes of a field element. paramName names
 * the request parameter and tableFieldName is the column text found in the SQL template. paramType
 * selects numeric parsing, xmlConfigKey names a value-to-text map for a CASE column, and otherKey
 * picks the comparison.
 */
package net.calnevik.core.base.sqlxls.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class SqlXlsField
{
	@XStreamAsAttribute
	private String paramName;
	@XStreamAsAttribute
	private String tableFieldName;
	@XStreamAsAttribute
	private String paramType;
	@XStreamAsAttribute
	private String xmlConfigKey;
	/**
	 * ExportExcelUtil recognises "in", ">" or "&gt;", and "<" or "&lt;", and uses equality for any
	 * other value.
	 */
	@XStreamAsAttribute
	private String otherKey;
	
	
	public String getOtherKey() {
		return otherKey;
	}

	public void setOtherKey(String otherKey) {
		this.otherKey = otherKey;
	}

	public String getParamName()
	{
		return paramName;
	}

	public void setParamName(String paramName)
	{
		this.paramName = paramName;
	}

	public String getTableFieldName()
	{
		return tableFieldName;
	}

	public void setTableFieldName(String tableFieldName)
	{
		this.tableFieldName = tableFieldName;
	}

	public String getParamType()
	{
		return paramType;
	}

	public void setParamType(String paramType)
	{
		this.paramType = paramType;
	}

	public String getXmlConfigKey() {
		return xmlConfigKey;
	}

	public void setXmlConfigKey(String xmlConfigKey) {
		this.xmlConfigKey = xmlConfigKey;
	}
}
