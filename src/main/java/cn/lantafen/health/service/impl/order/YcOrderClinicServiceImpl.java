/*
 * Spring service that forwards the insert and the lookup by example to the mapper, adding no
 * logic, so results, including a null lookup result, come straight from the mapper.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderClinic;
import cn.lantafen.health.mapper.order.YcOrderClinicMapper;
import cn.lantafen.health.service.order.IYcOrderClinicService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderClinicServiceImpl implements IYcOrderClinicService {
	/**
	 * Field injection means this class works only when Spring creates it; constructed by hand,
	 * both methods dereference a null mapper.
	 */
	@Autowired
	private YcOrderClinicMapper ycOrderClinicMapper;

	@Override
	public int insertYcOrderClinic(YcOrderClinic ycOrderClinic) {
		return ycOrderClinicMapper.insertYcOrderClinic(ycOrderClinic);
	}

	@Override
	public YcOrderClinic selectYcOrderClinic(YcOrderClinic ycOrderClinic) {
		return ycOrderClinicMapper.selectYcOrderClinic(ycOrderClinic);
	}
}
