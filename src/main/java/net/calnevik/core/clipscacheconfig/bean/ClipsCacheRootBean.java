/*
 * Root object that XStream builds from clipsCacheConfig.xml. Its clipsCaches element maps to the
 * list of entries that ClipsCacheConfigUtil.reload indexes by id.
 */
package net.calnevik.core.clipscacheconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class ClipsCacheRootBean {
	@XStreamAsAttribute
	@XStreamAlias("clipsCaches")
	private List<ClipsCacheBean> clipsCacheBean;

	public List<ClipsCacheBean> getClipsCacheBean() {
		return clipsCacheBean;
	}

	public void setClipsCacheBean(List<ClipsCacheBean> clipsCacheBean) {
		this.clipsCacheBean = clipsCacheBean;
	}

}
