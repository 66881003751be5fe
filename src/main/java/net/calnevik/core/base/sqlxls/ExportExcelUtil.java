/*
 * Turns a named SQL template from the export configuration into a data file on disk for the
 * logged-in user, then logs the export. executeSqlToExcel gets the template's SqlXlsMain from
 * SqlXlsConfigUtil. Each SqlXlsField may swap a column for display text and may add one filter
 * taken from a request parameter. The finished statement goes into a generated shell script that
 * runs the mysql client with output redirected to the file. sqlXls.sh runs that script, and a row
 * is then written to cl_export_log through the DataSource. host, database, username and password
 * must be set first, directly or through setUrl, because they become the script's arguments.
 */
package net.calnevik.core.base.sqlxls;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.base.sqlxls.util.SqlXlsConfigUtil;
import net.calnevik.core.base.sqlxls.xmlbean.SqlXlsField;
import net.calnevik.core.base.sqlxls.xmlbean.SqlXlsMain;
import net.calnevik.core.base.util.SystemUtils;
import net.calnevik.core.base.util.UserUtils;
import net.calnevik.core.xmlconfig.util.XmlConfigUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ExportExcelUtil {

	/**
	 * Read once when the class loads and joined to other text with no separator added, so the
	 * configured value decides whether a slash falls between it and the date folder or script
	 * name.
	 */
	private static String SQL_XLS_PATH = SystemConfig.getValue("sqlXls.path");
	private DataSource dataSource;
	private String database;
	private String username;
	private String password;
	private String host;
	private String port;
	private String url;
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if(StringUtils.isNotEmpty(url)){
			String[] urls = url.split(":");
			if(urls.length==4){
				setHost(urls[2].substring(2));
				setPort(urls[3].substring(0,urls[3].indexOf("/")));
				setDatabase(StringUtils.substringBefore(urls[3].substring(urls[3].indexOf("/")+1),"?"));
			}
		}
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	// 先按 mysql 字符串转义，再按 shell 双引号内的规则转义
	private static String escapeValue(String value) {
		// Example: O'Brien becomes O\'Brien for SQL, and the second step turns that into
		// O\\'Brien. Inside the script's double quotes the shell reduces this back to O\'Brien for
		// mysql, so the two steps must run in this order.
		String sqlEscaped = value.replace("\\", "\\\\").replace("'", "\\'");
		return sqlEscaped.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
	}

	// 把逗号分隔的参数逐个按类型转换或转义后拼成 in 列表
	private static String buildInList(String paramValue, String paramType) {
		StringBuilder buf = new StringBuilder();
		// Example with a text type: " 'a', 'b',,7" becomes 'a','b','7'. With "int", a non-numeric
		// item throws NumberFormatException, and nothing in executeSqlToExcel catches it.
		for (String item : paramValue.split(",")) {
			String value = item.trim();
			// Quotes the caller already put around an item are removed, so the item is not quoted
			// twice.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length() - 1);
			// Blank items are dropped, so an all-blank input returns an empty string, which gives
			// "in ()".
			if (value.isEmpty())
				continue;
			if (buf.length() > 0)
				buf.append(",");
			if ("byte".equals(paramType))
				buf.append(Byte.parseByte(value));
			else if ("short".equals(paramType))
				buf.append(Short.parseShort(value));
			else if ("int".equals(paramType))
				buf.append(Integer.parseInt(value));
			else if ("long".equals(paramType))
				buf.append(Long.parseLong(value));
			else if ("float".equals(paramType))
				buf.append(Float.parseFloat(value));
			else if ("double".equals(paramType))
				buf.append(Double.parseDouble(value));
			else
				buf.append("'").append(escapeValue(value)).append("'");
		}
		return buf.toString();
	}

	/**
	 * 
	 * @param sqlKey 配置文件中sql的名字
	 * @param fileType 生成的excel后缀名
	 * @param request 获取参数
	 * @return 是否成功
	 */
	public boolean executeSqlToExcel(String sqlKey, String fileType,
			HttpServletRequest request) {
		// A user who is not logged in, an unknown sqlKey or a blank template each return false
		// before any file is written.
		if (!UserUtils.isLogin(request)) {
			return false;
		}
		SqlXlsMain sqlXlsMain = SqlXlsConfigUtil.getSqlXlsMainBySqlKey(sqlKey);
		if (sqlXlsMain == null)
			return false;
		if (StringUtils.isBlank(sqlXlsMain.getSql()))
			return false;
		String xlsPath = "";
		int userId = UserUtils.getLoginUserId();
		String mainSql = sqlXlsMain.getSql();
		// Holds only the filter conditions, which are appended to the end of the template, so a
		// template must end where a where or and clause can follow.
		StringBuffer sqlBuf = new StringBuffer();
		List<SqlXlsField> sqlXlsFields = sqlXlsMain.getSqlXlsFields();
		if (sqlXlsFields != null && !sqlXlsFields.isEmpty()){
			boolean isWhere = false;
			for (SqlXlsField sqlXlsField : sqlXlsFields) {
				String paramName = sqlXlsField.getParamName();
				String paramType = sqlXlsField.getParamType();
				String tableFieldName = sqlXlsField.getTableFieldName();
				String otherKey = sqlXlsField.getOtherKey();
				String xmlConfigKey = sqlXlsField.getXmlConfigKey();
				// Example: column "status", map {1=Open, 2=Closed}, key statusName gives "CASE
				// status WHEN 1 THEN 'Open' WHEN 2 THEN 'Closed' ELSE status END as statusName".
				// Map keys go in unquoted, and WHEN order follows the map's iteration order. A
				// null or empty map gives just "status as statusName".
				if (StringUtils.isNotBlank(xmlConfigKey)) {
					String replaceField = tableFieldName;
					
					// 用配置中的映射把整个字段值换为显示文本，没有映射的值保持原样
					Map<String, String> xmlMap = XmlConfigUtil.getMap(xmlConfigKey);
					if(xmlMap!=null&&!xmlMap.isEmpty()){
						replaceField = "CASE "+tableFieldName;
						for(String key:xmlMap.keySet()){
							replaceField += " WHEN "+key+" THEN '"+xmlMap.get(key)+"'";
						}
						replaceField += " ELSE "+tableFieldName+" END";
					}
					
					// replaceFirst reads tableFieldName as a regular expression and treats $ and \
					// in the replacement as special, and only the first match in the template is
					// replaced.
					mainSql = mainSql.replaceFirst(tableFieldName, replaceField + " as "
						+ xmlConfigKey);
				}
				
				// A missing or blank parameter adds no condition for this field.
				String paramValue = request.getParameter(paramName);
				if (StringUtils.isNotBlank(paramValue)){
					// Only a lowercase " where " with spaces around it counts as an existing
					// clause, and isWhere makes sure " where " is added at most once.
					if(!isWhere&&mainSql.indexOf(" where ")<0){
						sqlBuf.append(" where ");
						isWhere=true;
					}else
						sqlBuf.append(" and ");
					sqlBuf.append(tableFieldName);
					// 支持 in、>、< 条件
					if(StringUtils.isNotBlank(otherKey)){
						if("in".equals(otherKey)){
							sqlBuf.append(" in ("+buildInList(paramValue, paramType)+")");
							continue;
						}else if("&gt;".equals(otherKey)||">".equals(otherKey)){
							sqlBuf.append(" > '"+escapeValue(paramValue)+"'");
							continue;
						}else if("&lt;".equals(otherKey)||"<".equals(otherKey)){
							sqlBuf.append(" < '"+escapeValue(paramValue)+"'");
							continue;
						}
					}
					// Numeric types are parsed, so a bad number throws NumberFormatException out
					// of the method, while any other or null type is quoted and escaped.
					sqlBuf.append(" = ");
					if ("byte".equals(paramType))
						sqlBuf.append(Byte.parseByte(paramValue));
					else if ("short".equals(paramType))
						sqlBuf.append(Short.parseShort(paramValue));
					else if ("int".equals(paramType))
						sqlBuf.append(Integer.parseInt(paramValue));
					else if ("long".equals(paramType))
						sqlBuf.append(Long.parseLong(paramValue));
					else if ("float".equals(paramType))
						sqlBuf.append(Float.parseFloat(paramValue));
					else if ("double".equals(paramType))
						sqlBuf.append(Double.parseDouble(paramValue));
					else
						sqlBuf.append("'" + escapeValue(paramValue) + "'");
				}
			}
		}
			
		String datePath = SQL_XLS_PATH+ SystemUtils.dateToStr(new Date(), "yyyyMMdd");
		// Example: sqlKey "orders", user 42 gives the prefix
		// "<path><yyyyMMdd>/orders_42_<millis>", shared by the script and the output file.
		String filePrefix = datePath+"/"+sqlKey + "_" + userId + "_" + System.currentTimeMillis();
		// The script reads these values as $1 to $4. Runtime.exec(String) splits on whitespace, so
		// a value that contains a space shifts the argument positions.
		String command = SQL_XLS_PATH + "sqlXls.sh " + this.host+" "+this.database+" " + this.username + " " + this.password + " " + filePrefix + ".sh";
		File dirFile=new File(datePath);
		if(!dirFile.exists())
			dirFile.mkdirs();
		File shFile=new File(filePrefix + ".sh");
		try {
			// fileType only sets the extension, and the content is whatever mysql -e writes when
			// redirected.
			xlsPath = filePrefix + "." + (StringUtils.isEmpty(fileType) ? "xls" : fileType);
			// The whole statement sits inside shell double quotes, which is why escapeValue also
			// escapes the characters the shell treats as special.
			FileUtils.write(shFile,"mysql --host=$1  --default-character-set=utf8 --database=$2 -u$3 -p$4 -e \""+mainSql+sqlBuf.toString()+"\" > "+xlsPath,"utf-8");
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			// A non-zero exit returns false and writes no log row.
			if (process.waitFor() != 0)
				return false;

			// Logging errors are only printed, so once the script has succeeded the method still
			// returns true.
			Connection conn = null;
			PreparedStatement pstmt = null;
			try{
				String sql="insert into cl_export_log (export_sql,user_id,export_status,export_path,create_date,export_name) values (?,?,?,?,?,?)";
				conn=dataSource.getConnection();
				pstmt=conn.prepareStatement(sql);
				pstmt.setString(1, mainSql+sqlBuf.toString());
				pstmt.setInt(2, userId);
				pstmt.setString(3, "1");
				pstmt.setString(4, xlsPath);
				pstmt.setTimestamp(5, new Timestamp(new Date().getTime()));
				pstmt.setString(6, sqlXlsMain.getDesc());
				pstmt.execute();
				conn.commit();
			}catch (SQLException e) {
				e.printStackTrace();
			}finally{
				try {
					if(pstmt!=null)
						pstmt.close();
					if(conn!=null)
						conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the early return on a non-zero exit, so the process is
			// always released.
			if (process != null)
				process.destroy();
		}
		return true;
	}

}
