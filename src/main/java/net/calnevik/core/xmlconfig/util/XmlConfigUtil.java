/*
 * Parses config/xmlconfig.xml into a map from MainKeyBean to field lists, then builds a second map
 * from each main key's id to its field key/value pairs. Both maps are static, filled when the
 * class loads and again on each init call; getList reads the first, getMap the second.
 */
package net.calnevik.core.xmlconfig.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.xmlconfig.bean.FieldBean;
import net.calnevik.core.xmlconfig.bean.MainKeyBean;

public class XmlConfigUtil {
	private static Map<String, Map<String, String>> configMaps = null;
	private static Map<MainKeyBean, List<FieldBean>> configs = null;
	/**
	 * Same classpath root as in UrlConfigUtil, taken from SystemConfig's class resource; init
	 * swaps /classes/ for /config/xmlconfig.xml.
	 */
	private static String classPath = SystemConfig.class.getResource("/").getPath().replaceAll("%20",  " ");
	static{
		init();
	}
	
	public static void init(){
		XStream xstream = new XStream();
		try (InputStream inputStream = new FileInputStream(new File(classPath.replace("/classes/", "/config/xmlconfig.xml")))) {
			xstream.autodetectAnnotations(true);
			xstream.alias("field", FieldBean.class);
			xstream.alias("mainKey", MainKeyBean.class);
			configs = (Map<MainKeyBean, List<FieldBean>>) xstream.fromXML(inputStream);
			
			// configMaps is rebuilt only for a non-empty result, so otherwise it keeps its earlier
			// value, or null.
			if(configs != null && !configs.isEmpty()){
				configMaps = new HashMap<String, Map<String,String>>();
				Iterator<Map.Entry<MainKeyBean, List<FieldBean>>> it = configs.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<MainKeyBean, List<FieldBean>> entry = it.next();
					MainKeyBean mainKey = entry.getKey();
					List<FieldBean> listFields = entry.getValue();
					Map<String, String> mapFields = new HashMap<String, String>();
					if(listFields != null && !listFields.isEmpty()){
						for(FieldBean field:listFields){
							// A repeated field key keeps the last value.
							mapFields.put(field.getKey(), field.getValue());
						}
					}
					
					configMaps.put(mainKey.getId(), mapFields);
				}
				
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up with a new MainKeyBean built from key, so a match depends on MainKeyBean's equals
	 * and hashCode; returns null before a successful load.
	 */
	public static List<FieldBean> getList(String key){
		if(configs != null)
			return configs.get(new MainKeyBean(key));
		else
			return null;
	}
	
	public static Map<MainKeyBean, List<FieldBean>> getConfigs() {
		return configs;
	}
	
	public static Map<String, String> getMap(String key){
		if(configMaps != null)
			return configMaps.get(key);
		else
			return null;
	}
	
	public static String getClassPath() {
		return classPath;
	}

}
