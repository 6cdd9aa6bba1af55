/*
 * Associates a user id with a patient id, a patient name, an inhospNo and an openid under its own
 * id. It has only plain getters and setters and performs no validation.
 */
package cn.lantafen.health.bean.user;

public class YcInhospPatient {
	private Long id;
	private Long userid;
	private Long patientid;
	private String patientName;
	/**
	 * inhospNo is a String, so leading zeros in a value such as "000123" are kept.
	 */
	private String inhospNo;
	private String openid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getPatientid() {
		return patientid;
	}

	public void setPatientid(Long patientid) {
		this.patientid = patientid;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getInhospNo() {
		return inhospNo;
	}

	public void setInhospNo(String inhospNo) {
		this.inhospNo = inhospNo;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
