/*
 * Spring service whose single method forwards the refund record to the mapper's insert and returns
 * its int unchanged.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderRefundpay;
import cn.lantafen.health.mapper.order.YcOrderRefundpayMapper;
import cn.lantafen.health.service.order.IYcOrderRefundpayService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderRefundpayServiceImpl implements IYcOrderRefundpayService {
	/**
	 * Field-injected by Spring; an instance made with new has a null mapper, so
	 * insertYcOrderRefundpay then throws NullPointerException.
	 */
	@Autowired
	private YcOrderRefundpayMapper ycOrderRefundpayMapper;

	@Override
	public int insertYcOrderRefundpay(YcOrderRefundpay ycOrderRefundpay) {
		return ycOrderRefundpayMapper.insertYcOrderRefundpay(ycOrderRefundpay);
	}
}
