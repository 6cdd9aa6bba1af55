/*
 * Holds the figures and identifiers of one medical-insurance payment, with amounts as Float and
 * identifiers as strings. The JSONObject constructor maps ten camelCase keys from an incoming
 * payload onto the lowercase fields. That leaves the order link, the trade numbers, the status,
 * the approval time and every amount except the fee total to be set afterwards through setters.
 * Neither constructor assigns mkId.
 */
package cn.lantafen.health.bean.insurance;

import com.alibaba.fastjson.JSONObject;
import java.util.Date;

public class MkInsurancePay {
	private Long mkId;
	private Long orderid;
	/**
	 * Amounts are boxed Float: they are null when absent, and they are stored in binary floating
	 * point, so 0.1f is held as about 0.100000001.
	 */
	private Float psnacctpay;
	private Float feesumamt;
	private Float fundpay;
	private Float ownpayamt;
	private Float othFeeAmt;
	/**
	 * payAuthNo, payordid, paytoken, mdtrtid, medorgord and idno come from the payload in the JSON
	 * constructor, while outTradeNo, tradeno and medinsSetlId are only ever set through setters.
	 */
	private String payAuthNo;
	private String medtype;
	private String userid;
	private String mdtrtcerttype;
	private String idtype;
	private String outTradeNo;
	private String ordstas;
	private String payordid;
	private String paytoken;
	private String mdtrtid;
	private String medorgord;
	private String tradeno;
	private String idno;
	private String username;
	private String medinsSetlId;
	private Date approvedtime;

	public MkInsurancePay() {
	}

	/**
	 * Reads each key with fastjson getters, which give null for a missing key. The key names
	 * differ in case from the fields: for example, "idNo" fills idno and "medfeeSumamt" fills
	 * feesumamt. A null params throws NullPointerException.
	 */
	public MkInsurancePay(JSONObject params) {
		this.idno = params.getString("idNo");
		this.username = params.getString("userName");
		this.idtype = params.getString("idType");
		this.medorgord = params.getString("medOrgOrd");
		this.mdtrtid = params.getString("mdtrtId");
		this.payAuthNo = params.getString("payAuthNo");
		this.medtype = params.getString("medType");
		this.payordid = params.getString("payOrdId");
		this.paytoken = params.getString("payToken");
		// getFloat casts the stored value, so both 12.5 and "12.50" give 12.5f, and a missing key
		// leaves feesumamt null.
		this.feesumamt = params.getFloat("medfeeSumamt");
	}

	public Long getMkId() {
		return mkId;
	}

	public void setMkId(Long mkId) {
		this.mkId = mkId;
	}

	public Long getOrderid() {
		return orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public Float getPsnacctpay() {
		return psnacctpay;
	}

	public void setPsnacctpay(Float psnacctpay) {
		this.psnacctpay = psnacctpay;
	}

	public Float getFeesumamt() {
		return feesumamt;
	}

	public void setFeesumamt(Float feesumamt) {
		this.feesumamt = feesumamt;
	}

	public Float getFundpay() {
		return fundpay;
	}

	public void setFundpay(Float fundpay) {
		this.fundpay = fundpay;
	}

	public Float getOwnpayamt() {
		return ownpayamt;
	}

	public void setOwnpayamt(Float ownpayamt) {
		this.ownpayamt = ownpayamt;
	}

	public Float getOthFeeAmt() {
		return othFeeAmt;
	}

	public void setOthFeeAmt(Float othFeeAmt) {
		this.othFeeAmt = othFeeAmt;
	}

	public String getPayAuthNo() {
		return payAuthNo;
	}

	public void setPayAuthNo(String payAuthNo) {
		this.payAuthNo = payAuthNo;
	}

	public String getMedtype() {
		return medtype;
	}

	public void setMedtype(String medtype) {
		this.medtype = medtype;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMdtrtcerttype() {
		return mdtrtcerttype;
	}

	public void setMdtrtcerttype(String mdtrtcerttype) {
		this.mdtrtcerttype = mdtrtcerttype;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getOrdstas() {
		return ordstas;
	}

	public void setOrdstas(String ordstas) {
		this.ordstas = ordstas;
	}

	public String getPayordid() {
		return payordid;
	}

	public void setPayordid(String payordid) {
		this.payordid = payordid;
	}

	public String getPaytoken() {
		return paytoken;
	}

	public void setPaytoken(String paytoken) {
		this.paytoken = paytoken;
	}

	public String getMdtrtid() {
		return mdtrtid;
	}

	public void setMdtrtid(String mdtrtid) {
		this.mdtrtid = mdtrtid;
	}

	public String getMedorgord() {
		return medorgord;
	}

	public void setMedorgord(String medorgord) {
		this.medorgord = medorgord;
	}

	public String getTradeno() {
		return tradeno;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMedinsSetlId() {
		return medinsSetlId;
	}

	public void setMedinsSetlId(String medinsSetlId) {
		this.medinsSetlId = medinsSetlId;
	}

	public Date getApprovedtime() {
		return approvedtime;
	}

	public void setApprovedtime(Date approvedtime) {
		this.approvedtime = approvedtime;
	}
}
