/*
 * Keeps the text of one exchange: the applet request payload, the reply sent back to the applet,
 * the raw insurance response, the method name and a creation time. The JSONObject constructor
 * captures only the request body, and every other field is filled later through setters.
 */
package cn.lantafen.health.bean.insurance;

import com.alibaba.fastjson.JSONObject;
import java.util.Date;

public class MkAppletRequest {
	private Long mkId;
	private String mkRequestMethod;
	private String mkAppletRequestData;
	private String mkAppletResponseData;
	private String mkInsuranceResponseData;
	private Date createTime;

	public MkAppletRequest() {
	}

	/**
	 * Serializes params to a JSON string at construction time, so later changes to params are not
	 * reflected here, and a null params throws NullPointerException.
	 */
	public MkAppletRequest(JSONObject params) {
		this.mkAppletRequestData = params.toJSONString();
	}

	public Long getMkId() {
		return mkId;
	}

	public void setMkId(Long mkId) {
		this.mkId = mkId;
	}

	public String getMkRequestMethod() {
		return mkRequestMethod;
	}

	public void setMkRequestMethod(String mkRequestMethod) {
		this.mkRequestMethod = mkRequestMethod;
	}

	public String getMkAppletRequestData() {
		return mkAppletRequestData;
	}

	public void setMkAppletRequestData(String mkAppletRequestData) {
		this.mkAppletRequestData = mkAppletRequestData;
	}

	public String getMkAppletResponseData() {
		return mkAppletResponseData;
	}

	public void setMkAppletResponseData(String mkAppletResponseData) {
		this.mkAppletResponseData = mkAppletResponseData;
	}

	public String getMkInsuranceResponseData() {
		return mkInsuranceResponseData;
	}

	public void setMkInsuranceResponseData(String mkInsuranceResponseData) {
		this.mkInsuranceResponseData = mkInsuranceResponseData;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
