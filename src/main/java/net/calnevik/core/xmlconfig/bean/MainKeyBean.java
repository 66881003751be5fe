/*
 * Identifies a set by id; equals and hashCode use only id, so beans work as map keys, and both
 * need a non-null id.
 */
package net.calnevik.core.xmlconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class MainKeyBean {
	@XStreamAsAttribute
	private String id;

	public MainKeyBean(String id) {
		this.id = id;
	}

	public MainKeyBean() {
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MainKeyBean) {
			return this.getId().equals(((MainKeyBean) obj).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// For id "a" (hash 97) this gives 37*17+97 = 726.
		result = 37 * result + this.getId().hashCode();
		return result;
	}
}
