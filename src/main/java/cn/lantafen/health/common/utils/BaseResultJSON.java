/*
 * Builds uniform response objects as JSON maps with the keys code, msg and data. Every factory
 * goes through result, so all three keys are always present, and data is null when none is given.
 */
package cn.lantafen.health.common.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * 统一返回结果：code 0 成功，-1 失败
 */
public class BaseResultJSON extends JSONObject {

	private static final long serialVersionUID = 1L;

	public static BaseResultJSON success() {
		return result(0, "操作成功", null);
	}

	public static BaseResultJSON success(Object data) {
		return result(0, "操作成功", data);
	}

	public static BaseResultJSON error() {
		return result(-1, "操作失败", null);
	}

	public static BaseResultJSON error(String msg) {
		return result(-1, msg, null);
	}

	private static BaseResultJSON result(int code, String msg, Object data) {
		BaseResultJSON json = new BaseResultJSON();
		json.put("code", code);
		json.put("msg", msg);
		json.put("data", data);
		return json;
	}
}
