/*
 * Checks the headers xAccelRedirectFile sets for a file under target/downloads served under the
 * /protected prefix, and the fallback for a file that is not there.
 */
package net.calnevik.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * nginx downloads: X-Accel-Redirect headers, and missing.txt in place of a missing file.
 */
public class DownFileUtilsTest {

	private final File base = new File("target/downloads");

	@Test
	public void headersNameTheFileOrMissingTxt() throws Exception {
		FileUtils.deleteQuietly(base);
		FileUtils.write(new File(base, "doc/报告.txt"), "12345", "UTF-8");
		MockHttpServletResponse response = new MockHttpServletResponse();
		DownFileUtils.xAccelRedirectFile("/protected", base.getPath(), "/doc/报告.txt", null, response);
		// The header carries the path's UTF-8 bytes read as ISO-8859-1, one char per byte.
		assertEquals(new String("/protected/doc/报告.txt".getBytes("UTF-8"), "ISO-8859-1"), response.getHeader("X-Accel-Redirect"));
		// The filename is 报告 percent-encoded as UTF-8, and the length is the file size of five
		// bytes.
		assertEquals("attachment; filename=%E6%8A%A5%E5%91%8A.txt", response.getHeader("Content-Disposition"));
		assertEquals(5, response.getContentLength());

		response = new MockHttpServletResponse();
		DownFileUtils.xAccelRedirectFile("/protected", base.getPath(), "/doc/gone.txt", "gone.txt", response);
		// An absent file with no missing.txt sets no redirect.
		assertNull(response.getHeader("X-Accel-Redirect"));

		FileUtils.write(new File(base, "missing.txt"), "missing", "UTF-8");
		DownFileUtils.xAccelRedirectFile("/protected", base.getPath(), "/doc/gone.txt", "gone.txt", response);
		// Once missing.txt exists it is sent instead, under its own name rather than gone.txt.
		assertEquals("/protected/missing.txt", response.getHeader("X-Accel-Redirect"));
		assertEquals("attachment; filename=missing.txt", response.getHeader("Content-Disposition"));
	}
}
