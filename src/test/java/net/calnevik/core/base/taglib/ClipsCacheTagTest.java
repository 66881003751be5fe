/*
 * Checks the clipsCache tag against a local HTTP server whose /fragment answers "<p>N query</p>",
 * with N counting fetches. The first include fetches the fragment, writes it as a JSP under
 * CLIPS_DIR and includes it. A fresh entry is reused and a backdated one is fetched again.
 * refreshClipsCache fetches every entry of a cache id again, and init() seeds entry times from
 * file dates.
 */
package net.calnevik.core.base.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import net.calnevik.core.clipscacheconfig.cache.ClipsCache;
import net.calnevik.core.clipscacheconfig.util.ClipsCacheConfigUtil;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * The clipsCache tag fetches the fragment of clipsCacheConfig.xml (served here on 127.0.0.1:18089),
 * writes it into cachedir and includes it.
 */
public class ClipsCacheTagTest {

	/**
	 * Static and never reset, so the count runs across the whole class.
	 */
	private static final AtomicInteger fetches = new AtomicInteger();
	private static HttpServer server;

	@BeforeClass
	public static void serveFragment() throws Exception {
		// Emptying the folder keeps files from earlier runs from being taken for fresh fragments.
		FileUtils.deleteQuietly(new File(ClipsCacheConfigUtil.CLIPS_DIR));
		new File(ClipsCacheConfigUtil.CLIPS_DIR).mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
		server.createContext("/fragment", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The first fetch of ?cid=12 answers "<p>1 cid=12</p>".
				byte[] body = ("<p>" + fetches.incrementAndGet() + " " + exchange.getRequestURI().getQuery() + "</p>\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static String include(String cacheId, String paramString) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		ClipsCacheTag tag = new ClipsCacheTag();
		tag.setJspContext(new MockPageContext(null, null, response));
		tag.setCacheId(cacheId);
		tag.setParamString(paramString);
		tag.setCacheTime(1);
		tag.doTag();
		// The URL the tag included, or null if it included nothing.
		return response.getIncludedUrl();
	}

	private static String cached(String id) throws Exception {
		return FileUtils.readFileToString(new File(ClipsCacheConfigUtil.CLIPS_DIR + id + ".jsp"), "UTF-8");
	}

	@Test
	public void fragmentIsCachedIncludedAndRefreshed() throws Exception {
		ClipsCache.clearClipsCache();
		// Expected cache id for cacheId news with paramString cid:12; the tag sends that pair as
		// the query cid=12.
		String id = "news___cid-++-12";
		assertEquals("/cachedir/" + id + ".jsp", include("news", "cid:12"));
		assertTrue(cached(id).startsWith("<%@ page language=\"java\""));
		assertTrue(cached(id).contains("<p>1 cid=12</p>"));

		// within cacheTime the stored file is included without a fetch
		assertEquals("/cachedir/" + id + ".jsp", include("news", "cid:12"));
		assertEquals(1, fetches.get());

		// Backdating the entry by 61 seconds makes it stale for cacheTime 1, so the next include
		// fetches again.
		ClipsCache.addClipsCache(id, System.currentTimeMillis() - 61000);
		include("news", "cid:12");
		assertTrue(cached(id).contains("<p>2 cid=12</p>"));

		include("news", null);
		// The include without parameters is a second news entry and makes fetch 3.
		assertEquals(3, fetches.get());
		assertTrue(ClipsCache.refreshClipsCache("news"));
		// Refreshing news fetches both of its entries again: fetches 4 and 5.
		assertEquals(5, fetches.get());
		assertTrue(cached(id).contains(" cid=12</p>") && !cached(id).contains("<p>2 "));

		// An unknown cache id includes nothing.
		assertNull(include("nothing", null));
	}

	@Test
	public void initSeedsTimesFromCachedFiles() throws Exception {
		FileUtils.write(new File(ClipsCacheConfigUtil.CLIPS_DIR + "seeded.jsp"), "x", "UTF-8");
		ClipsCache.clearClipsCache();
		ClipsCache.init();
		// init() uses the file's last-modified time as the entry time for the id named by the file
		// without .jsp.
		assertEquals(new File(ClipsCacheConfigUtil.CLIPS_DIR + "seeded.jsp").lastModified(), ClipsCache.getClipsCacheDate("seeded"));
	}
}
