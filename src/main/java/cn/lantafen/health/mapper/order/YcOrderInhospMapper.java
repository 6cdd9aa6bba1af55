/*
 * Declares insert, update and lookup by example for top-up and inpatient orders; the lookup
 * returns one object.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcOrderInhosp;

/**
 * 充值/住院订单Mapper接口
 */
public interface YcOrderInhospMapper {
	public int insertYcOrderInhosp(YcOrderInhosp ycOrderInhosp);

	public YcOrderInhosp selectYcOrderInhosp(YcOrderInhosp ycOrderInhosp);

	public int updateYcOrderInhosp(YcOrderInhosp ycOrderInhosp);
}
