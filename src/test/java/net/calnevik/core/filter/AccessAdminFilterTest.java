/*
 * Runs AccessAdminFilter against mock requests, using a servlet context that holds the MariaDB and
 * Mongo templates. App and URL grants are seeded once for the class. Each request goes through one
 * helper that reports the redirect. The tests cover who may pass, the securityFilter switch read
 * from SystemConfig, and the visit record written for a checked request.
 */
package net.calnevik.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import net.calnevik.core.TestWebApp;
import net.calnevik.core.base.config.SystemConfig;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * AccessAdminFilter: CAS user, admin paths, app and URL grants in MariaDB, and the visit log in
 * MongoDB (mongo-java-server on loopback).
 */
public class AccessAdminFilterTest {

	private static final String ERROR_PAGE = "http://cachehtml.site.example/public/security_error.html";
	private static MongoServer mongoServer;
	private static MongoTemplate mongoTemplate;
	private static ServletContext servletContext;
	private final AccessAdminFilter filter = new AccessAdminFilter();

	@BeforeClass
	public static void webApp() throws Exception {
		mongoServer = new MongoServer(new MemoryBackend());
		// bind() with no address takes a free loopback port, which the client then uses.
		InetSocketAddress address = mongoServer.bind();
		mongoTemplate = new MongoTemplate(new MongoClient("127.0.0.1", address.getPort()), "calnevik");
		servletContext = TestWebApp.servletContext("jdbcTemplate", TestWebApp.JDBC, "mongoTemplate", mongoTemplate);
		// Both grant tables are emptied first so every run starts from the same rows. User 7 gets
		// app 1001 with two URL grants, and user 8 gets only app 1002. The edit.jsp grant requires
		// the parameters id=3 and type=1.
		TestWebApp.JDBC.update("delete from cl_user_app");
		TestWebApp.JDBC.update("delete from cl_user_url");
		TestWebApp.JDBC.update("insert into cl_user_app (user_id, app_id) values (7, '1001'), (8, '1002')");
		TestWebApp.JDBC.update("insert into cl_user_url (user_id, app_id, url, method_type, url_param) values "
				+ "(7, '1001', '/news/list.jsp', '1', ''), (7, '1001', '/news/edit.jsp', '1', 'id=3&type=1')");
	}

	@AfterClass
	public static void stop() {
		mongoServer.shutdownNow();
	}

	/** the redirect, or null when the chain ran */
	private String request(int uid, int userAdmin, String method, String path, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		// The mock request does not derive the servlet path from the URI, so it is set to the same
		// value.
		request.setServletPath(path);
		// params are name, value pairs; an odd count would run past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		// A uid of 0 sends no principal, which makes an anonymous request; otherwise the
		// attributes mimic the CAS ones, with user_admin as given.
		if (uid > 0) {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("uid", String.valueOf(uid));
			attributes.put("displayName", "%D5%C5%C8%FD");
			attributes.put("mail", "u%40example.com");
			attributes.put("user_admin", String.valueOf(userAdmin));
			request.setUserPrincipal(new AttributePrincipalImpl("u" + uid, attributes));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// Exactly one outcome must occur: a redirect, or the chain receiving the request.
		assertEquals(response.getRedirectedUrl() == null, chain.getRequest() != null);
		return response.getRedirectedUrl();
	}

	@Test
	public void userAdminAndGrantsDecide() throws Exception {
		assertEquals(ERROR_PAGE, request(0, 0, "GET", "/news/list.jsp"));
		// Static files such as .css pass without a signed-in user.
		assertNull(request(0, 0, "GET", "/css/site.css"));
		assertEquals(ERROR_PAGE, request(7, 0, "GET", "/admin/index.jsp"));
		// User 8's only grant is app 1002, with no URL rows, and it is refused.
		assertEquals(ERROR_PAGE, request(8, 0, "GET", "/news/list.jsp"));
		assertEquals(ERROR_PAGE, request(7, 0, "GET", "/news/other.jsp"));
		// The method_type '1' rows admit GET but not POST or PUT.
		assertEquals(ERROR_PAGE, request(7, 0, "POST", "/news/list.jsp"));
		assertEquals(ERROR_PAGE, request(7, 0, "PUT", "/news/list.jsp"));
		assertNull(request(7, 0, "GET", "/news/list.jsp"));
		// Parameter order does not matter and extra parameters are ignored. Leaving out one of the
		// granted parameters is refused, as the next line shows.
		assertNull(request(7, 0, "GET", "/news/edit.jsp", "type", "1", "id", "3", "x", "y"));
		assertEquals(ERROR_PAGE, request(7, 0, "GET", "/news/edit.jsp", "id", "3"));
		// A user_admin of 2 passes an admin path with no grant rows at all.
		assertNull(request(9, 2, "GET", "/admin/index.jsp"));
	}

	@Test
	public void securityFilterFalseSkipsTheUrlCheck() throws Exception {
		// The switch lives in SystemConfig's private static properties. It is flipped by
		// reflection and restored in finally because those properties are shared with the other
		// tests.
		Field field = SystemConfig.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(null);
		properties.setProperty("securityFilter", "false");
		try {
			assertNull(request(7, 1, "GET", "/admin/other.jsp"));
			// With the URL check off, user 8 is still refused. So the app grant (1001 for user 7,
			// 1002 for user 8) is still checked.
			assertEquals(ERROR_PAGE, request(8, 1, "GET", "/admin/other.jsp"));
		} finally {
			properties.setProperty("securityFilter", "true");
		}
	}

	@Test
	public void checkedRequestLeavesOneVisitRecord() throws Exception {
		String collection = "visit_log_1001" + new SimpleDateFormat("_yyyy_MM").format(new Date());
		// The collection is per app and month, and the other tests write to it too, so the count
		// is taken before the request.
		int before = mongoTemplate.findAll(DBObject.class, collection).size();
		assertNull(request(7, 0, "GET", "/news/list.jsp", "q", "a", "ids[]", "2"));
		List<DBObject> logs = mongoTemplate.findAll(DBObject.class, collection);
		assertEquals(before + 1, logs.size());
		DBObject log = logs.get(logs.size() - 1);
		assertEquals("/news/list.jsp", log.get("uri"));
		assertEquals(7, log.get("uid"));
		assertEquals("张三", log.get("displayName"));
		Map<?, ?> params = ((DBObject) log.get("pm")).toMap();
		// Only q is kept, because ids[] is left out, and each value is stored as a list.
		assertEquals(1, params.size());
		assertEquals("a", ((List<?>) params.get("q")).get(0));
	}
}
