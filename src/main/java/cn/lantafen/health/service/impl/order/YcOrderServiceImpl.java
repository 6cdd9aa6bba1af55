/*
 * Spring service that passes insert, lookup by id, lookup by example and update straight to the
 * order mapper, adding no logic, so its return values, including null from either lookup, are
 * exactly the mapper's.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.mapper.order.YcOrderMapper;
import cn.lantafen.health.service.order.IYcOrderService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderServiceImpl implements IYcOrderService {
	/**
	 * Field-injected; a hand-built instance has a null mapper, so only the Spring bean is usable.
	 */
	@Autowired
	private YcOrderMapper ycOrderMapper;

	@Override
	public int insertYcOrder(YcOrder ycOrder) {
		return ycOrderMapper.insertYcOrder(ycOrder);
	}

	@Override
	public YcOrder selectYcOrderById(Long id) {
		return ycOrderMapper.selectYcOrderById(id);
	}

	@Override
	public YcOrder selectYcOrder(YcOrder ycOrder) {
		return ycOrderMapper.selectYcOrder(ycOrder);
	}

	@Override
	public int updateYcOrder(YcOrder ycOrder) {
		return ycOrderMapper.updateYcOrder(ycOrder);
	}
}
