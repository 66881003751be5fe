/*
 * Root of the parsed urlconfig.xml; XStream gathers the repeated urlGroup elements into its list,
 * which UrlConfigUtil walks to fill its lookup map.
 */
package net.calnevik.core.urlconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class UrlRootBean {
	@XStreamAsAttribute
	private List<UrlGroupBean> urlGroup;

	public List<UrlGroupBean> getUrlGroup() {
		return urlGroup;
	}

	public void setUrlGroup(List<UrlGroupBean> urlGroup) {
		this.urlGroup = urlGroup;
	}

	@Override
	public String toString() {
		return "Root [urlGroup=" + this.urlGroup + "]";
	}
}
