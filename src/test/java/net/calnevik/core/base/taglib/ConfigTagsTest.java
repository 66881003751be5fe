/*
 * Each test gets a fresh UTF-8 response and page context, and the helpers flush the page writer to
 * read what a tag printed. The tests cover the xmlConfig tag's list and map variables, the
 * urlConfig tag's prefix and placeholders, and fieldconfig.xml parsing.
 */
package net.calnevik.core.base.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import net.calnevik.core.fieldconfig.bean.FieldBean;
import net.calnevik.core.fieldconfig.util.FieldConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * xmlConfig and urlConfig tags, and fieldconfig.xml, on the test web app's WEB-INF/config.
 */
public class ConfigTagsTest {

	private MockHttpServletResponse response;
	private MockPageContext pageContext;

	@Before
	public void newPage() {
		response = new MockHttpServletResponse();
		// UTF-8 so the Chinese values read back intact.
		response.setCharacterEncoding("UTF-8");
		pageContext = new MockPageContext(null, null, response);
	}

	private String printed() throws Exception {
		// Flushing pushes the tag's output into the response before it is read.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}

	@Test
	public void xmlConfigPutsListOrMapAndPrintsKey() throws Exception {
		XmlConfigTag tag = new XmlConfigTag();
		tag.setPageContext(pageContext);
		tag.setConfigName("sex");
		tag.setKey("2");
		tag.doStartTag();
		List<?> list = (List<?>) pageContext.getAttribute("xmlConfigs");
		// With no varName, the list of the set's two entries goes to "xmlConfigs".
		assertEquals(2, list.size());

		tag.setIsMap(true);
		tag.setVarName("sexMap");
		tag.setKey("1");
		tag.doStartTag();
		Map<?, ?> map = (Map<?, ?>) pageContext.getAttribute("sexMap");
		assertEquals("女", map.get("2"));
		// Each doStartTag printed the value of its key: "2" gave 女, then "1" gave 男.
		assertEquals("女男", printed());
	}

	@Test
	public void unknownConfigLeavesNoVariable() throws Exception {
		XmlConfigTag tag = new XmlConfigTag();
		tag.setPageContext(pageContext);
		// The stale value shows that an unknown set removes the variable rather than leaving it in
		// place.
		pageContext.setAttribute("xmlConfigs", "stale");
		tag.setConfigName("nothing");
		tag.doStartTag();
		assertNull(pageContext.getAttribute("xmlConfigs"));
	}

	private String url(String keyName, String paramString) throws Exception {
		UrlConfigTag tag = new UrlConfigTag();
		tag.setPageContext(pageContext);
		tag.setKeyName(keyName);
		tag.setParamString(paramString);
		tag.doStartTag();
		String out = printed();
		// Resetting the page lets each call read only its own output.
		newPage();
		return out;
	}

	@Test
	public void urlConfigPrefixesMainHomeAndFillsPlaceholders() throws Exception {
		assertEquals("http://localhost:8080/app", url("main.home", null));
		// Both placeholders are filled from the "name:value" pairs, which are split on commas.
		assertEquals("http://localhost:8080/app/news/detail.jsp?id=7&page=2", url("news.detail", "id:7,page:2"));
		// the placeholder left unfilled is cleared; a bare name is no pair and is ignored
		assertEquals("http://localhost:8080/app/news/detail.jsp?id=7&page=", url("news.detail", "id:7,page"));
		// An unknown key prints an empty string.
		assertEquals("", url("no.such", "id:7"));
	}

	@Test
	public void fieldConfigLoadsFieldListsByKey() {
		Map<String, List<FieldBean>> fieldMaps = FieldConfigUtil.getFieldMaps();
		List<FieldBean> fields = fieldMaps.get("news");
		assertEquals(2, fields.size());
		assertEquals("标题", fields.get(0).getName());
		assertEquals("sex", fields.get(1).getXmlConfigName());
		assertEquals("1", fields.get(1).getIsMore());
		// a fieldSet with no field is left out
		assertEquals(1, fieldMaps.size());
	}
}
