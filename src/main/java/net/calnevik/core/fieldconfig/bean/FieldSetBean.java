/*
 * Groups fields under key; per its test, FieldConfigUtil leaves out a set that has no field.
 */
package net.calnevik.core.fieldconfig.bean;

import java.util.List;

/**
 * fieldconfig.xml中的一个fieldSet
 */
public class FieldSetBean
{
	private String key;
	private List<FieldBean> fieldBeanList;

	public String getKey() {
		return key;
	}

	public List<FieldBean> getFieldBeanList() {
		return fieldBeanList;
	}

}
