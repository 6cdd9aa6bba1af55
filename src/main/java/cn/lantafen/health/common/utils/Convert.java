/*
 * Converts any value to its string form, returning the given default for null.
 */
package cn.lantafen.health.common.utils;

/**
 * 类型转换器
 */
public class Convert {

	public static String toStr(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}
}
