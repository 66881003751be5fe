package net.calnevik.core.base.util;

/** 
 * 系统消息常量
 * 
 */
public class SystemMessageConstants {
	/** 普通消息 */
	public static String COMMON_MESSAGE = "calnevik#COMMON_MESSAGE";
}
