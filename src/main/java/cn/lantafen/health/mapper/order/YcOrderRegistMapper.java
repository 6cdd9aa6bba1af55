/*
 * Declares insert, update and lookup by example for registration orders; the lookup returns one
 * object.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderRegist;

/**
 * 挂号订单Mapper接口
 */
public interface YcOrderRegistMapper {
	public int insertYcOrderRegist(YcOrderRegist ycOrderRegist);

	public YcOrderRegist selectYcOrderRegist(YcOrderRegist ycOrderRegist);

	public int updateYcOrderRegist(YcOrderRegist ycOrderRegist);
}
