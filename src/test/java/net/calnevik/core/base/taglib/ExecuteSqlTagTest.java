/*
 * Runs the executeSql tag on the news table, with a page context whose servlet context holds the
 * test JdbcTemplate as "jdbcTemplate". The run helper passes one int parameter and a row window
 * and returns the "rows" variable.
 */
package net.calnevik.core.base.taglib;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import net.calnevik.core.TestWebApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * The executeSql tag runs the "executeSql" set's SQL through the "jdbcTemplate" bean on MariaDB.
 */
public class ExecuteSqlTagTest {

	private static MockPageContext pageContext;

	@BeforeClass
	public static void webApp() {
		TestWebApp.newsTable();
		pageContext = new MockPageContext(TestWebApp.servletContext("jdbcTemplate", TestWebApp.JDBC), new MockHttpServletRequest(),
				new MockHttpServletResponse());
	}

	private static Object run(String key, String params, String dataType, String cache, int start, int end) throws Exception {
		ExecuteSqlTag tag = new ExecuteSqlTag();
		tag.setPageContext(pageContext);
		tag.setKey(key);
		tag.setVarName("rows");
		tag.setParamString(params);
		tag.setParamTypeString("int");
		tag.setDataType(dataType);
		tag.setCache(cache);
		tag.setStart(start);
		tag.setEnd(end);
		tag.doStartTag();
		return pageContext.getAttribute("rows");
	}

	@Test
	public void listAndMapResultsCachedFor30Minutes() throws Exception {
		// type_id 1 matches ids 1, 3 and 5; start 1 and end 2 return two rows, beginning with id
		// 3.
		List<?> rows = (List<?>) run("news.list", "1", "list", "true", 1, 2);
		assertEquals(2, rows.size());
		assertEquals(3, ((Map<?, ?>) rows.get(0)).get("id"));
		// type_id 0 matches ids 2 and 4; start -1 and end 1 return one of them.
		assertEquals(1, ((List<?>) run("news.list", "0", "list", "true", -1, 1)).size());
		// another page or data type of the same key and parameters is not served the cached result
		assertEquals(3, ((List<?>) run("news.list", "1", "list", "true", -1, -1)).size());
		assertEquals(1, ((List<?>) run("news.one", "4", "list", "true", -1, -1)).size());

		// The map data type gives the single row as a column map.
		Map<?, ?> one = (Map<?, ?>) run("news.one", "4", "map", "true", -1, -1);
		assertEquals("新闻4", one.get("title"));

		TestWebApp.JDBC.update("update cl_news set title = 'changed' where id = 4");
		// The cached map still shows the old title, while cache "false" sees the update.
		assertEquals("新闻4", ((Map<?, ?>) run("news.one", "4", "map", "true", -1, -1)).get("title"));
		assertEquals("changed", ((Map<?, ?>) run("news.one", "4", "map", "false", -1, -1)).get("title"));

		// no row leaves the variable unset
		assertEquals(null, run("news.one", "99", "map", "false", -1, -1));
	}
}
