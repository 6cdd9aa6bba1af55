/*
 * Holds one clinic order: links to a parent orderid and a patientid, department and doctor numbers
 * and names, the hisPatientid, hisOrderid and visitid identifiers, an openid and two timestamps.
 * It has no logic, and every field is written and read through plain getters and setters.
 */
package cn.lantafen.health.bean.order;

import java.util.Date;

public class YcOrderClinic {
	/**
	 * YcOrderClinicDetail rows carry both clinicOrderid and orderid, so they can be matched to
	 * this record by either key.
	 */
	private Long clinicOrderid;
	private Long orderid;
	private Long patientid;
	/**
	 * totalmoney is a Long here, while YcOrder and YcOrderInhosp use Integer. Copying a value
	 * between them needs an explicit conversion and a check that it fits in an int.
	 */
	private Long totalmoney;
	private String orderno;
	private String deptname;
	private String deptno;
	private String doctorno;
	private String doctorname;
	private String hisPatientid;
	private String hisOrderid;
	private String visitid;
	private String openid;
	/**
	 * createtime and updatetime are plain Date values with no default, so they stay null until
	 * set.
	 */
	private Date createtime;
	private Date updatetime;

	public Long getClinicOrderid() {
		return clinicOrderid;
	}

	public void setClinicOrderid(Long clinicOrderid) {
		this.clinicOrderid = clinicOrderid;
	}

	public Long getOrderid() {
		return orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public Long getPatientid() {
		return patientid;
	}

	public void setPatientid(Long patientid) {
		this.patientid = patientid;
	}

	public Long getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(Long totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getDeptno() {
		return deptno;
	}

	public void setDeptno(String deptno) {
		this.deptno = deptno;
	}

	public String getDoctorno() {
		return doctorno;
	}

	public void setDoctorno(String doctorno) {
		this.doctorno = doctorno;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public String getHisPatientid() {
		return hisPatientid;
	}

	public void setHisPatientid(String hisPatientid) {
		this.hisPatientid = hisPatientid;
	}

	public String getHisOrderid() {
		return hisOrderid;
	}

	public void setHisOrderid(String hisOrderid) {
		this.hisOrderid = hisOrderid;
	}

	public String getVisitid() {
		return visitid;
	}

	public void setVisitid(String visitid) {
		this.visitid = visitid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
}
