/*
 * Service contract for payment records: insert, lookup by example, and two updates, the second
 * keyed by out trade number.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderSerialpay;

/**
 * 支付流水Service接口
 */
public interface IYcOrderSerialpayService 
{
    public int insertYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

    public YcOrderSerialpay selectYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

    public int updateYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay);

    public int updateYcOrderSerialpayByOuttradeno(YcOrderSerialpay ycOrderSerialpay);
}
