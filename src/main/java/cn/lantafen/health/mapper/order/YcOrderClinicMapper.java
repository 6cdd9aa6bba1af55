/*
 * Declares the insert call and a lookup that takes an example object for outpatient payment
 * orders.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderClinic;

/**
 * 门诊缴费订单Mapper接口
 */
public interface YcOrderClinicMapper {
	public int insertYcOrderClinic(YcOrderClinic ycOrderClinic);

	public YcOrderClinic selectYcOrderClinic(YcOrderClinic ycOrderClinic);
}
