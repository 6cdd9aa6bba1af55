/*
 * Declares the single insert call for an outpatient payment detail row.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderClinicDetail;

/**
 * 门诊缴费明细Mapper接口
 */
public interface YcOrderClinicDetailMapper {
	public int insertYcOrderClinicDetail(YcOrderClinicDetail ycOrderClinicDetail);
}
