/*
 * Declares insert, lookup by example and two update calls for payment records; the two updates
 * differ only in the key the second one names, the out trade number.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderSerialpay;

/**
 * 支付流水Mapper接口
 */
public interface YcOrderSerialpayMapper {
	public int insertYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

	public YcOrderSerialpay selectYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

	public int updateYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

	public int updateYcOrderSerialpayByOuttradeno(YcOrderSerialpay ycOrderSerialpay);
}
