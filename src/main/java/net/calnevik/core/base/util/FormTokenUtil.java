/*
 * Guards against duplicate form submissions with a one-time token kept in the HTTP session under a
 * fixed attribute name. generateToken stores a fresh random token in the session, creating the
 * session if needed. validFormToken takes the stored token out of the session, compares it with
 * the token the form sent in PagerDTO, and has PagerDTO set a new token code on the request for
 * the next form. A true result tells the caller to stop handling the submission.
 */
package net.calnevik.core.base.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.calnevik.core.dto.PagerDTO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.WebUtils;

/**
 * 创建防止对一个表单进行重复提交的标志
 * 
 */
public class FormTokenUtil {

	// 标志的名称
    public static String CALNEVIK_FORM_TOKEN_NAME = "__calnevik_form_token";
    
    /**
     * 生成标志
     * @param request HttpServletRequest
     * @return String 唯一标志
     */
    public static String generateToken(HttpServletRequest request)  {
        // getSession() creates a session when none exists, so a token can be stored even on a
        // first visit.
        HttpSession session = request.getSession();
        String formToken = "";
        if (session != null) {
        	// A random UUID without dashes gives 32 hex characters; storing it replaces any
        	// earlier token, so only the most recently generated form can match.
        	formToken = UUID.randomUUID().toString().replaceAll("-", "");
            session.setAttribute(CALNEVIK_FORM_TOKEN_NAME, formToken);
        }
        return formToken;
    }

    /**
     * 验证标志
     * @param request HttpServletRequest对象
     * @param pagerDto 传递的PagerDTO对象
     * @param flag true验证，false不验证
     * @return true session已过期，或者第一次打开，再或者重复提交了
     */
    public static boolean validFormToken(HttpServletRequest request, HttpServletResponse response, PagerDTO pagerDto, boolean flag) {
    	
		// getSession(false) never creates a session; null here means it expired or was never
		// started.
		HttpSession session = request.getSession(false);
	    String sessionFormToken = null;
	    if (session != null) {
	        // 同一会话的并发提交依次取出标志，只有一个能取到
	        synchronized (WebUtils.getSessionMutex(session)) {
	            sessionFormToken = (String) session.getAttribute(CALNEVIK_FORM_TOKEN_NAME);
	            // The token is removed even when it is about to match, so each stored token can
	            // validate at most one submission.
	            session.removeAttribute(CALNEVIK_FORM_TOKEN_NAME);
	        }
	    }
	    // When flag is false, the checks for a missing DTO, an expired session and an empty form
	    // token are all skipped; only the mismatch check below still applies.
	    if(flag && pagerDto==null){
	    	// 没有传递PagerDTO
	    	return true;
	    }else if(flag && session==null){
	    	// session 已经过期
	    	pagerDto.setFormTokenCode(request);
	    	return true;
	    }else if (pagerDto!=null){
	    	String formToken = pagerDto.getFormToken();
	    	
	    	if(flag && StringUtils.isEmpty(formToken)){
	    		// 页面上没有定义隐藏域，或者已经过期
		    	pagerDto.setFormTokenCode(request);
		    	return true;
	    	}

	    	// Example: the form sends "ab12…" and the session held "ab12…", so the submission
	    	// passes and the method returns false; posting the same form again finds null in the
	    	// session, the values differ, and it is treated as a repeat.
	    	if(StringUtils.isNotEmpty(formToken) && !formToken.equals(sessionFormToken)){
	    		// 已重复提交
				try {
					pagerDto.setFormTokenCode(request);
					
		    		response.setCharacterEncoding("UTF-8");
			        response.setContentType("text/html");
			        PrintWriter writer = response.getWriter();

			        // flush commits the response, so this script becomes the page the browser
			        // receives.
			        writer.print("<script type=\"text/javascript\">(function(){alert('亲!您重复提交了!');})()</script>");
			        writer.flush();
			        return true;
				} catch (IOException e) {
					// After an IOException, control falls through to the normal path below and the
					// result is false.
					e.printStackTrace();
				}
	    	}
	    	
	    	// 正常，没有重复提交
	    	pagerDto.setFormTokenCode(request);
	    }

    	return false;
    }
}
