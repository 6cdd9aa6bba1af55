/*
 * Declares insert, update, lookup by id and lookup by example for the base order record.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrder;

/**
 * 订单Mapper接口
 */
public interface YcOrderMapper {
	public int insertYcOrder(YcOrder ycOrder);

	public YcOrder selectYcOrderById(Long id);

	public YcOrder selectYcOrder(YcOrder ycOrder);

	public int updateYcOrder(YcOrder ycOrder);
}
