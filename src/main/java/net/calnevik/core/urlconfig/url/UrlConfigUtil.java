/*
 * Loads URL definitions from config/urlconfig.xml into a static map keyed by "group.id" and
 * returns the address for the current run mode. The map is filled when the class loads and
 * refilled by reload; the getters only read it.
 */
package net.calnevik.core.urlconfig.url;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.urlconfig.bean.UrlBean;
import net.calnevik.core.urlconfig.bean.UrlGroupBean;
import net.calnevik.core.urlconfig.bean.UrlRootBean;

public class UrlConfigUtil {
	
	private static Map<String, UrlBean> urlMaps   = null;
	/**
	 * Classpath root with encoded spaces restored, e.g. /app/WEB-INF/classes/ becomes
	 * /app/WEB-INF/config/urlconfig.xml in reload.
	 */
	private static String               classPath = UrlConfigUtil.class.getResource("/").getPath().replaceAll("%20", " ");
	
	static {
		reload();
	}

	
	public static UrlBean getUrlBean(String key){
		return urlMaps.get(key);
	}
	
	/**
	 * Runs in test mode or development mode when runMode is set to that value; any other value, or
	 * none, gives the product address. An unknown key gives an empty string, not null.
	 */
	public static String getUrl(String key) {
		UrlBean urlBean = urlMaps.get(key);
		if (urlBean != null) {
			String runMode = SystemConfig.getValue("runMode");
			if ("test".equals(runMode)) {
				return urlBean.getTest();
			} else if ("development".equals(runMode)) {
				return urlBean.getDevelopment();
			} else {
				return urlBean.getProduct();
			}
		}
		
		return "";
	}

	/**
	 * Clears the map before parsing, so if the file cannot be opened the map stays empty rather
	 * than keeping old entries.
	 */
	public static void reload(){
		if(urlMaps == null)
			urlMaps = new HashMap<String, UrlBean>();
		urlMaps.clear();
		
		XStream xstream = new XStream();
		try (InputStream inputStream = new FileInputStream(new File(classPath.replace("/classes/", "/config/urlconfig.xml")))) {
			xstream.alias("root", UrlRootBean.class);   
			xstream.alias("urlGroup", UrlGroupBean.class);
			xstream.alias("url", UrlBean.class);

			// Repeated urlGroup and url elements go straight into the lists, with no wrapper
			// element around them.
			xstream.addImplicitCollection(UrlRootBean.class, "urlGroup", UrlGroupBean.class);
			xstream.addImplicitCollection(UrlGroupBean.class, "urlBeanList", "url", UrlBean.class);

			xstream.aliasAttribute(UrlBean.class, "id", "id");
			xstream.aliasAttribute(UrlBean.class, "development", "development");
			xstream.aliasAttribute(UrlBean.class, "product", "product");
			xstream.aliasAttribute(UrlBean.class, "test", "test");
			xstream.aliasAttribute(UrlBean.class, "params", "params");
			

			xstream.aliasAttribute(UrlGroupBean.class, "key", "key");
			xstream.aliasAttribute(UrlGroupBean.class, "urlBeanList", "urlGroup");
			
			UrlRootBean urlRoot = (UrlRootBean) xstream.fromXML(inputStream);
			
			if (urlRoot != null) {
				List<UrlGroupBean> urlGroups = urlRoot.getUrlGroup();
				if (urlGroups != null && !urlGroups.isEmpty()) {
					for (UrlGroupBean urlGroup : urlGroups) {
						String groupName = urlGroup.getKey();
						List<UrlBean> urlBeans = urlGroup.getUrlBeanList();

						if (urlBeans != null && !urlBeans.isEmpty()) {
							for (UrlBean urlBean : urlBeans) {
								// Group "pay" with url id "notify" is stored as "pay.notify"; a
								// repeated pair overwrites the earlier entry.
								urlMaps.put(groupName + "." + urlBean.getId(), urlBean);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
