/*
 * One cache entry definition whose id and requestAddress XStream fills from XML attributes; it has
 * getters only.
 */
package net.calnevik.core.clipscacheconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class ClipsCacheBean {
	@XStreamAsAttribute
	private String id;
	@XStreamAsAttribute
	private String requestAddress;

	public String getId() {
		return id;
	}

	public String getRequestAddress() {
		return requestAddress;
	}
}
