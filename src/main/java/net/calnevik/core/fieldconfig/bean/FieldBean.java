/*
 * One field of a fieldSet, every property a string that XStream reads from an XML attribute; the
 * test config gives isMore as "1" and xmlConfigName as "sex", the same set name the xmlConfig tag
 * takes.
 */
package net.calnevik.core.fieldconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class FieldBean {
	@XStreamAsAttribute
	private String id;
	@XStreamAsAttribute
	private String name;
	@XStreamAsAttribute
	private String type;
	@XStreamAsAttribute
	private String attributes;
	@XStreamAsAttribute
	private String xmlConfigName;
	@XStreamAsAttribute
	private String isJson;
	@XStreamAsAttribute
	private String isShow;
	@XStreamAsAttribute
	private String isMore;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAttributes() {
		return attributes;
	}

	public String getXmlConfigName() {
		return xmlConfigName;
	}

	public String getIsJson() {
		return isJson;
	}

	public String getIsShow() {
		return isShow;
	}

	public String getIsMore() {
		return isMore;
	}
}
