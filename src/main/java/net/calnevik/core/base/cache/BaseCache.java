/*
 * Time-limited key/value store held in one static map of maps keyed by mainKey(), so instances
 * sharing a mainKey() share entries; set() stamps an expiry from timeToLiveSeconds() and get()
 * drops an expired entry when it reads it.
 */
package net.calnevik.core.base.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存基类：按mainKey()分为不同缓存，值在设置timeToLiveSeconds()秒后失效
 */
public abstract class BaseCache {
	private static ConcurrentHashMap<String, Map<String, Object[]>> caches = new ConcurrentHashMap<String, Map<String, Object[]>>();

	/**
	 * 缓存对象名称key
	 */
	public abstract String mainKey();

	/**
	 * 缓存时间（秒）
	 */
	public abstract int timeToLiveSeconds();

	private Map<String, Object[]> cache() {
		Map<String, Object[]> cache = caches.get(mainKey());
		if (cache == null) {
			// putIfAbsent followed by a fresh get makes threads racing on a new mainKey end up
			// with the same inner map.
			caches.putIfAbsent(mainKey(), new ConcurrentHashMap<String, Object[]>());
			cache = caches.get(mainKey());
		}
		return cache;
	}

	/**
	 * 取缓存值，不存在或已过期时返回null
	 */
	public Object get(String key) {
		Object[] entry = cache().get(key);
		if (entry == null) {
			return null;
		}
		// With a TTL of 0 the expiry equals the set time, so the entry is already stale on its
		// first read.
		if (System.currentTimeMillis() >= (Long) entry[1]) {
			cache().remove(key);
			return null;
		}
		return entry[0];
	}

	/**
	 * 设置缓存值
	 */
	public void set(String key, Object value) {
		cache().put(key, new Object[] { value, System.currentTimeMillis() + timeToLiveSeconds() * 1000L });
	}
}
