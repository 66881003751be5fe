/*
 * Root object for the field configuration XML. XStream fills fieldSetBeanList from repeated
 * fieldSet elements that sit directly under root, as FieldConfigUtil sets up.
 */
package net.calnevik.core.fieldconfig.bean;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

public class FieldRootBean
{
	@XStreamAsAttribute
	private List<FieldSetBean> fieldSetBeanList;//fieldSet集合

	public List<FieldSetBean> getFieldSetBeanList() {
		return fieldSetBeanList;
	}

	public void setFieldSetBeanList(List<FieldSetBean> fieldSetBeanList) {
		this.fieldSetBeanList = fieldSetBeanList;
	}
	
}
