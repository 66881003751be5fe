/*
 * Keeps user-facing messages in one map per session, stored under a single attribute. The add
 * methods create the map on demand and keep the first value stored for each name. The getters and
 * removers never create a session. removeAllMessage drops the whole map unless a stored "not
 * clear" URL matches the current request path. That URL lives in the same map under a reserved
 * key, so getMessageMap and getMessage can see it too.
 */
package net.calnevik.core.base.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/** 
 * 系统全局消息管理
 * 
 */
public class SystemMessageUtils {
	private static String MESSAGE_NAME = "calnevik_system_messages";
	
	/** 消息清除URL，不需要进行清除的URL */
	public static String NOT_CLEAR_MESSAGE_URL = "calnevik_system_not_clear_message";
	
	/**
     * 加入系统消息
     * @param request
     * @param msgName 消息名称
     * @param msgValue 消息内容
     */
    public static void addMessage(HttpServletRequest request,String msgName,String msgValue) {
    	 // Unlike the readers, this may create a session so that the message can be stored.
    	 HttpSession session = request.getSession();
    	 Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	 if(messageMap == null){
    		 messageMap = new HashMap<String, String>();
    		 session.setAttribute(MESSAGE_NAME, messageMap);
    	 }
    	 // An existing name is never overwritten: adding "ok" and then "done" under the same name
    	 // leaves "ok" until it is removed.
    	 if(!messageMap.containsKey(msgName)){
    		 messageMap.put(msgName, msgValue);
    	 }
    }
    
    /**
     * 返回消息容器
     * @param request
     * @return
     */
    public static Map<String,String> getMessageMap(HttpServletRequest request)  {
    	HttpSession session = request.getSession(false);
    	if(session ==null){
    		return null;
    	}
		@SuppressWarnings("unchecked")
		Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	return messageMap;
    }
    
    /**
     * 加入系统消息
     * @param request
     * @param msgName 消息名称
     * @param msgValue 消息内容
     * @param notClearUrl 不需要清除的URL
     */
    public static void addMessageWithNotClearUrl(HttpServletRequest request,String msgName,String msgValue,String notClearUrl){
    	 HttpSession session = request.getSession();
    	 Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	 if(messageMap == null){
    		 messageMap = new HashMap<String, String>();
    		 session.setAttribute(MESSAGE_NAME, messageMap);
    	 }
    	 // The not-clear URL is overwritten on every call, so the latest one wins, and it protects
    	 // the whole map rather than only this message.
    	 messageMap.put(NOT_CLEAR_MESSAGE_URL,notClearUrl);
    	 if(!messageMap.containsKey(msgName)){
    		 messageMap.put(msgName, msgValue);
    	 }
    }
    /**
     * 获取系统消息
     * @param request
     * @param msgName
     * @return
     */
    public static String getMessage(HttpServletRequest request,String msgName)  {
    	HttpSession session = request.getSession(false);
    	if(session ==null){
    		// Returns "" rather than null when there is no session, no map, or no entry with that
    		// name.
    		return "";
    	}
		@SuppressWarnings("unchecked")
		Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	if(messageMap == null){
    		return "";
    	}
    	if(messageMap.containsKey(msgName)){
    		return messageMap.get(msgName);
    	}
    	return "";
    }
    /**
     * 移除系统消息
     * @param request
     * @return
     */
    public static boolean removeMessage(HttpServletRequest request,String msgName)  {
    	HttpSession session = request.getSession(false);
    	if(session ==null){
    		return false;
    	}
    	@SuppressWarnings("unchecked")
		Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	if(messageMap == null){
    		return false;
    	}
    	if(messageMap.containsKey(msgName)){
    		// This can also remove the reserved not-clear entry when msgName is
    		// NOT_CLEAR_MESSAGE_URL.
    		messageMap.remove(msgName);
    		return true;
    	}
    	return false;
    }
    
    /**
     * 移除所有系统消息
     * @param request
     * @return
     */
    public static boolean removeAllMessage(HttpServletRequest request)  {
    	HttpSession session = request.getSession(false);
    	String requestUri = request.getRequestURI();
    	String contextPath = request.getContextPath();
    	if(session ==null){
    		return false;
    	}
    	@SuppressWarnings("unchecked")
		Map<String,String> messageMap = (Map<String, String>) session.getAttribute(MESSAGE_NAME);
    	if(messageMap == null){
    		// Returns true when there is nothing to clear; false is returned only when there is no
    		// session.
    		return true;
    	}
    	// 判断是否有不需要清除的URL
    	String notClearUrl = "";
    	if(messageMap.containsKey(NOT_CLEAR_MESSAGE_URL))
    		notClearUrl = messageMap.get(NOT_CLEAR_MESSAGE_URL);
    	// With no not-clear URL stored, every call discards all messages at once.
    	if(StringUtils.isEmpty(notClearUrl)){
    		session.removeAttribute(MESSAGE_NAME);
    	}
    	if(StringUtils.isNotEmpty(notClearUrl)){
    		// The context path is stripped before comparing. For example, with context "/shop",
    		// URI "/shop/order/list" and stored URL "/order/list", the messages are kept; any
    		// other page clears them. A root context of "" leaves the URI unchanged.
    		if(!notClearUrl.equals(requestUri.replaceFirst(contextPath, ""))){
    			session.removeAttribute(MESSAGE_NAME);
    		}
    	}
    	return true;
    }
}
