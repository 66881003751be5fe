/*
 * Fetches a URL and returns its body as a string.
 */
package net.calnevik.core.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 取网页片段：GET请求地址并返回其HTML
 */
public class HTMLGenerator {

	public static String generate(String url) throws IOException {
		InputStream inputStream = new URL(url).openStream();
		try {
			// The body is decoded as UTF-8 whatever charset the server declares, and the stream is
			// closed either way.
			return IOUtils.toString(inputStream, "UTF-8");
		} finally {
			inputStream.close();
		}
	}
}
