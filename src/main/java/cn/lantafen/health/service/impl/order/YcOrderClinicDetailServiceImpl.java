/*
 * Spring service whose only method hands the detail object to its mapper's insert and returns the
 * mapper's int as it stands.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcOrderClinicDetail;
import cn.lantafen.health.mapper.order.YcOrderClinicDetailMapper;
import cn.lantafen.health.service.order.IYcOrderClinicDetailService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOrderClinicDetailServiceImpl implements IYcOrderClinicDetailService {
	/**
	 * Injected by Spring. Any instance built outside the container keeps this field null, so
	 * insertYcOrderClinicDetail then throws NullPointerException.
	 */
	@Autowired
	private YcOrderClinicDetailMapper ycOrderClinicDetailMapper;

	@Override
	public int insertYcOrderClinicDetail(YcOrderClinicDetail ycOrderClinicDetail) {
		return ycOrderClinicDetailMapper.insertYcOrderClinicDetail(ycOrderClinicDetail);
	}
}
