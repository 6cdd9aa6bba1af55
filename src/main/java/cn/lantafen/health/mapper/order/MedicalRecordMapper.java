/*
 * Declares one persistence call that updates MedicalRecord data keyed by order number.
 */
package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.MedicalRecord;

/**
 * 病案复印Mapper接口
 */
public interface MedicalRecordMapper {
	public int updateByOrderNo(MedicalRecord medicalRecord);
}
