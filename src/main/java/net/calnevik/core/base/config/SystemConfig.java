/*
 * Loads one properties file once, when the class loads, from the config folder beside the classes
 * folder, and serves its values by key.
 */
package net.calnevik.core.base.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统配置：读取 WEB-INF/config/system.properties
 */
public class SystemConfig {

	private static Properties properties = new Properties();

	private static String classPath = SystemConfig.class.getResource("/").getPath().replaceAll("%20", " ");

	static {
		try {
			// For .../WEB-INF/classes/ this opens .../WEB-INF/config/system.properties; a read
			// failure is only printed, leaving the properties empty or partly loaded.
			InputStream inputStream = new FileInputStream(new File(classPath.replace("/classes/", "/config/system.properties")));
			try {
				properties.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取配置值，没有该key时返回null
	 */
	public static String getValue(String key) {
		return properties.getProperty(key);
	}
}
