/*
 * Spring service that maps insert, select and update one-to-one onto the mapper; it adds no
 * validation or transformation, so counts and lookup results, including null, are exactly what the
 * mapper returns.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderInhosp;
import cn.lantafen.health.mapper.order.YcOrderInhospMapper;
import cn.lantafen.health.service.order.IYcOrderInhospService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderInhospServiceImpl implements IYcOrderInhospService {
	/**
	 * Set by Spring after construction; without the container the field stays null and every
	 * method throws.
	 */
	@Autowired
	private YcOrderInhospMapper ycOrderInhospMapper;

	@Override
	public int insertYcOrderInhosp(YcOrderInhosp ycOrderInhosp) {
		return ycOrderInhospMapper.insertYcOrderInhosp(ycOrderInhosp);
	}

	@Override
	public YcOrderInhosp selectYcOrderInhosp(YcOrderInhosp ycOrderInhosp) {
		return ycOrderInhospMapper.selectYcOrderInhosp(ycOrderInhosp);
	}

	@Override
	public int updateYcOrderInhosp(YcOrderInhosp ycOrderInhosp) {
		return ycOrderInhospMapper.updateYcOrderInhosp(ycOrderInhosp);
	}
}
