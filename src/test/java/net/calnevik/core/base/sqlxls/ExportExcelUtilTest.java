/*
 * Runs a real export end to end. It sets up the news table, an executable copy of sqlXls.sh under
 * target/sqlxls, an ExportExcelUtil pointed at the test database, and a request whose parameters
 * filter the rows. It then checks the refusals, the written file and the cl_export_log row.
 */
package net.calnevik.core.base.sqlxls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import net.calnevik.core.TestWebApp;

import org.apache.commons.io.FileUtils;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * SQL to Excel through sqlXls.sh and the mysql client, on MariaDB.
 */
public class ExportExcelUtilTest {

	@After
	public void logout() {
		// AssertionHolder keeps the assertion per thread, so clearing it keeps a login from
		// leaking into later tests.
		AssertionHolder.clear();
	}

	@Test
	public void loggedInUserExportsFilteredRowsAndIsLogged() throws Exception {
		TestWebApp.newsTable();
		File folder = new File("target/sqlxls");
		FileUtils.deleteQuietly(folder);
		FileUtils.copyFileToDirectory(new File("src/main/sh/sqlXls.sh"), folder);
		// The copied script must be executable to be run.
		new File(folder, "sqlXls.sh").setExecutable(true);

		ExportExcelUtil export = new ExportExcelUtil();
		export.setDataSource(TestWebApp.DATA_SOURCE);
		export.setUrl("jdbc:mysql://127.0.0.1:3306/other");
		// getDatabase() takes the name from the URL path: .../3306/other gives "other".
		assertEquals("other", export.getDatabase());
		export.setUrl(TestWebApp.URL);
		export.setUsername("calnevik");
		export.setPassword("calnevik");

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("type", "1");
		request.addParameter("ids", "1,'3',5");
		request.addParameter("from", "1");
		// No user is logged in, so nothing is exported.
		assertFalse(export.executeSqlToExcel("news", null, request));

		AttributePrincipalImpl principal = new AttributePrincipalImpl("u42", Collections.singletonMap("uid", "42"));
		request.setUserPrincipal(principal);
		AssertionHolder.setAssertion(new AssertionImpl(principal));
		assertFalse(export.executeSqlToExcel("unknown", null, request));
		assertTrue(export.executeSqlToExcel("news", null, request));

		File day = new File(folder, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		File xls = FileUtils.listFiles(day, new String[] { "xls" }, false).iterator().next();
		// Type 1 with ids 1, 3, 5 matches all three; "id > '1'" drops 1, leaving a header and rows
		// 3 and 5, tab separated.
		assertEquals("id\ttitle\n3\t新闻3\n5\t新闻5\n", FileUtils.readFileToString(xls, "UTF-8"));

		Map<String, Object> log = TestWebApp.JDBC.queryForMap("select * from cl_export_log where export_path = ?", xls.getPath());
		assertEquals(42, log.get("user_id"));
		assertEquals("新闻导出", log.get("export_name"));
		// The quotes around 3 in the ids parameter are gone from the logged SQL.
		assertEquals("select id, title from cl_news where type_id = 1 and id in (1,3,5) and id > '1'", log.get("export_sql"));

		// a failed mysql run is no success
		export.setPassword("wrong");
		assertFalse(export.executeSqlToExcel("news", null, request));
	}
}
