/*
 * Service contract with one call: update a MedicalRecord by its order number, returning an int.
 */
package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.MedicalRecord;

/**
 * 病案复印Service接口
 */
public interface IMedicalRecordService 
{
    public int updateByOrderNo(MedicalRecord medicalRecord);
}
