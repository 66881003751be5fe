/*
 * Runs a configured SQL query from a JSP page and exposes the rows as a page attribute. doStartTag
 * picks a JdbcTemplate bean from the Spring web application context, reads the SQL text stored
 * under key in the executeSql XML config map, appends a limit clause, converts the comma-separated
 * parameters to typed values and calls queryForList or queryForMap according to dataType. With
 * cache set to true, results are read from and stored in ExecuteSqlCache under a key built from
 * the tag key, parameters, paging and data type. The tag body is always included.
 */
package net.calnevik.core.base.taglib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.calnevik.core.xmlconfig.util.XmlConfigUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 执行SQL标签
 * 
 */
public class ExecuteSqlTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;
    /**
     * 数据库连接配置名称
     */
    private String jdbcTemplateName;
    // 标签名称key
    private String key;
    // 保存查询结果变量名称
    private String varName;
    // 查询的SQL参数字符串
    private String paramString;
    // 查询参数类型字符串
    private String paramTypeString;
    // 数据查询类型,list(集合),map(单一)
    private String dataType = "list";
    // 分页查询开始行数
    private int start = -1;
    // 分页查询行数
    private int end = -1;
    /**
     * 是否进行缓存
     */
    private String cache = "true";

    /**
     * 获取连接对象名称
     * 
     * @return jdbcTemplateName
     */
    public String getJdbcTemplateName() {
        return jdbcTemplateName;
    }

    /**
     * 设置连接对象名称
     * 
     * @param jdbcTemplateName
     *            the jdbcTemplateName to set
     */
    public void setJdbcTemplateName(String jdbcTemplateName) {
        this.jdbcTemplateName = jdbcTemplateName;
    }

    /**
     * 取缓存标记
     * 
     * @return true 进行缓存
     */
    public String getCache() {
        return cache;
    }

    /**
     * 设置缓存标记
     * 
     * @param cache
     *            true
     */
    public void setCache(String cache) {
        this.cache = cache;
    }

    /**
     * 获取开始的数据条数
     * 
     * @return the start
     */
    public int getStart() {
        return start;
    }

    /**
     * 获取参数格式
     * 
     * @return the paramTypeString
     */
    public String getParamTypeString() {
        return paramTypeString;
    }

    /**
     * 设置参数格式
     * 
     * @param paramTypeString
     *            the paramTypeString to set
     */
    public void setParamTypeString(String paramTypeString) {
        this.paramTypeString = paramTypeString;
    }

    /**
     * 设置查询开始数(分页)
     * 
     * @param start
     *            the start to set
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * 获取查询行数(分页)
     * 
     * @return the end
     */
    public int getEnd() {
        return end;
    }

    /**
     * 设置查询行数(分页)
     * 
     * @param end
     *            the end to set
     */
    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * 获取sql参数
     * 
     * @return the paramString
     */
    public String getParamString() {
        return paramString;
    }

    /**
     * 设置sql参数
     * 
     * @param paramString
     *            the paramString to set
     */
    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    /**
     * 获取变量名称
     * 
     * @return the varName
     */
    public String getVarName() {
        return varName;
    }

    /**
     * 设置变量名称
     * 
     * @param varName
     *            the varName to set
     */
    public void setVarName(String varName) {
        this.varName = varName;
    }

    /**
     * 获取标签key
     * 
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置标签key
     * 
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取数据查询类型
     * 
     * @return the dataType
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * 设置数据查询类型
     * 
     * @param dataType
     *            the dataType to set
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * 标签主执行区
     * 
     * @throws JspException
     */
    @Override
    public int doStartTag() throws JspException {
        JdbcTemplate jdbcTemplate = null;
        // Requires a root Spring web application context on the servlet context; without
        // jdbcTemplateName the bean named jdbcTemplate is used, and either bean must be a
        // JdbcTemplate or the cast fails.
        ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(pageContext.getServletContext());
        if (StringUtils.isNotEmpty(getJdbcTemplateName())) {
            jdbcTemplate = (JdbcTemplate) applicationContext.getBean(getJdbcTemplateName());
        } else {
            jdbcTemplate = (JdbcTemplate) applicationContext.getBean("jdbcTemplate");
        }
        if (jdbcTemplate == null) {
            return EVAL_BODY_INCLUDE;
        }
        String sql = "";
        List<Object> args = new ArrayList<Object>();
        Map<String, String> sqlMap = XmlConfigUtil.getMap("executeSql");
        // When the executeSql map, the key or its SQL is missing, no query runs and varName keeps
        // whatever value it already had.
        if (sqlMap != null) {
            // 获取Map架构中的sql语句
            sql = sqlMap.get(this.getKey());
            // 判断是否为空
            if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(sql)) {
                // 判断是否是分页
                if (this.getStart() != -1 && this.getEnd() != -1) {
                    // The limit clause takes offset then row count: start 20 and end 10 append "
                    // limit 20,10", ten rows after skipping twenty, so end is a count, not an
                    // index. With only end set the clause is " limit 10"; a start without end is
                    // ignored.
                    sql += " limit " + this.getStart() + "," + this.getEnd();
                } else {
                    if (this.getEnd() != -1) {
                        sql += " limit " + this.getEnd();
                    }
                }
                String[] paramTypeStrs = null;
                // 参数长度
                int paramTypeStrLen = 0;
                // Type names are matched to parameters by position; neither list is trimmed, so a
                // space after a comma stays in the value.
                if (StringUtils.isNotEmpty(this.getParamTypeString())) {
                    paramTypeStrs = this.getParamTypeString().split(",");
                    // 参数类型数组形成
                    if (paramTypeStrs != null && paramTypeStrs.length > 0) {
                        // 获取参数长度
                        paramTypeStrLen = paramTypeStrs.length;
                    }
                }
                // 是否有参数
                if (StringUtils.isNotEmpty(paramString)) {
                    // Conversion happens only when both lists have the same length; otherwise
                    // every argument is bound as a String. For example 5,abc with types int,string
                    // gives [5 as Integer, "abc"], but with type int alone gives ["5", "abc"]. An
                    // unlisted type name such as string keeps the String, and an unparsable number
                    // throws NumberFormatException out of doStartTag.
                    String[] arguments = paramString.split(",");
                    int len = arguments.length;
                    for (int i = 0; i < len; i++) {
                        // 判断参数类型
                        if (paramTypeStrLen == len) {
                            // 获取参数类型格式
                            String ptStr = paramTypeStrs[i];
                            // 获取传入参数
                            String argsI = arguments[i];
                            // 类型判断
                            if ("byte".equals(ptStr)) {
                                // byte类型转换
                                args.add(Byte.parseByte(argsI));
                            } else if ("short".equals(ptStr)) {
                                // short类型转换
                                args.add(Short.parseShort(argsI));
                            } else if ("int".equals(ptStr)) {
                                // int类型转换
                                args.add(Integer.parseInt(argsI));
                            } else if ("long".equals(ptStr)) {
                                // long类型转换
                                args.add(Long.parseLong(argsI));
                            } else if ("float".equals(ptStr)) {
                                // float类型转换
                                args.add(Float.parseFloat(argsI));
                            } else if ("double".equals(ptStr)) {
                                // double类型转换
                                args.add(Double.parseDouble(argsI));
                            } else {
                                args.add(argsI);
                            }
                        } else {
                            args.add(arguments[i]);
                        }
                    }
                }
                // 清除旧变量
                pageContext.removeAttribute(this.varName);
                // 构造缓存key：标签key、参数、分页及数据类型
                String cacheKey = (this.getKey() + this.getParamString()).replaceAll(" ", "") + "|" + this.getStart() + "," + this.getEnd() + "|" + this.getDataType();
                // varName was removed just above, so a query ending in
                // EmptyResultDataAccessException leaves it unset. The cache key strips spaces from
                // key plus paramString: key news, params "1, 2", start 0, end 10, type list gives
                // news1,2|0,10|list, so "1, 2" and "1,2" share an entry, and a null paramString
                // adds the text null. A dataType other than list or map runs no query.
                if ("list".equals(this.getDataType())) {
                    try {
                        if ("true".equals(this.getCache())) {// 有缓存处理
                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> dataList = (List<Map<String, Object>>) ExecuteSqlCache.getInstance().get(cacheKey);
                            // On a miss the query runs and its result is stored; a hit is returned
                            // without touching the database, so data changes appear only after the
                            // 30-minute entry expires.
                            if (dataList == null) {
                                // queryForList returns an empty list when no rows match, so an
                                // empty result is cached as well.
                                dataList = jdbcTemplate.queryForList(sql, args.toArray());
                                if (dataList != null) {
                                    ExecuteSqlCache.getInstance().set(cacheKey, dataList);
                                }
                            }
                            pageContext.setAttribute(this.varName, dataList);
                        } else {// 没有要缓存处理
                            // With cache other than the exact string true, the cache is neither
                            // read nor written.
                            pageContext.setAttribute(this.varName, jdbcTemplate.queryForList(sql, args.toArray()));
                        }
                    } catch (EmptyResultDataAccessException e) {// 未查找到数据处理
                    }
                } else if ("map".equals(this.getDataType())) {
                    try {
                        if ("true".equals(this.getCache())) {// 有缓存处理
                            @SuppressWarnings("unchecked")
                            Map<String, Object> data = (Map<String, Object>) ExecuteSqlCache.getInstance().get(cacheKey);
                            if (data == null) {
                                // queryForMap needs exactly one row: none raises
                                // EmptyResultDataAccessException, caught below, while more than
                                // one raises IncorrectResultSizeDataAccessException, which is not
                                // caught.
                                data = jdbcTemplate.queryForMap(sql, args.toArray());
                                if (data != null) {
                                    ExecuteSqlCache.getInstance().set(cacheKey, data);
                                }
                            }
                            pageContext.setAttribute(this.varName, data);
                        } else {// 没有要缓存处理
                            pageContext.setAttribute(this.varName, jdbcTemplate.queryForMap(sql, args.toArray()));
                        }
                    } catch (EmptyResultDataAccessException e) {// 未查找到数据处理
                    }
                }
            }
        }
        return EVAL_BODY_INCLUDE;
    }
}
