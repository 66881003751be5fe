/*
 * Exposes a named XML configuration to the page and can print one of its values. doStartTag loads
 * either a key-to-value map or a list of FieldBean entries from XmlConfigUtil by configName,
 * stores it under varName (default xmlConfigs), and when key is set prints the matching value. The
 * tag body is always included.
 */
package net.calnevik.core.base.taglib;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.calnevik.core.xmlconfig.bean.FieldBean;
import net.calnevik.core.xmlconfig.util.XmlConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 公共配置项目标签
 * 
 */
public class XmlConfigTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;
    /**
     * 传递对象变量名称
     */
    private String varName = "xmlConfigs";
    /**
     * 配置XML对应字段名称
     */
    private String key;
    /**
     * 是否是map类型
     */
    private boolean isMap;
    /**
     * 配置XML文件名称
     */
    private String configName;

    /**
     * 获取变量名称
     * 
     * @return the varName
     */
    public String getVarName() {
        return varName;
    }

    /**
     * 设置变量名称
     * 
     * @param varName
     *            the varName to set
     */
    public void setVarName(String varName) {
        this.varName = varName;
    }

    /**
     * 获取配置项key
     * 
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置配置项key
     * 
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 是否为Map
     * 
     * @return the isMap
     */
    public boolean isMap() {
        return isMap;
    }

    /**
     * 设置是否为Map
     * 
     * @param isMap
     *            the isMap to set
     */
    public void setIsMap(boolean isMap) {
        this.isMap = isMap;
    }

    /**
     * 获取配置文件名称
     * 
     * @return the configName
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * 设置配置文件名称
     * 
     * @param configName
     *            the configName to set
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * 标签主执行
     */
    @Override
    public int doStartTag() throws JspException {
        // An empty varName turns the tag off entirely, including the printing of key.
        if (StringUtils.isEmpty(this.getVarName())) {
            return EVAL_BODY_INCLUDE;
        }
        // Removed first so that a missing configuration leaves no earlier value under varName.
        pageContext.removeAttribute(this.getVarName());
        if (this.isMap()) {
            Map<String, String> configMap = XmlConfigUtil.getMap(this.getConfigName());
            if (configMap != null) {
                pageContext.setAttribute(this.getVarName(), configMap);
                if (StringUtils.isNotEmpty(this.getKey())) {
                    try {
                        // A key absent from the map prints the text null, since JspWriter.print
                        // writes null for a null string.
                        pageContext.getOut().print(configMap.get(this.getKey()));
                    } catch (IOException e) {
                        // Write failures are printed and swallowed, so the page goes on rendering.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // isMap false, the default, reads the list form of the configuration.
            List<FieldBean> configList = XmlConfigUtil.getList(this.getConfigName());
            if (configList != null) {
                pageContext.setAttribute(this.getVarName(), configList);
                if (StringUtils.isNotEmpty(this.getKey())) {
                    // Every entry whose key matches is printed, back to back with no separator:
                    // two entries for key a with values x and y print xy.
                    for (FieldBean field : configList) {
                        if (this.getKey().equals(field.getKey())) {
                            try {
                                pageContext.getOut().print(field.getValue());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return EVAL_BODY_INCLUDE;
    }
}
