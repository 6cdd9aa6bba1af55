/*
 * Data holder for a message addressed by openid, carrying a type string and a content string. It
 * performs no validation, so any of its four fields may be null.
 */
package cn.lantafen.health.bean.order;

public class YcMsg {
	private Long msgId;
	private String openid;
	private String msgType;
	private String content;

	public Long getMsgId() {
		return msgId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
