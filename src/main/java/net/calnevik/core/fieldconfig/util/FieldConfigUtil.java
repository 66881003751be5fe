/*
 * Loads field definitions from fieldconfig.xml into a static map keyed by each fieldSet's key.
 * XStream maps the root, fieldSet and field elements onto FieldRootBean, FieldSetBean and
 * FieldBean. The load first runs when the class initializes, and calling init again reloads it.
 * getFieldMaps returns the live map itself, not a copy.
 */
package net.calnevik.core.fieldconfig.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calnevik.core.fieldconfig.bean.FieldBean;
import net.calnevik.core.fieldconfig.bean.FieldRootBean;
import net.calnevik.core.fieldconfig.bean.FieldSetBean;

/**
 * 配置文件工具类
 */
public class FieldConfigUtil {

	private static Map<String,List<FieldBean>> fieldMaps = null;

	public static Map<String, List<FieldBean>> getFieldMaps() {
		return fieldMaps;
	}
	/**
	 * 获取跟路径
	 */
	private static String classPath = FieldConfigUtil.class.getResource("/").getPath().replaceAll("%20", " ");
	
	static{
		// This block runs after classPath is assigned because static initializers run in textual
		// order; placed above that field, init would see classPath as null.
		init();
	}

	/**
	 * 读取fieldconfig.xml,按fieldSet的key加载字段配置
	 */
	public static void init(){

		if(fieldMaps == null){
			fieldMaps = new HashMap<String, List<FieldBean>>();
		}
		// A reload clears the existing map in place, so anyone already holding it from
		// getFieldMaps sees the new contents, and sees an empty map if the load then fails.
		fieldMaps.clear();
		XStream xstream = new XStream();
		// The file path swaps the /classes/ segment of the classpath root for
		// /config/fieldconfig.xml, so /app/WEB-INF/classes/ becomes
		// /app/WEB-INF/config/fieldconfig.xml.
		try(InputStream inputStream = new FileInputStream(new File(classPath.replace("/classes/", "/config/fieldconfig.xml")))){
			xstream.alias("root", FieldRootBean.class);
	        xstream.alias("fieldSet", FieldSetBean.class);
	        xstream.alias("field", FieldBean.class);
	        
	        // Implicit collections let fieldSet and field elements repeat directly inside their
	        // parent, with no wrapping list element.
	        xstream.addImplicitCollection(FieldRootBean.class, "fieldSetBeanList", "fieldSet", FieldSetBean.class);
	        xstream.addImplicitCollection(FieldSetBean.class, "fieldBeanList", "field", FieldBean.class);
	        xstream.aliasAttribute(FieldBean.class, "id", "id");
	        xstream.aliasAttribute(FieldBean.class, "name", "name");
	        xstream.aliasAttribute(FieldBean.class, "type", "type");
	        xstream.aliasAttribute(FieldBean.class, "attributes", "attributes");
	        xstream.aliasAttribute(FieldBean.class, "xmlConfigName", "xmlConfigName");
	        xstream.aliasAttribute(FieldBean.class, "isJson", "isJson");//0-不做json格式 1-json格式 
	        xstream.aliasAttribute(FieldBean.class, "isShow", "isShow");//0-不需要显示 1-需要显示 
	        xstream.aliasAttribute(FieldBean.class, "isMore", "isMore");//0-不是多值 1-多值 
	        xstream.aliasAttribute(FieldSetBean.class, "key", "key");
	        xstream.aliasAttribute(FieldSetBean.class, "fieldBeanList", "fieldSet");
	        FieldRootBean fieldRoot = (FieldRootBean)xstream.fromXML(inputStream);
	        if(fieldRoot != null){
	        	List<FieldSetBean> fieldSetList = fieldRoot.getFieldSetBeanList();
	        	// With no field sets, the map stays empty after the clear above.
	        	if(fieldSetList == null || fieldSetList.isEmpty()){
	        		return ;
	        	}else{
	        		for(FieldSetBean fieldSetBean : fieldSetList){
	        			//key的初始化赋值
	        			String fieldSetKey = fieldSetBean.getKey();
	        			List<FieldBean> fieldBeans = fieldSetBean.getFieldBeanList();
	        			// Field sets without fields are not stored, and a repeated key overwrites
	        			// the earlier set.
	        			if(fieldBeans != null && !fieldBeans.isEmpty()){
	        				fieldMaps.put(fieldSetKey,fieldBeans);
	        			}
	        		}
	        	}
	        }
		}catch(IOException e){
			// Only IOException is caught here, so a missing file leaves the map empty, while
			// XStream parse errors are unchecked and propagate.
			e.printStackTrace();
		}
	}
	
}
