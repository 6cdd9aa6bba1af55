/*
 * Service contract with one call: insert an outpatient payment detail, returning an int.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderClinicDetail;

/**
 * 门诊缴费明细Service接口
 */
public interface IYcOrderClinicDetailService 
{
    public int insertYcOrderClinicDetail(YcOrderClinicDetail ycOrderClinicDetail);
}
