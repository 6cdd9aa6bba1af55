/*
 * Spring service that forwards insert, lookup by example and update for registration orders to the
 * mapper one-to-one, adding nothing, so counts and lookup results, including null, pass through as
 * the mapper gives them.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.mapper.order.YcOrderRegistMapper;
import cn.lantafen.health.service.order.IYcOrderRegistService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderRegistServiceImpl implements IYcOrderRegistService {
	/**
	 * Field-injected; the class works only as a Spring bean, because a hand-built instance keeps a
	 * null mapper.
	 */
	@Autowired
	private YcOrderRegistMapper ycOrderRegistMapper;

	@Override
	public int insertYcOrderRegist(YcOrderRegist ycOrderRegist) {
		return ycOrderRegistMapper.insertYcOrderRegist(ycOrderRegist);
	}

	@Override
	public YcOrderRegist selectYcOrderRegist(YcOrderRegist ycOrderRegist) {
		return ycOrderRegistMapper.selectYcOrderRegist(ycOrderRegist);
	}

	@Override
	public int updateYcOrderRegist(YcOrderRegist ycOrderRegist) {
		return ycOrderRegistMapper.updateYcOrderRegist(ycOrderRegist);
	}
}
