/*
 * One URL entry read from XML attributes by XStream: an id, one address each for development,
 * product and test, and a params string.
 */
package net.calnevik.core.urlconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class UrlBean {
	@XStreamAsAttribute
	private String id;
	@XStreamAsAttribute
	private String development;
	@XStreamAsAttribute
	private String product;
	@XStreamAsAttribute
	private String test;
	@XStreamAsAttribute
	private String params;

	public String getId() {
		return id;
	}

	public String getDevelopment() {
		return development;
	}

	public String getProduct() {
		return product;
	}

	public String getTest() {
		return test;
	}

	public String getParams() {
		return params;
	}
}
