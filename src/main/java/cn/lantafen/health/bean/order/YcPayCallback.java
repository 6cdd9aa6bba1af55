/*
 * Stores one payment callback as raw text in content, together with payname and paytype labels and
 * its own key. No parsing happens here, so content is kept exactly as set.
 */
package cn.lantafen.health.bean.order;

public class YcPayCallback {
	private Long payCallbackId;
	private String content;
	private String payname;
	private String paytype;

	public Long getPayCallbackId() {
		return payCallbackId;
	}

	public void setPayCallbackId(Long payCallbackId) {
		this.payCallbackId = payCallbackId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
}
