/*
 * validFormToken returns true when it refuses a submission and false when it accepts one. The
 * first submission of a session's token passes. Repeats, missing tokens, a null form and sessions
 * without a token are refused. The last test has two threads submit one token at once.
 */
package net.calnevik.core.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.calnevik.core.dto.PagerDTO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * A form token validates once; repeated, missing or expired ones are refused.
 */
public class FormTokenUtilTest {

	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@Test
	public void tokenValidatesOnceThenRepeatIsRefused() throws Exception {
		PagerDTO form = new PagerDTO();
		// The token is generated against this request's session, which the later checks read.
		form.setFormTokenCode(request);
		String token = form.getFormToken();
		assertNotNull(token);

		PagerDTO submitted = new PagerDTO();
		submitted.setFormToken(token);
		// false here means the token was accepted and used up.
		assertFalse(FormTokenUtil.validFormToken(request, response, submitted, true));

		PagerDTO repeated = new PagerDTO();
		repeated.setFormToken(token);
		assertTrue(FormTokenUtil.validFormToken(request, response, repeated, true));
		// A refusal writes a script alert to the response.
		assertTrue(response.getContentAsString().contains("alert("));
	}

	@Test
	public void missingTokenOrSessionIsRefused() {
		FormTokenUtil.generateToken(request);
		// A form without a token and no form at all are both refused.
		assertTrue(FormTokenUtil.validFormToken(request, response, new PagerDTO(), true));
		assertTrue(FormTokenUtil.validFormToken(request, response, null, true));

		MockHttpServletRequest expired = new MockHttpServletRequest();
		PagerDTO submitted = new PagerDTO();
		submitted.setFormToken("old");
		// A request whose session never got a token refuses any token.
		assertTrue(FormTokenUtil.validFormToken(expired, response, submitted, true));
	}

	@Test
	public void doubleClickValidatesOnce() throws Exception {
		final CountDownLatch bothRead = new CountDownLatch(2);
		// This session holds each reader of the token attribute until both have read it, so the
		// two validations overlap.
		final MockHttpSession session = new MockHttpSession() {
			@Override
			public Object getAttribute(String name) {
				Object value = super.getAttribute(name);
				if (FormTokenUtil.CALNEVIK_FORM_TOKEN_NAME.equals(name)) {
					// the first reader waits for the second, at most half a second
					bothRead.countDown();
					try {
						bothRead.await(500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return value;
			}
		};
		request.setSession(session);
		// Generated on the shared session that both clicks use.
		final String token = FormTokenUtil.generateToken(request);
		Callable<Boolean> submit = new Callable<Boolean>() {
			public Boolean call() {
				MockHttpServletRequest click = new MockHttpServletRequest();
				click.setSession(session);
				PagerDTO submitted = new PagerDTO();
				submitted.setFormToken(token);
				return FormTokenUtil.validFormToken(click, new MockHttpServletResponse(), submitted, true);
			}
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		Future<Boolean> first = pool.submit(submit);
		Future<Boolean> second = pool.submit(submit);
		// XOR is true only if one call accepted the token and the other refused it, despite the
		// forced overlap.
		assertTrue("exactly one of the two is refused", first.get() ^ second.get());
		pool.shutdown();
	}
}
