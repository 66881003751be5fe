/*
 * Puts the message map that SystemMessageUtils builds from the current request into page scope,
 * under contextName when one is given.
 */
package net.calnevik.core.base.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.calnevik.core.base.util.SystemMessageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取系统信息数据
 * 
 */
public class SystemMessageTag extends BodyTagSupport {
    private String contextName;

    /**
     * 获取context名称
     * 
     * @return the contextName
     */
    public String getContextName() {
        return contextName;
    }

    /**
     * 设置context名称
     * 
     * @param contextName
     *            the contextName to set
     */
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    @Override
    public int doStartTag() throws JspException {
        // Assumes an HTTP request; the cast fails otherwise.
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        if (StringUtils.isEmpty(getContextName())) {
            // Defaults to the page attribute "CALNEVIK_MESSAGE" when no contextName is given.
            pageContext.setAttribute("CALNEVIK_MESSAGE", SystemMessageUtils.getMessageMap(request));
        } else {
            pageContext.setAttribute(getContextName(), SystemMessageUtils.getMessageMap(request));
        }
        // The body is buffered into body content; it reaches the page only if doAfterBody or
        // doEndTag writes it out, and this class overrides neither.
        return EVAL_BODY_BUFFERED;
    }
}
