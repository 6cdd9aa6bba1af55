/*
 * Service contract for registration orders: insert, update, and a lookup by example that returns
 * one object.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderRegist;

/**
 * 挂号订单Service接口
 */
public interface IYcOrderRegistService 
{
    public int insertYcOrderRegist(YcOrderRegist ycOrderRegist);

    public YcOrderRegist selectYcOrderRegist(YcOrderRegist ycOrderRegist);

    public int updateYcOrderRegist(YcOrderRegist ycOrderRegist);
}
