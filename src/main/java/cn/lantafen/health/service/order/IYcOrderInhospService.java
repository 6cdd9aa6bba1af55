/*
 * Service contract for top-up and inpatient orders: insert, update, and a lookup by example that
 * returns one object.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcOrderInhosp;

/**
 * 充值/住院订单Service接口
 */
public interface IYcOrderInhospService 
{
    public int insertYcOrderInhosp(YcOrderInhosp ycOrderInhosp);

    public YcOrderInhosp selectYcOrderInhosp(YcOrderInhosp ycOrderInhosp);

    public int updateYcOrderInhosp(YcOrderInhosp ycOrderInhosp);
}
