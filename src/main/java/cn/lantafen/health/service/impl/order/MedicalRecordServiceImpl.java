/*
 * Spring service that passes the order-number update straight to its mapper with no checks of its
 * own, so the caller gets the mapper's int unchanged.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.MedicalRecord;
import cn.lantafen.health.mapper.order.MedicalRecordMapper;
import cn.lantafen.health.service.order.IMedicalRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MedicalRecordServiceImpl implements IMedicalRecordService {
	/**
	 * Field-injected. An instance made with new instead of taken from the Spring context has a
	 * null mapper and fails on its first call.
	 */
	@Autowired
	private MedicalRecordMapper medicalRecordMapper;

	@Override
	public int updateByOrderNo(MedicalRecord medicalRecord) {
		return medicalRecordMapper.updateByOrderNo(medicalRecord);
	}
}
