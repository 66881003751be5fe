/*
 * One key and value of an xmlConfig set; in the tag test, key "2" maps to "女".
 */
package net.calnevik.core.xmlconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class FieldBean {
	@XStreamAsAttribute
	private String key;
	@XStreamAsAttribute
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
