/*
 * Plain data holder that links a patient id to a card number, an openid, a name, a card id and a
 * channel. It has no logic beyond getters and setters, so values pass through unchanged.
 */
package cn.lantafen.health.bean.hospital;

public class YcPatient {
	private Long patientid;
	private String cardno;
	private String openid;
	private String patientName;
	private String cardid;
	private String channel;
	/**
	 * delFlag is a boxed Integer, so an unset flag reads as null rather than zero, and callers
	 * comparing it must guard against null.
	 */
	private Integer delFlag;

	public Long getPatientid() {
		return patientid;
	}

	public void setPatientid(Long patientid) {
		this.patientid = patientid;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}
}
