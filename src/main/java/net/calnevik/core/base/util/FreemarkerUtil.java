/*
 * Renders FreeMarker templates found under the class path root, read as UTF-8, through one static
 * Configuration shared by every call.
 */
package net.calnevik.core.base.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

/**
 * FreeMarker模板工具类：模板从类路径读取
 */
public class FreemarkerUtil {

	private static Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);

	static {
		configuration.setClassForTemplateLoading(FreemarkerUtil.class, "/");
		configuration.setDefaultEncoding("UTF-8");
	}

	/**
	 * 用params渲染类路径上templatePath的模板
	 */
	public static String process(String templatePath, Map<String, Object> params) throws IOException {
		StringWriter writer = new StringWriter();
		try {
			configuration.getTemplate(templatePath).process(params, writer);
		} catch (TemplateException e) {
			// Wrapping TemplateException lets callers handle loading and rendering failures as one
			// IOException.
			throw new IOException(e);
		}
		return writer.toString();
	}
}
