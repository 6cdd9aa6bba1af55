/*
 * Records one refund against an order. It links to the order, and through serialpayid to a
 * YcOrderSerialpay row. It also holds the pay type, an outrefundno, an integer status, the amount,
 * and separate refund and creation times.
 */
package cn.lantafen.health.bean.order;

import java.util.Date;

public class YcOrderRefundpay {
	private Long refundpayid;
	private Long orderid;
	/**
	 * serialpayid matches the key of YcOrderSerialpay, so a refund can be traced to the payment
	 * row it refers to.
	 */
	private Long serialpayid;
	private String paytype;
	private String outrefundno;
	private Integer refundstatus;
	private Integer money;
	/**
	 * refundtime is kept apart from createtime and stays null until it is set.
	 */
	private Date refundtime;
	private Date createtime;

	public Long getRefundpayid() {
		return refundpayid;
	}

	public void setRefundpayid(Long refundpayid) {
		this.refundpayid = refundpayid;
	}

	public Long getOrderid() {
		return orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public Long getSerialpayid() {
		return serialpayid;
	}

	public void setSerialpayid(Long serialpayid) {
		this.serialpayid = serialpayid;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getOutrefundno() {
		return outrefundno;
	}

	public void setOutrefundno(String outrefundno) {
		this.outrefundno = outrefundno;
	}

	public Integer getRefundstatus() {
		return refundstatus;
	}

	public void setRefundstatus(Integer refundstatus) {
		this.refundstatus = refundstatus;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public Date getRefundtime() {
		return refundtime;
	}

	public void setRefundtime(Date refundtime) {
		this.refundtime = refundtime;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
