/*
 * Reads the logged-in user from the CAS principal's attribute map. The principal comes either from
 * the servlet request or from the assertion that the CAS client's AssertionHolder binds to the
 * current thread. The string constants are the attribute names looked up, and USER_ADMIN and
 * USER_STATUS are public so callers can use the same keys. Id lookups return 0 when the principal,
 * attribute map or uid is missing or the uid is empty. The two entity builders differ when no user
 * is found: the thread-based one returns a blank UserEntity, while the request-based one returns
 * null.
 */
package net.calnevik.core.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.calnevik.core.user.entity.UserEntity;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.Assertion;

public class UserUtils {
	private static String UID = "uid";
	private static String DISPLAY_NAME = "displayName";
	private static String MAIL = "mail";
	public static String USER_ADMIN = "user_admin";
	public static String USER_STATUS = "user_status";
	private static String USER_TYPE = "user_type";

	/**
	 * Casts the request principal to AttributePrincipal, so a principal of another type throws
	 * ClassCastException. A non-numeric uid such as "abc" makes Integer.parseInt throw
	 * NumberFormatException instead of returning 0.
	 */
	public static int getLoginUserId(HttpServletRequest request) {
		AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
		if (principal != null) {
			Map<String, String> attributes = principal.getAttributes();
			if (attributes != null) {
				String uid = attributes.get(UID);
				if (uid != null && !"".equals(uid)) {
					return Integer.parseInt(uid);
				} else {
					return 0;
				}
			}
		}
		return 0;
	}

	public static int getLoginUserId() {
		int userId = 0;
		Assertion assertion = AssertionHolder.getAssertion();
		if (assertion != null) {
			AttributePrincipal principal = assertion.getPrincipal();
			if (principal != null) {
				Map<String, String> attributes = principal.getAttributes();
				if (attributes != null) {
					String uid = attributes.get(UID);
					if (uid != null && !"".equals(uid)) {
						userId = Integer.parseInt(uid);
					}
				}
			}
		}
		return userId;
	}

	/**
	 * Always returns a UserEntity, left as constructed when no assertion, principal or attribute
	 * map exists, so null cannot be used here to detect an anonymous user.
	 */
	public static UserEntity getUserEntity() {
		UserEntity userEntity = new UserEntity();
		Assertion assertion = AssertionHolder.getAssertion();
		if (assertion != null) {
			AttributePrincipal principal = assertion.getPrincipal();
			if (principal != null) {
				Map<String, String> attributes = principal.getAttributes();
				if (attributes != null) {
					userEntity.setUid(SystemUtils.getIntFromObj(attributes.get(UID), 0));
					try {
						// Display name and mail arrive URL-encoded and are decoded as GBK. If that
						// charset is unsupported, the exception is printed and the fields below
						// are still set.
						userEntity.setDisplayName(URLDecoder.decode(attributes.get(DISPLAY_NAME), "GBK"));
						userEntity.setMail(URLDecoder.decode(attributes.get(MAIL), "GBK"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					userEntity.setUserAdmin(SystemUtils.getIntFromObj(attributes.get(USER_ADMIN), 0));
					userEntity.setUserType(SystemUtils.strToInt(attributes.get(USER_TYPE)));
					userEntity.setUserStatus(SystemUtils.getIntFromObj(attributes.get(USER_STATUS), 1));
				}
			}
		}
		return userEntity;
	}

	public static UserEntity getUserEntity(HttpServletRequest request) {
		UserEntity userEntity = null;
		AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
		if (principal != null) {
			Map<String, String> attributes = principal.getAttributes();
			if (attributes != null) {
				userEntity = new UserEntity();
				userEntity.setUid(SystemUtils.getIntFromObj(attributes.get(UID), 0));
				try {
					// 注意这里如果后期使用了其他的编码，注意更改
					userEntity.setDisplayName(URLDecoder.decode(attributes.get(DISPLAY_NAME), "GBK"));
					userEntity.setMail(URLDecoder.decode(attributes.get(MAIL), "GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				userEntity.setUserAdmin(SystemUtils.getIntFromObj(attributes.get(USER_ADMIN), 0));
				userEntity.setUserStatus(SystemUtils.getIntFromObj(attributes.get(USER_STATUS), 1));
				// Unlike the thread-based variant, user type goes through getIntFromObj with 1 as
				// the second argument rather than through strToInt.
				userEntity.setUserType(SystemUtils.getIntFromObj(attributes.get(USER_TYPE), 1));
			}
		}
		return userEntity;
	}

	/**
	 * Only checks that a principal is present; its attributes are not inspected.
	 */
	public static boolean isLogin(HttpServletRequest request) {
		AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
		if (principal != null) {
			return true;
		}
		return false;
	}

}
