/*
 * Clears every system message stored for the request, then hands off to Spring's
 * CharacterEncodingFilter, which applies its configured encoding and continues the chain. The
 * clearing therefore happens before any later handler can add messages.
 */
package net.calnevik.core.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.calnevik.core.base.util.SystemMessageUtils;

import org.springframework.web.filter.CharacterEncodingFilter;

public class CharacterEncodingAndClearMessageFilter extends CharacterEncodingFilter
{

	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		//每次请求先清空message
		SystemMessageUtils.removeAllMessage(request);
		super.doFilterInternal(request, response, filterChain);
	}
	
}
