/*
 * Holds an inhosp order: its own key, the parent orderid and patientid, an Integer total, the
 * order number, hisOrderid, openid and creation and update times. It offers nothing beyond getters
 * and setters.
 */
package cn.lantafen.health.bean.order;

import java.util.Date;

public class YcOrderInhosp {
	private Long inhospOrderid;
	private Long orderid;
	private Long patientid;
	/**
	 * The Integer total matches YcOrder.totalmoney but not the Long in YcOrderClinic, and an
	 * Integer tops out at 2147483647.
	 */
	private Integer totalmoney;
	private String orderno;
	private String hisOrderid;
	private String openid;
	private Date createtime;
	private Date updatetime;

	public Long getInhospOrderid() {
		return inhospOrderid;
	}

	public void setInhospOrderid(Long inhospOrderid) {
		this.inhospOrderid = inhospOrderid;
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

	public Integer getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(Integer totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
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
