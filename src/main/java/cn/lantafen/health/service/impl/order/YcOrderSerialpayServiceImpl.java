/*
 * Spring service that forwards each of its four calls unchanged to the mapper method of the same
 * name. The two updates differ only in which mapper statement runs, and the lookup passes back
 * whatever the mapper returns, including null, so any checking happens in the mapper or in the
 * callers.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.mapper.order.YcOrderSerialpayMapper;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderSerialpayServiceImpl implements IYcOrderSerialpayService {
	/**
	 * Field-injected by Spring; outside the container this stays null and all four methods fail on
	 * first use.
	 */
	@Autowired
	private YcOrderSerialpayMapper ycOrderSerialpayMapper;

	@Override
	public int insertYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay) {
		return ycOrderSerialpayMapper.insertYcOrderSerialpay(ycOrderSerialpay);
	}

	@Override
	public YcOrderSerialpay selectYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay) {
		return ycOrderSerialpayMapper.selectYcOrderSerialpay(ycOrderSerialpay);
	}

	@Override
	public int updateYcOrderSerialpay(YcOrderSerialpay ycOrderSerialpay) {
		return ycOrderSerialpayMapper.updateYcOrderSerialpay(ycOrderSerialpay);
	}

	/**
	 * Chooses the mapper's update keyed by out trade number rather than the general update above;
	 * the count returned is the mapper's.
	 */
	@Override
	public int updateYcOrderSerialpayByOuttradeno(YcOrderSerialpay ycOrderSerialpay) {
		return ycOrderSerialpayMapper.updateYcOrderSerialpayByOuttradeno(ycOrderSerialpay);
	}
}
