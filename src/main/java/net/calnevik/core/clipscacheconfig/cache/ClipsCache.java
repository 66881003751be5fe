/*
 * Tracks cached page-fragment JSP files in CLIPS_DIR, mapping each file name without ".jsp" to its
 * time in milliseconds. init seeds the map from files already on disk. refreshClipsCache rebuilds
 * the request URL for every matching key, regenerates that file through
 * ClipsCacheConfigUtil.generatorFile, and records the new time when writing succeeds.
 */
package net.calnevik.core.clipscacheconfig.cache;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.calnevik.core.clipscacheconfig.bean.ClipsCacheBean;
import net.calnevik.core.clipscacheconfig.util.ClipsCacheConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 缓存网页片段文件
 * 
 * 重新生成方式为：URL地址+tag
 * 
 * 网页片段管理以及缓存方式：在cachedir下放置*.jsp文件，内容为直接网页片段代码，文件名称规则为：唯一标示+生成时的标示.jsp
 *
 */
public class ClipsCache {
	private static Map<String, Long> clipsCacheMap = Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * Returns 0 for a key that was never recorded and was not loaded by init.
	 */
	public static long getClipsCacheDate(String fileId) {
		if (clipsCacheMap.containsKey(fileId)) {
			return clipsCacheMap.get(fileId);
		}
		return 0L;
	}

	public static void addClipsCache(String fileId, long createTime) {
		clipsCacheMap.put(fileId, createTime);
	}

	public static void clearClipsCache() {
		clipsCacheMap.clear();
	}

	/**
	 * Returns false only for an empty id, or when a matching key has no config entry. An id with
	 * no matching keys returns true without regenerating anything.
	 */
	public static boolean refreshClipsCache(String clipsCacheId) {
		if (StringUtils.isEmpty(clipsCacheId)) {
			return false;
		}
		for (Iterator<Map.Entry<String, Long>> it = clipsCacheMap.entrySet().iterator(); it.hasNext();) {
			// 匹配clipsCacheId本身或以clipsCacheId___开头的缓存文件
			Map.Entry<String, Long> clipsCacheEntry = it.next();
			String key = clipsCacheEntry.getKey();
			String frontKey = clipsCacheId + "___";
			if (clipsCacheId.equals(key) || key.startsWith(frontKey)) {
				// An id with cache files but no entry in the loaded config cannot be regenerated.
				ClipsCacheBean clipsCacheBean = ClipsCacheConfigUtil.getClipsCacheBean(clipsCacheId);
				if (clipsCacheBean == null) {
					return false;
				}
				String urlAddr = clipsCacheBean.getRequestAddress();
				String paramString = "";
				if (!clipsCacheId.equals(key)) {
					paramString = key.substring(frontKey.length());
				}

				if (StringUtils.isNotEmpty(paramString)) {
					String[] params = paramString.split(",");
					if (params != null && params.length > 0) {
						for (String p : params) {
							// The key suffix holds comma-separated name-value pairs joined by the
							// literal "-++-". For example, key "news___page-++-2,cat-++-5" with
							// address "/list?p=#page&c=#cat" becomes "/list?p=2&c=5". Pairs that
							// do not split into exactly two parts are skipped, and replaceFirst
							// treats the name as a regex.
							String[] attrs = p.split("\\-\\+\\+\\-");
							if (attrs != null && attrs.length == 2) {
								urlAddr = urlAddr.replaceFirst("#" + attrs[0], attrs[1]);
							}
						}
					}
				}

				try {
					if (ClipsCacheConfigUtil.generatorFile(urlAddr, key + ".jsp")) {
						addClipsCache(key, new Date().getTime());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// True once the id is non-empty and configured; generation failures are only logged.
		return true;
	}

	public static void init() {
		File file = new File(ClipsCacheConfigUtil.CLIPS_DIR);
		if (file != null) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					String fileName = f.getName();
					if (fileName.endsWith(".jsp")) {
						// Strips the four-character ".jsp" suffix so keys match the names
						// refreshClipsCache writes back as key + ".jsp".
						clipsCacheMap.put(fileName.substring(0, fileName.length() - 4), f.lastModified());
					}
				}
			}
		}
	}
}
