/*
 * Service contract for base orders: insert, update, and lookup by id or by an example object.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrder;

/**
 * 订单Service接口
 */
public interface IYcOrderService 
{
    public int insertYcOrder(YcOrder ycOrder);

    public YcOrder selectYcOrderById(Long id);

    public YcOrder selectYcOrder(YcOrder ycOrder);

    public int updateYcOrder(YcOrder ycOrder);
}
