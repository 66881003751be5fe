package net.calnevik.core;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * The host's part in tests: a servlet context whose root Spring context holds the beans the tags
 * and filters look up, on the MariaDB database that .ci/run sets up.
 */
public class TestWebApp {

	public static final String URL = "jdbc:mariadb://127.0.0.1:3306/calnevik?useUnicode=true";

	public static final DriverManagerDataSource DATA_SOURCE = new DriverManagerDataSource(URL, "calnevik", "calnevik");

	public static final JdbcTemplate JDBC = new JdbcTemplate(DATA_SOURCE);

	/** name, bean, name, bean ... */
	public static MockServletContext servletContext(Object... namesAndBeans) {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		// Names and beans come in pairs; an odd count fails on the last name.
		context.refresh();
		for (int i = 0; i < namesAndBeans.length; i += 2) {
			context.getBeanFactory().registerSingleton((String) namesAndBeans[i], namesAndBeans[i + 1]);
		}
		MockServletContext servletContext = new MockServletContext();
		// Under this attribute WebApplicationContextUtils finds the context, as the tags do.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		return servletContext;
	}

	/** cl_news with rows 1..5, type_id 1 for odd ids */
	public static void newsTable() {
		JDBC.execute("drop table if exists cl_news");
		// utf8mb4 so the Chinese titles are stored intact.
		JDBC.execute("create table cl_news (id int primary key, title varchar(50), type_id int) default charset=utf8mb4");
		for (int i = 1; i <= 5; i++) {
			// type_id = i % 2: ids 1, 3 and 5 get 1; ids 2 and 4 get 0.
			JDBC.update("insert into cl_news values (?, ?, ?)", i, "新闻" + i, i % 2);
		}
	}
}
