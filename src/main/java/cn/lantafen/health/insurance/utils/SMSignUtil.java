/*
 * Turns a JSON object into the canonical text that gets signed, so the same fields always give the
 * same string whatever order they were inserted in.
 */
package cn.lantafen.health.insurance.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;
import java.util.TreeMap;

/**
 * 国密签名原文：按键排序，去掉 signData、encData 和空值，key=value 以 & 连接，末尾拼接 &key=应用密钥
 */
public class SMSignUtil {

	public static String getSignText(JSONObject json, String appSecret) {
		StringBuilder text = new StringBuilder();
		// TreeMap orders keys by String.compareTo, so uppercase letters sort before lowercase
		// ones.
		for (Map.Entry<String, Object> entry : new TreeMap<>(json).entrySet()) {
			Object value = entry.getValue();
			if ("signData".equals(entry.getKey()) || "encData".equals(entry.getKey()) || value == null || "".equals(value.toString())) {
				continue;
			}
			// Example: {b:2, a:'', c:{y:1,x:2}, signData:'s'} with secret k gives
			// b=2&c={"x":2,"y":1}&key=k, because MapSortField also sorts the keys of the nested
			// map.
			String str = value instanceof Map || value instanceof Iterable ? JSON.toJSONString(value, SerializerFeature.MapSortField) : value.toString();
			text.append(entry.getKey()).append('=').append(str).append('&');
		}
		return text.append("key=").append(appSecret).toString();
	}
}
