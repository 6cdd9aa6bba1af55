/*
 * One line item of a clinic order, keyed by clinicDetailid and linked upward by clinicOrderid and
 * orderid. Amounts, counts, prices and fees are all stored as strings, so no arithmetic happens
 * here, and any total must be computed after parsing.
 */
package cn.lantafen.health.bean.order;

public class YcOrderClinicDetail {
	private Long clinicDetailid;
	private Long clinicOrderid;
	private Long orderid;
	/**
	 * These numeric-looking fields are strings, so formatting such as the trailing zero in "12.50"
	 * is kept exactly as given. An empty or non-numeric value is also accepted without error.
	 */
	private String detailamount;
	private String detailcount;
	private String detailfee;
	/**
	 * detailid is a string identifier kept apart from the numeric clinicDetailid key.
	 */
	private String detailid;
	private String detailname;
	private String detailprice;
	private String detailspec;
	private String detailtypeid;
	private String detailunit;

	public Long getClinicDetailid() {
		return clinicDetailid;
	}

	public void setClinicDetailid(Long clinicDetailid) {
		this.clinicDetailid = clinicDetailid;
	}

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

	public String getDetailamount() {
		return detailamount;
	}

	public void setDetailamount(String detailamount) {
		this.detailamount = detailamount;
	}

	public String getDetailcount() {
		return detailcount;
	}

	public void setDetailcount(String detailcount) {
		this.detailcount = detailcount;
	}

	public String getDetailfee() {
		return detailfee;
	}

	public void setDetailfee(String detailfee) {
		this.detailfee = detailfee;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getDetailname() {
		return detailname;
	}

	public void setDetailname(String detailname) {
		this.detailname = detailname;
	}

	public String getDetailprice() {
		return detailprice;
	}

	public void setDetailprice(String detailprice) {
		this.detailprice = detailprice;
	}

	public String getDetailspec() {
		return detailspec;
	}

	public void setDetailspec(String detailspec) {
		this.detailspec = detailspec;
	}

	public String getDetailtypeid() {
		return detailtypeid;
	}

	public void setDetailtypeid(String detailtypeid) {
		this.detailtypeid = detailtypeid;
	}

	public String getDetailunit() {
		return detailunit;
	}

	public void setDetailunit(String detailunit) {
		this.detailunit = detailunit;
	}
}
