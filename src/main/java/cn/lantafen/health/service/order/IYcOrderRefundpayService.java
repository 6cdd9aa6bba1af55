/*
 * Service contract with one call: insert a refund record, returning an int.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderRefundpay;

/**
 * 退款流水Service接口
 */
public interface IYcOrderRefundpayService 
{
    public int insertYcOrderRefundpay(YcOrderRefundpay ycOrderRefundpay);
}
