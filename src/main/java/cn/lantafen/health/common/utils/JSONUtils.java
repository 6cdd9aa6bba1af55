/*
 * Returns a copy of a JSON object with its keys in natural string order at every depth. It
 * recurses through nested JSON objects, plain maps and JSON arrays.
 */
package cn.lantafen.health.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * JSON按key排序（含嵌套对象和数组）
 */
public class JSONUtils {

	public static JSONObject startSort(JSONObject json) {
		// The TreeMap backing orders the keys: for example, {b:1,a:{d:2,c:3}} becomes
		// {a:{c:3,d:2},b:1}.
		JSONObject sorted = new JSONObject(new TreeMap<>());
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			sorted.put(entry.getKey(), sort(entry.getValue()));
		}
		return sorted;
	}

	private static Object sort(Object value) {
		if (value instanceof JSONObject) {
			return startSort((JSONObject) value);
		}
		if (value instanceof Map) {
			return startSort(new JSONObject((Map<String, Object>) value));
		}
		if (value instanceof JSONArray) {
			JSONArray array = new JSONArray();
			for (Object item : (JSONArray) value) {
				array.add(sort(item));
			}
			return array;
		}
		// Scalars and any other type are returned unchanged.
		return value;
	}
}
