/*
 * Data holder that pairs a record id with an order number, an integer status and the time it was
 * last updated. It has no logic, and every field is boxed, so each can be null.
 */
package cn.lantafen.health.bean.order;

import java.util.Date;

public class MedicalRecord {
	private Long recordId;
	private String orderNo;
	private Integer status;
	private Date updateTime;

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
