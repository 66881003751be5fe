package net.calnevik.core.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.calnevik.core.dto.PagerDTO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A form token validates once; repeated, missing or expired ones are refused.
 */
public class FormTokenUtilTest {

	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@Test
	public void tokenValidatesOnceThenRepeatIsRefused() throws Exception {
		PagerDTO form = new PagerDTO();
		form.setFormTokenCode(request);
		String token = form.getFormToken();
		assertNotNull(token);

		PagerDTO submitted = new PagerDTO();
		submitted.setFormToken(token);
		assertFalse(FormTokenUtil.validFormToken(request, response, submitted, true));

		PagerDTO repeated = new PagerDTO();
		repeated.setFormToken(token);
		assertTrue(FormTokenUtil.validFormToken(request, response, repeated, true));
		assertTrue(response.getContentAsString().contains("alert("));
	}

	@Test
	public void missingTokenOrSessionIsRefused() {
		FormTokenUtil.generateToken(request);
		assertTrue(FormTokenUtil.validFormToken(request, response, new PagerDTO(), true));
		assertTrue(FormTokenUtil.validFormToken(request, response, null, true));

		MockHttpServletRequest expired = new MockHttpServletRequest();
		PagerDTO submitted = new PagerDTO();
		submitted.setFormToken("old");
		assertTrue(FormTokenUtil.validFormToken(expired, response, submitted, true));
	}
}
