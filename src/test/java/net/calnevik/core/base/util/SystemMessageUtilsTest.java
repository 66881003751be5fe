/*
 * Drives requests through CharacterEncodingAndClearMessageFilter on one shared session. A message
 * added during a request shows through SystemMessageTag and is cleared by the next request. A
 * message added with an exempt URL survives only a request to that URL.
 */
package net.calnevik.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.calnevik.core.base.taglib.SystemMessageTag;
import net.calnevik.core.filter.CharacterEncodingAndClearMessageFilter;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

/**
 * Messages added while a request runs show on its page and are gone on the request after,
 * unless that request is for the exempt URL.
 */
public class SystemMessageUtilsTest {

	/**
	 * One session for all requests, as from one browser, so messages can outlive their request.
	 */
	private final MockHttpSession session = new MockHttpSession();
	private final CharacterEncodingAndClearMessageFilter filter = new CharacterEncodingAndClearMessageFilter();

	private MockHttpServletRequest request(String uri) {
		// URIs carry the /app context path, which is also set as contextPath.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + uri);
		request.setContextPath("/app");
		request.setSession(session);
		return request;
	}

	private void filter(MockHttpServletRequest request, FilterChain chain) throws Exception {
		filter.doFilter(request, new MockHttpServletResponse(), chain);
	}

	@Test
	public void messageShowsOnItsPageAndIsClearedOnTheNextRequest() throws Exception {
		final MockHttpServletRequest save = request("/save.action");
		filter(save, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
				SystemMessageUtils.addMessage((HttpServletRequest) req, SystemMessageConstants.COMMON_MESSAGE, "saved");
				// A second message under the same key leaves the first in place.
				SystemMessageUtils.addMessage((HttpServletRequest) req, SystemMessageConstants.COMMON_MESSAGE, "ignored");
			}
		});
		MockPageContext pageContext = new MockPageContext(null, save, new MockHttpServletResponse());
		SystemMessageTag tag = new SystemMessageTag();
		tag.setPageContext(pageContext);
		tag.doStartTag();
		// The tag exposes the message map as the page attribute CALNEVIK_MESSAGE.
		Map<?, ?> messages = (Map<?, ?>) pageContext.getAttribute("CALNEVIK_MESSAGE");
		assertEquals("saved", messages.get(SystemMessageConstants.COMMON_MESSAGE));

		filter(request("/list.jsp"), new MockFilterChain());
		// Read through the old request, the shared session now has no map at all.
		assertNull(SystemMessageUtils.getMessageMap(save));
	}

	@Test
	public void exemptUrlKeepsMessages() throws Exception {
		MockHttpServletRequest save = request("/save.action");
		// The exempt URL is given without the context path, yet it matches the request to
		// /app/list.jsp.
		SystemMessageUtils.addMessageWithNotClearUrl(save, "m", "kept", "/list.jsp");
		filter(request("/list.jsp"), new MockFilterChain());
		assertEquals("kept", SystemMessageUtils.getMessage(save, "m"));
		filter(request("/other.jsp"), new MockFilterChain());
		// After a non-exempt request, getMessage returns an empty string, not null.
		assertEquals("", SystemMessageUtils.getMessage(save, "m"));
	}
}
