/*
 * Holds one payment attempt for an order: trade, transaction and prepay numbers, the pay type, the
 * status, three Integer money fields and timing. The static getOuttradeno builds a new outer trade
 * number from a channel string, a type string, the current time and a random suffix. It is an
 * overload kept apart from the instance getter getOuttradeno(), which only returns the stored
 * field.
 */
package cn.lantafen.health.bean.order;

import cn.lantafen.health.common.utils.DateUtils;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class YcOrderSerialpay {
	private Long serialpayid;
	private Long orderid;
	private Long patientid;
	private String outtradeno;
	private String transactionid;
	private String prepayid;
	private String paytype;
	private String userno;
	private String serialno;
	private String paynocestr;
	private String openid;
	/**
	 * paystatus, money, totalmoney and paymoney are boxed Integer values, so each reads as null
	 * until set.
	 */
	private Integer paystatus;
	private Integer money;
	private Integer totalmoney;
	private Integer paymoney;
	private Integer delFlag;
	private Date paytime;
	private Date updatetime;

	/** 外部交易号：类型首字母 + 渠道首字母 + yyyyMMddHHmmss + 4位随机数 */
	public static String getOuttradeno(String channel, String type) {
		// The number is built from the first letter of type, then the first letter of channel,
		// then DateUtils.dateTimeNow(), then nextInt(10000) padded to four digits with %04d. For
		// example, type "REG", channel "ALI" and random 7 give "RA", the timestamp, then "0007".
		// An empty type or channel throws StringIndexOutOfBoundsException from substring(0, 1),
		// and a null one throws NullPointerException. Within one timestamp, uniqueness rests on
		// the four random digits alone.
		return type.substring(0, 1) + channel.substring(0, 1) + DateUtils.dateTimeNow()
				+ String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
	}

	public Long getSerialpayid() {
		return serialpayid;
	}

	public void setSerialpayid(Long serialpayid) {
		this.serialpayid = serialpayid;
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

	public String getOuttradeno() {
		return outtradeno;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	public String getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(String transactionid) {
		this.transactionid = transactionid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getUserno() {
		return userno;
	}

	public void setUserno(String userno) {
		this.userno = userno;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getPaynocestr() {
		return paynocestr;
	}

	public void setPaynocestr(String paynocestr) {
		this.paynocestr = paynocestr;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public Integer getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(Integer paystatus) {
		this.paystatus = paystatus;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public Integer getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(Integer totalmoney) {
		this.totalmoney = totalmoney;
	}

	public Integer getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(Integer paymoney) {
		this.paymoney = paymoney;
	}

	public Integer getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(Integer delFlag) {
		this.delFlag = delFlag;
	}

	public Date getPaytime() {
		return paytime;
	}

	public void setPaytime(Date paytime) {
		this.paytime = paytime;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
}
