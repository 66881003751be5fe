/*
 * Loads cache-fragment definitions from WEB-INF/config/clipsCacheConfig.xml into a map keyed by
 * id, and writes regenerated fragments as JSP files under CLIPS_DIR. Static initializers run in
 * source order: CLIPS_DIR, the null map and classPath are all set before reload runs. Moving the
 * reload block above those fields would leave classPath null or reset the map to null after
 * loading.
 */
package net.calnevik.core.clipscacheconfig.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calnevik.core.base.util.HTMLGenerator;
import net.calnevik.core.clipscacheconfig.bean.ClipsCacheBean;
import net.calnevik.core.clipscacheconfig.bean.ClipsCacheRootBean;
import net.calnevik.core.urlconfig.url.UrlConfigUtil;

import org.apache.commons.lang3.StringUtils;

public class ClipsCacheConfigUtil {
	private static String FIRST_LINE = "<%@ page language=\"java\" import=\"java.util.*\" pageEncoding=\"UTF-8\" contentType=\"text/html; charset=UTF-8\" %>";

	public static String CLIPS_DIR = null;

	static {
		// Derives the cache directory from the classpath root after turning encoded spaces back
		// into spaces. For example, "/srv/app/WEB-INF/classes/" becomes "/srv/app/cachedir/".
		CLIPS_DIR = UrlConfigUtil.class.getResource("/").getPath().replaceAll("%20", " ").replace("/WEB-INF/classes/", "/cachedir/");
	}

	private static Map<String, ClipsCacheBean> clipsCacheConfigMap = null;

	private static String classPath = ClipsCacheConfigUtil.class.getResource("/").getPath().replaceAll("%20", " ");

	static {
		reload();
	}

	public static void reload() {
		if (clipsCacheConfigMap == null) {
			clipsCacheConfigMap = new HashMap<String, ClipsCacheBean>();
		}
		// Clears before parsing, so a failed read leaves the map empty rather than holding the
		// previous entries. A duplicate id keeps the last entry read.
		clipsCacheConfigMap.clear();
		XStream xstream = new XStream();
		// The config lives in .../WEB-INF/config/clipsCacheConfig.xml beside classes.
		try (InputStream inputStream = new FileInputStream(new File(classPath.replace("/classes/", "/config/clipsCacheConfig.xml")))) {

			xstream.autodetectAnnotations(true);
			xstream.alias("root", ClipsCacheRootBean.class);
			xstream.alias("clipsCache", ClipsCacheBean.class);
			ClipsCacheRootBean clipsCacheRoot = (ClipsCacheRootBean) xstream.fromXML(inputStream);
			List<ClipsCacheBean> clipsCacheBeanList = clipsCacheRoot.getClipsCacheBean();
			if (clipsCacheBeanList != null) {
				for (Iterator<ClipsCacheBean> iterator = clipsCacheBeanList.iterator(); iterator.hasNext();) {
					ClipsCacheBean clipsCacheBean = iterator.next();
					clipsCacheConfigMap.put(clipsCacheBean.getId(), clipsCacheBean);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static ClipsCacheBean getClipsCacheBean(String key) {
		return clipsCacheConfigMap.get(key);
	}

	/**
	 * Returns the live map, so the clear and refill done by reload are visible to anyone holding
	 * it.
	 */
	public static Map<String, ClipsCacheBean> getClipsCacheConfigMap() {
		return clipsCacheConfigMap;
	}

	/**
	 * 生成静态文件
	 * 
	 * @param urlAddr
	 * @param cacheFileName
	 */
	public static boolean generatorFile(String urlAddr, String cacheFileName) {
		PrintWriter pw = null;
		String htmlContent = null;
		try {
			htmlContent = HTMLGenerator.generate(urlAddr);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(urlAddr);
			return false;
		}
		// Empty or null content counts as failure, and no file is written.
		if (StringUtils.isNotEmpty(htmlContent)) {
			try {

				File file = new File(CLIPS_DIR + cacheFileName);
				pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
				// Prepends a page directive so the container serves the fragment as a UTF-8 JSP.
				pw.println(FIRST_LINE + htmlContent.trim());
				// PrintWriter keeps write errors to itself
				if (pw.checkError()) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (pw != null) {
					// Runs on every path after the writer opens, including the early returns, so
					// the file handle is released.
					pw.flush();
					pw.close();
				}
			}
			return true;
		} else {
			return false;
		}
	}

}
