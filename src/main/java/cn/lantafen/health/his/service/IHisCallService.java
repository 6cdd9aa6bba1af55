/*
 * Contract for calls into the hospital information system. The calls are grouped into patients,
 * appointment and same-day registration, nucleic acid tests, card top-ups, outpatient payment,
 * inpatient care and reports. Most methods return a HisResult with code, message and payload,
 * while the list and map methods hand back only the payload, without the return code.
 */
package cn.lantafen.health.his.service;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.YcOrderRegist;

import java.util.List;
import java.util.Map;

/**
 * 医院HIS接口
 */
public interface IHisCallService {

    // 患者
    HisResult registPatientInfo(YcPatient patient);

    HisResult getPatientInfo(String idcard);

    HisResult updatePatient(Map<String, Object> params);

    HisResult getPsnInfo(Map<String, Object> params);

    // 预约挂号
    List<Map<String, Object>> getDeptList(Map<String, Object> params);

    /**
     * Returns rows even for a single department, taken from the list payload.
     */
    List<Map<String, Object>> getDeptInfo(String deptId);

    List<Map<String, Object>> getDoctorList(Map<String, Object> params);

    /**
     * Doctor details are looked up by both department id and doctor id.
     */
    List<Map<String, Object>> getDoctorInfo(String deptId, String doctorId);

    List<Map<String, Object>> getDoctorRegScheduleListByDept(Map<String, Object> params);

    List<Map<String, Object>> getDoctorRegScheduleListByDr(Map<String, Object> params);

    List<Map<String, Object>> getDoctorRegTimeList(Map<String, Object> params);

    HisResult payPreRegOrder(Map<String, Object> params);

    /**
     * Cancellation of a registration order, like the same-day lock, unlock and add calls, takes
     * the order bean itself rather than a parameter map.
     */
    HisResult cancelPreRegOrder(YcOrderRegist orderRegist);

    List<Map<String, Object>> getRegOrderInfo(Map<String, Object> params);

    HisResult refundPreReg(Map<String, Object> params);

    // 当日挂号
    HisResult lockRegSeqToday(YcOrderRegist orderRegist);

    HisResult unlockRegSeqToday(YcOrderRegist orderRegist);

    HisResult addRegOrder(YcOrderRegist orderRegist);

    // 核酸检测
    Map<String, Object> getNucl(String hisCode);

    /**
     * Unlike getNucl, creation returns a map that the implementation fills with the whole
     * response, return code and message included.
     */
    Map<String, Object> createNucl(Map<String, Object> params);

    // 就诊卡充值
    HisResult cardCharge(Map<String, Object> params);

    HisResult chargeList(Map<String, Object> params);

    // 门诊缴费
    HisResult getWaitClinicList(Map<String, Object> params);

    HisResult getWaitClinicDetail(Map<String, Object> params);

    HisResult getPayClinicInfo(Map<String, Object> params);

    HisResult getPayClinicDetail(Map<String, Object> params);

    HisResult lockClinicOrder(Map<String, Object> params);

    HisResult payClinicOrder(Map<String, Object> params);

    // 住院
    HisResult getInPatientInfo(Map<String, Object> params);

    HisResult getIpDayExpenseList(Map<String, Object> params);

    HisResult getIpDayExpenseItemTotal(Map<String, Object> params);

    HisResult getIpChgInfo002(Map<String, Object> params);

    HisResult getIpDepositDetail001(Map<String, Object> params);

    HisResult payIpDeposit(Map<String, Object> params);

    // 报告
    HisResult getNuclReportList(String patId, String month);

    /**
     * The Pacs list and detail return only the payload, while the Lis pair below returns a full
     * HisResult.
     */
    List<Map<String, Object>> getPacsReportList(Map<String, Object> params);

    Map<String, Object> getPacsReportDetail(Map<String, Object> params);

    HisResult getLisReportList(Map<String, Object> params);

    HisResult getLisReportDetail(Map<String, Object> params);

    /**
     * Takes a patient name and an id number and returns only the single-object payload.
     */
    Map<String, Object> getIpPatientInfo(String patName, String idNumber);
}
