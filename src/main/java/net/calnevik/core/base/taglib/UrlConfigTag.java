/*
 * Prints a configured URL chosen by the runMode system setting: the product, test or development
 * address of the UrlBean found under keyName. replaceUrl fills #name placeholders from paramString
 * and then strips any still left, learning their names from the development address's query
 * string. In development mode the main.home development address is put in front, unless keyName is
 * main.home itself. Nothing is printed when keyName is empty, no bean exists or runMode is none of
 * the three values.
 */
package net.calnevik.core.base.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.urlconfig.bean.UrlBean;
import net.calnevik.core.urlconfig.url.UrlConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * URL取所需ip与port值标签
 * 
 */
public class UrlConfigTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;
    /**
     * key名称
     */
    private String keyName;
    /**
     * 参数字符串
     */
    private String paramString;

    /**
     * 获取key名称
     * 
     * @return keyName
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * 设置key名称
     * 
     * @param keyName
     *            the keyName to set
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * 获取参数串
     * 
     * @return the paramString
     */
    public String getParamString() {
        return paramString;
    }

    /**
     * 设置参数串
     * 
     * @param paramString
     *            the paramString to set
     */
    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    /**
     * 标签主运行区域
     */
    @Override
    public int doStartTag() throws JspException {
        // 判断key值是否为空
        if (StringUtils.isNotEmpty(this.getKeyName())) {
            try {
                // 获取当前运行模式
                String runMode = SystemConfig.getValue("runMode");
                UrlBean urlBean = UrlConfigUtil.getUrlBean(this.getKeyName());
                if (urlBean != null) {
                    if ("product".equals(runMode)) {// 生产模式
                        pageContext.getOut().print(replaceUrl(urlBean.getProduct(), urlBean.getDevelopment()));
                    } else if ("test".equals(runMode)) {// 测试模式
                        pageContext.getOut().print(replaceUrl(urlBean.getTest(), urlBean.getDevelopment()));
                    } else if ("development".equals(runMode)) {// 开发模式
                        UrlBean urlBeanTemp = null;
                        // 与main.home地址拼装获取全局地址
                        if (!"main.home".equals(this.getKeyName())) {
                            urlBeanTemp = UrlConfigUtil.getUrlBean("main.home");
                        }
                        // When keyName is main.home, or main.home has no bean, the development
                        // address is printed without a prefix.
                        if (urlBeanTemp != null) {
                            pageContext.getOut().print(
                                    replaceUrl(urlBeanTemp.getDevelopment() + urlBean.getDevelopment(), urlBean.getDevelopment()));
                        } else {
                            pageContext.getOut().print(replaceUrl(urlBean.getDevelopment(), urlBean.getDevelopment()));
                        }
                    }
                }
            } catch (IOException e) {
                // Writer failures are rethrown as JspException rather than swallowed.
                throw new JspException(e);
            }
        }
        return EVAL_BODY_INCLUDE;
    }

    /**
     * 地址置换针对URL中带#的地址
     * 
     * @param url
     *            返回地址
     * @param urlDevelopment
     *            开发地址
     * @return 置换后地址
     */
    private String replaceUrl(String url, String urlDevelopment) {
        // 判断是否为空
        if (StringUtils.isEmpty(url)) {
            // A missing address for the current mode prints an empty string.
            return "";
        }
        // 判断参数是否存在
        if (StringUtils.isEmpty(this.getParamString())) {
            // Without paramString the address is returned with its # placeholders intact.
            return url;
        }
        String[] paramStrings = this.getParamString().split(",");
        if (paramStrings != null && paramStrings.length > 0) {
            for (String paramStr : paramStrings) {
                String[] paramStrs = paramStr.split(":");
                // 置换参数
                if (paramStrs != null && paramStrs.length == 2) {
                    // Only name:value entries with exactly one colon are applied; a bare name is
                    // skipped, and replaceFirst treats #name as a regular expression.
                    url = url.replaceFirst("#" + paramStrs[0], paramStrs[1]);
                }
            }
        }
        if (url.indexOf("#") != -1) {
            if (StringUtils.isNotEmpty(urlDevelopment)) {
                // With no ? in the development address indexOf gives -1, so the whole address is
                // read as the query string.
                String queryParam = urlDevelopment.substring(urlDevelopment.indexOf("?") + 1);
                // 解析地址
                if (StringUtils.isNotEmpty(queryParam)) {
                    String[] params = queryParam.split("&");
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param != null && param.indexOf("#") != -1) {
                                String[] replaceStrs = param.split("=");
                                if (replaceStrs != null && replaceStrs.length == 2) {
                                    url = url.replaceFirst(replaceStrs[1], "");
                                }
                            }
                        }
                    }
                }
            }

        }
        return url;
    }
}
