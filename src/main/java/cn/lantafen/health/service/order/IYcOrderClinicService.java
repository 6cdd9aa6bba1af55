/*
 * Service contract for outpatient payment orders: insert one, or look one up from an example
 * object.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderClinic;

/**
 * 门诊缴费订单Service接口
 */
public interface IYcOrderClinicService 
{
    public int insertYcOrderClinic(YcOrderClinic ycOrderClinic);

    public YcOrderClinic selectYcOrderClinic(YcOrderClinic ycOrderClinic);
}
