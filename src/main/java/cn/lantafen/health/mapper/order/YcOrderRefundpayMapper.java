/*
 * Declares the single insert call for a refund record.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderRefundpay;

/**
 * 退款流水Mapper接口
 */
public interface YcOrderRefundpayMapper {
	public int insertYcOrderRefundpay(YcOrderRefundpay ycOrderRefundpay);
}
