/*
 * Guards .jsp and .action paths. It redirects to a fixed error page when no user is found, or when
 * an /admin/ path is requested by a user whose admin level is neither 1 nor 2. For users other
 * than level 2, it also redirects when the app or URL permission checks in UserUrlTag fail.
 * Requests that pass may be logged to a monthly MongoDB collection before the chain continues, and
 * all other paths go straight down the chain.
 */
package net.calnevik.core.filter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.base.util.SystemUtils;
import net.calnevik.core.base.util.UserUtils;
import net.calnevik.core.user.entity.UserEntity;
import net.calnevik.security.taglib.UserUrlTag;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 检查用户是否登录,通过uid在后台进行登录检测
 */
public class AccessAdminFilter implements Filter{

	protected final Log log = LogFactory.getLog(getClass());
	/**
	 * 在过滤器里面进行访问控制,并记录访问日志
	 * Only .jsp and .action paths are checked; everything else passes straight through.
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		// uri is the raw request URI and is only written to the visit log; the checks use path,
		// which combines the servlet path with any path info.
		String uri = request.getRequestURI();
		//按容器解码并去掉路径参数后的路径做访问判断
		String path = request.getServletPath();
		if(request.getPathInfo() != null){
			path = path + request.getPathInfo();
		}
		
		Map params = request.getParameterMap();
		//只针对这两个类型的访问进行过滤
		if(path.endsWith(".jsp") || path.endsWith(".action")){
			
			UserEntity userEntity = UserUtils.getUserEntity(request);
			if(userEntity == null){
				response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
				return ;
			}
			
			if(path.indexOf("/admin/") != -1 ){
				/**
				 * 普通用户与非超级管理员时，直接返回错误页面
				 */
				if(userEntity.getUserAdmin() != 1 && 
						userEntity.getUserAdmin() != 2){
					response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
					return ;
				}
			}
			
			//用户类型
			if(userEntity.getUserAdmin() != 2){
				log.debug("(((((((((AccessAdminFilter security");
				// Every user whose level is not 2 must first pass canDoApp, then canDo unless URL
				// checking is switched off.
				if(!UserUrlTag.canDoApp(userEntity.getUid(), request.getSession().getServletContext())){
					response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
					return ;
				}
				//配置为"false"时不进行url权限控制
				String securityFilter = SystemConfig.getValue("securityFilter");
				// URL checking is off only when securityFilter is exactly "false"; a blank or any
				// other value keeps it on.
				if(!(StringUtils.isNotBlank(securityFilter) && securityFilter.equals("false"))){
					//1-GET 2-POST
					String methodType = request.getMethod();
					
					if(StringUtils.isBlank(methodType)){
						response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
						return ;
					}
		
					if(!methodType.equals("GET") && !methodType.equals("POST")){
						response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
						return ;
					}
					
					// Only GET and POST get past the checks above, and they are coded as "1" and
					// "2" for canDo.
					methodType = methodType.equals("GET") ? "1" : "2";
					StringBuffer urlParm = new StringBuffer();
					// getParameter returns only the first value of each name, so a=1&a=2&b=3
					// becomes a=1&b=3, in the map's iteration order.
					if(params.isEmpty() != true){
						Iterator it = params.keySet().iterator();
				        while(it.hasNext()){
				        	if(urlParm.length() > 0){
				        		urlParm.append("&");
				        	}
				        	Object key = it.next();
				        	String value = request.getParameter((String) key);
				        	
				        	urlParm.append(key + "=" + value);
				        }
					}
					//查用户菜单权限
					log.debug("" +"=========================methodType====" + methodType + 
							",request.getServletPath()====" + request.getServletPath() +
							",urlParm.toString()===" + urlParm.toString());
					// canDo receives the servlet path alone, without any path info.
					if(!UserUrlTag.canDo(userEntity, methodType, request.getServletPath(), urlParm.toString(), request.getSession().getServletContext())){
						log.debug("===== can no do )))))");
						response.sendRedirect("http://cachehtml.site.example/public/security_error.html");
						return ;
					}
					log.debug("======= go on)))))");
				}
			}
			String visitlog = SystemConfig.getValue("visitlog");
			String appId = SystemConfig.getValue("appId");
			// Logging is on whenever visitlog is non-blank. The record holds the time, URI, query
			// string, uid, display name and, when there are parameters, pm.
			if(StringUtils.isNotBlank(visitlog)){
				MongoOperations mongoTemplate = (MongoOperations)WebApplicationContextUtils.
						getWebApplicationContext(request.getSession().getServletContext()).getBean("mongoTemplate");
				Map<String,Object> logMap = new HashMap<String,Object>();
				logMap.put("ct", new Date());
				logMap.put("uri", uri);
				logMap.put("qs", request.getQueryString());
				logMap.put("uid", userEntity.getUid());
				logMap.put("displayName", userEntity.getDisplayName());
				//请求的参数表不可修改,复制一份再做排除
				Map<String, String[]> requestParamMap = request.getParameterMap();
				// The request's parameter map cannot be modified, so the array-style keys are
				// removed from a copy.
				Map<String, String[]> paramMap = requestParamMap == null ? null : new HashMap<String, String[]>(requestParamMap);
				//排除把数组的params参数记录到日志中.
				if(paramMap != null && !paramMap.isEmpty()){
					Iterator<Map.Entry<String, String[]>> it = paramMap.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, String[]> entry = it.next();
						String key = entry.getKey();
						// Keys containing both brackets, such as ids[] or a[0], are dropped. pm is
						// still stored when every key has been removed.
						if(StringUtils.isNotEmpty(key) && key.indexOf("[") != -1 && key.indexOf("]") != -1){
							it.remove();
						}
					}
					logMap.put("pm", paramMap);
				}
				try{
				// Each month gets its own collection, named visit_log_ followed by appId and a
				// _yyyy_MM suffix. A failed insert is printed and does not block the request.
				mongoTemplate.insert(logMap, new StringBuilder("visit_log_").append(appId).append(SystemUtils.dateToStr(new Date(), "_yyyy_MM")).toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	
		// Reached by every request that was not redirected above.
		filterChain.doFilter(request, response);
		
	}

	@Override
	public void destroy() {
		
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
		
	}

}
