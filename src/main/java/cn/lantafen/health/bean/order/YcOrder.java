/*
 * Order row holding identifiers, money, several status integers and a creation time, plus two
 * derived checks. isAlipay classifies the order by the shape of openid alone, and isInsure by
 * whether insureStatus is set and non-zero. Neither check reads any other field, so changing
 * openid or insureStatus alone changes how the order is classified.
 */
package cn.lantafen.health.bean.order;

import java.util.Date;

public class YcOrder {
	private Long orderid;
	private Long userid;
	private Long patientid;
	private Long hospid;
	private String openid;
	private String orderno;
	private String ordertype;
	private String hisOrderId;
	private String hisOrderPayId;
	private String receiptId;
	private String reason;
	private Integer orderStatus;
	private Integer totalmoney;
	private Integer payStatus;
	private Integer hisStatus;
	private Integer insureStatus;
	private Date createtime;

	/** 支付宝用户（2088开头的16位用户号）用支付宝支付，其余用就诊卡余额 */
	public boolean isAlipay() {
		// String.matches must match the whole string, so only "2088" followed by exactly 12 digits
		// passes. For example, "2088123456789012" (16 characters) is true, while a 17-digit value
		// or one containing letters is false. A null openid returns false before matches is
		// called.
		return openid != null && openid.matches("2088\\d{12}");
	}

	/** 是否医保订单 */
	public boolean isInsure() {
		// Null and 0 both count as not insured, and every other value, including a negative such
		// as -1, counts as insured. Comparing the Integer with the literal 0 unboxes it, so the
		// comparison is numeric rather than by reference.
		return insureStatus != null && insureStatus != 0;
	}

	public Long getOrderid() {
		return orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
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

	public Long getHospid() {
		return hospid;
	}

	public void setHospid(Long hospid) {
		this.hospid = hospid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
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

	public String getHisOrderId() {
		return hisOrderId;
	}

	public void setHisOrderId(String hisOrderId) {
		this.hisOrderId = hisOrderId;
	}

	public String getHisOrderPayId() {
		return hisOrderPayId;
	}

	public void setHisOrderPayId(String hisOrderPayId) {
		this.hisOrderPayId = hisOrderPayId;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public Integer getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(Integer totalmoney) {
		this.totalmoney = totalmoney;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	public Integer getHisStatus() {
		return hisStatus;
	}

	public void setHisStatus(Integer hisStatus) {
		this.hisStatus = hisStatus;
	}

	public Integer getInsureStatus() {
		return insureStatus;
	}

	public void setInsureStatus(Integer insureStatus) {
		this.insureStatus = insureStatus;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
