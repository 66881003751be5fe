/*
 * Small conversions from dates and loose values to strings and ints.
 */
package net.calnevik.core.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统通用工具类
 */
public class SystemUtils {

	/**
	 * 日期按格式转为字符串
	 */
	public static String dateToStr(Date date, String pattern) {
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 对象转为int，为空或不是数字时返回默认值
	 */
	public static int getIntFromObj(Object obj, int defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			// " 42 " gives 42; "4.2" or "" fall back to the default.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 字符串转为int，为空或不是数字时返回0
	 */
	public static int strToInt(String str) {
		return getIntFromObj(str, 0);
	}
}
