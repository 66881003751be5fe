/*
 * Checks the CAS user helpers two ways: from a request's principal and from the thread-bound
 * assertion. It covers how the attribute strings are decoded into a UserEntity and what each form
 * gives when no one is signed in.
 */
package net.calnevik.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.calnevik.core.user.entity.UserEntity;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The CAS user from the request principal and from the thread's assertion.
 */
public class UserUtilsTest {

	private static AttributePrincipalImpl principal(String userType) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("uid", "42");
		// "张三" URL-encoded in GBK, as the sign-in server sends it
		attributes.put("displayName", "%D5%C5%C8%FD");
		// Also URL-encoded; the tests expect %40 to come back as @.
		attributes.put("mail", "zhang%40example.com");
		attributes.put("user_admin", "1");
		attributes.put("user_type", userType);
		return new AttributePrincipalImpl("zhang", attributes);
	}

	@After
	public void clear() {
		// AssertionHolder keeps the assertion per thread, so it is cleared after each test to keep
		// one test's user from leaking into later tests on the thread.
		AssertionHolder.clear();
	}

	@Test
	public void userFromRequestPrincipal() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertFalse(UserUtils.isLogin(request));
		assertNull(UserUtils.getUserEntity(request));
		assertEquals(0, UserUtils.getLoginUserId(request));

		request.setUserPrincipal(principal(null));
		assertTrue(UserUtils.isLogin(request));
		assertEquals(42, UserUtils.getLoginUserId(request));
		UserEntity user = UserUtils.getUserEntity(request);
		assertEquals("张三", user.getDisplayName());
		assertEquals("zhang@example.com", user.getMail());
		assertEquals(1, user.getUserAdmin());
		assertEquals(1, user.getUserStatus());
		// With no user_status attribute and a null user_type, both come out as 1.
		assertEquals(1, user.getUserType());
	}

	@Test
	public void userFromThreadAssertion() {
		assertEquals(0, UserUtils.getLoginUserId());
		// Unlike the request form, which gives null, the no-assertion form returns an entity whose
		// uid is 0.
		assertEquals(0, UserUtils.getUserEntity().getUid());

		AssertionHolder.setAssertion(new AssertionImpl(principal("x")));
		assertEquals(42, UserUtils.getLoginUserId());
		UserEntity user = UserUtils.getUserEntity();
		assertEquals("张三", user.getDisplayName());
		// A user_type of x comes out as 0.
		assertEquals(0, user.getUserType());
	}
}
