/*
 * Answers permission questions for the app named by appId in system.properties, querying through
 * the Spring bean "jdbcTemplate" found in the servlet context's web application context.
 */
package net.calnevik.security.taglib;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.user.entity.UserEntity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 用户应用及URL权限判断，权限数据通过"jdbcTemplate"读取
 */
public class UserUrlTag {

	private static JdbcTemplate getJdbcTemplate(ServletContext servletContext) {
		return (JdbcTemplate) WebApplicationContextUtils.getWebApplicationContext(servletContext).getBean("jdbcTemplate");
	}

	/**
	 * 用户是否有本应用(system.properties的appId)的权限
	 */
	public static boolean canDoApp(int uid, ServletContext servletContext) {
		Integer count = getJdbcTemplate(servletContext).queryForObject("select count(*) from cl_user_app where user_id = ? and app_id = ?",
				Integer.class, uid, SystemConfig.getValue("appId"));
		// count(*) yields one row, so any matching cl_user_app row grants the app.
		return count != null && count > 0;
	}

	/**
	 * 用户是否有该URL的权限；url_param为空，或其中每个name=value都在请求参数urlParm(a=1&b=2)中时有权限
	 * @param methodType 1-GET 2-POST
	 */
	public static boolean canDo(UserEntity userEntity, String methodType, String servletPath, String urlParm, ServletContext servletContext) {
		List<String> urlParams = getJdbcTemplate(servletContext).queryForList(
				"select url_param from cl_user_url where user_id = ? and app_id = ? and url = ? and method_type = ?", String.class,
				userEntity.getUid(), SystemConfig.getValue("appId"), servletPath, methodType);
		// A null urlParm becomes "", which splits into one empty pair that no nonblank rule
		// matches.
		List<String> requestPairs = Arrays.asList(StringUtils.defaultString(urlParm).split("&"));
		for (String urlParam : urlParams) {
			// One stored row is enough: a blank one, or one whose pairs all appear in the request
			// in any order; row "a=1&b=2" passes for "b=2&c=3&a=1" but not for "a=1" or
			// "a=01&b=2", since each pair is compared as an exact string.
			if (StringUtils.isBlank(urlParam) || requestPairs.containsAll(Arrays.asList(urlParam.split("&")))) {
				return true;
			}
		}
		return false;
	}
}
