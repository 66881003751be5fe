/*
 * Holds one named group of URL entries read from urlconfig.xml by the XStream setup in
 * UrlConfigUtil, which joins the group key with each entry id to build lookup keys.
 */
package net.calnevik.core.urlconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class UrlGroupBean {
	@XStreamAsAttribute
	private List<UrlBean> urlBeanList;
	@XStreamAsAttribute
	private String key;
	
	@Override
	public String toString() {
		return "UrlGroup [url=" + this.urlBeanList + ", key=" + this.key + "]";
	}
	
	public List<UrlBean> getUrlBeanList() {
		return urlBeanList;
	}
	public void setUrlBeanList(List<UrlBean> urlBeanList) {
		this.urlBeanList = urlBeanList;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

}
