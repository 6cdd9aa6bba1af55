/*
 * Holds a regist order with its flat fields plus three nested objects: a YcOrder, a YcPatient and
 * a YcOrderSerialpay. One instance can therefore carry the order, its patient and its payment
 * together. The nested objects are not kept in step with the flat fields. Setting patient does not
 * change patientid, and setYcOrder does not change orderid or openid.
 */
package cn.lantafen.health.bean.order;

import cn.lantafen.health.bean.hospital.YcPatient;
import java.util.Date;

public class YcOrderRegist {
	private Long registOrderid;
	private Long orderid;
	private Long patientid;
	private String deptno;
	private String deptname;
	private String doctorno;
	private String doctorname;
	/**
	 * regdate is a String, so no date format is enforced, and whatever text is set is returned
	 * unchanged.
	 */
	private String regdate;
	private String hisPatientid;
	/**
	 * orderstatus is a String here, while YcOrder.orderStatus is an Integer, so comparing them
	 * requires a conversion such as Integer.valueOf.
	 */
	private String orderstatus;
	private String hisOrderid;
	private String openid;
	private String remark;
	private String orderno;
	private String ordertype;
	/**
	 * totalmoney, fee and treatfee are separate Integer fields, and nothing here computes or
	 * checks that totalmoney equals fee plus treatfee. For example, fee 500 and treatfee 300 may
	 * sit beside any totalmoney.
	 */
	private Integer totalmoney;
	private Integer fee;
	private Integer treatfee;
	private Date createtime;
	private Date updatetime;
	/**
	 * The nested objects are returned as the same references that were set, so a caller that
	 * changes the result of getYcOrder() also changes what this object holds.
	 */
	private YcOrder ycOrder;
	private YcPatient patient;
	/**
	 * The orderid and patientid inside serialpay are independent of this object's own orderid and
	 * patientid.
	 */
	private YcOrderSerialpay serialpay;

	public Long getRegistOrderid() {
		return registOrderid;
	}

	public void setRegistOrderid(Long registOrderid) {
		this.registOrderid = registOrderid;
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

	public String getDeptno() {
		return deptno;
	}

	public void setDeptno(String deptno) {
		this.deptno = deptno;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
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

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getHisPatientid() {
		return hisPatientid;
	}

	public void setHisPatientid(String hisPatientid) {
		this.hisPatientid = hisPatientid;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getHisOrderid() {
		return hisOrderid;
	}

	public void setHisOrderid(String hisOrderid) {
		this.hisOrderid = hisOrderid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public Integer getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(Integer totalmoney) {
		this.totalmoney = totalmoney;
	}

	public Integer getFee() {
		return fee;
	}

	public void setFee(Integer fee) {
		this.fee = fee;
	}

	public Integer getTreatfee() {
		return treatfee;
	}

	public void setTreatfee(Integer treatfee) {
		this.treatfee = treatfee;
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

	public YcOrder getYcOrder() {
		return ycOrder;
	}

	public void setYcOrder(YcOrder ycOrder) {
		this.ycOrder = ycOrder;
	}

	public YcPatient getPatient() {
		return patient;
	}

	public void setPatient(YcPatient patient) {
		this.patient = patient;
	}

	public YcOrderSerialpay getSerialpay() {
		return serialpay;
	}

	public void setSerialpay(YcOrderSerialpay serialpay) {
		this.serialpay = serialpay;
	}
}
