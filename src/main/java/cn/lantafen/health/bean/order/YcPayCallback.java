package cn.lantafen.health.bean.order;

import java.util.Date;

public class YcPayCallback {
	private Long payCallbackId;
	private String content;
	private String payname;
	private String paytype;
	private Date createtime;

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

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
