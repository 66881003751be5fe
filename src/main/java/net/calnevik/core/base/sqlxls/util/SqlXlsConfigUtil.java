/*
 * Loads the export definitions once, when the class loads, from config/sqlXlsConfig.xml in the
 * directory next to the classpath root. XStream turns the file into a map from SqlXlsMain to its
 * field list. Each field list is then attached to its SqlXlsMain, and the SqlXlsMain objects are
 * indexed by sqlKey. getSqlXlsMainBySqlKey returns null if loading never succeeded or the key is
 * unknown. Calling init again reloads the file, but the index is replaced only when the new map is
 * non-empty.
 */
package net.calnevik.core.base.sqlxls.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calnevik.core.base.sqlxls.xmlbean.SqlXlsField;
import net.calnevik.core.base.sqlxls.xmlbean.SqlXlsMain;

@SuppressWarnings("unchecked")
public class SqlXlsConfigUtil {

	private static  Map<String, SqlXlsMain> sqlXlsConfigMaps  = null;

	private static  Map<SqlXlsMain, List<SqlXlsField>> configs = null;

	/**
	 * Only %20 is decoded, and the path must contain "/classes/". For example, "/app/classes/"
	 * becomes "/app/config/sqlXlsConfig.xml".
	 */
	private static String classPath = SqlXlsConfigUtil.class.getResource("/").getPath().replaceAll("%20", " ");

	static {
		init();
	}

	public static void init() {
		XStream xstream = new XStream();
		try (InputStream inputStream = new FileInputStream(
					new File(classPath.replace("/classes/", "/config/sqlXlsConfig.xml")))) {
			xstream.autodetectAnnotations(true);
			xstream.alias("mainKey", SqlXlsMain.class);
			xstream.alias("field", SqlXlsField.class);
			configs  = (Map<SqlXlsMain, List<SqlXlsField>>) xstream.fromXML(inputStream);
			if(configs != null && !configs.isEmpty()) {
				sqlXlsConfigMaps = new HashMap<String, SqlXlsMain>();
				Iterator<Map.Entry<SqlXlsMain, List<SqlXlsField>>> it = configs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<SqlXlsMain, List<SqlXlsField>> entry = it.next(); 
					SqlXlsMain mainKey = entry.getKey();
					List<SqlXlsField> sqlXlsFields = entry.getValue();
					// Duplicate sqlKeys end up as a single index entry, because put replaces the
					// earlier one.
					mainKey.setSqlXlsFields(sqlXlsFields);
					sqlXlsConfigMaps.put(mainKey.getSqlKey(), mainKey);
				}
			}

		} catch (IOException e) {
			// A missing or unreadable file is only printed, which leaves the earlier index in
			// place, or null on the first load.
			e.printStackTrace();
		}
	}

	public static SqlXlsMain getSqlXlsMainBySqlKey(String sqlKey) {
		if(sqlXlsConfigMaps == null)
			return null;
		return sqlXlsConfigMaps.get(sqlKey);
	}

}
