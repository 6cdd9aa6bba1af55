/*
 * Implements the HIS contract over HTTP. Every method posts its arguments as JSON to the
 * configured base URL plus a path equal to the method name, then parses the reply. Methods
 * returning HisResult map the whole reply by field name, the list and map methods unwrap listData
 * or retData, and createNucl returns the parsed reply unchanged. Beans and maps are serialized as
 * they are, while string arguments are packed into a JSON object by args, with the parameter names
 * as keys.
 */
package cn.lantafen.health.his.service.hdzxy;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.common.utils.HttpUtils;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * HIS接口: 参数以JSON POST到 {his.url}/{方法名}, 应答 {returnCode, returnMsg, retData, listData}
 */
@Service("hdzxyHisCallService")
public class HisCallService implements IHisCallService {

    /**
     * The request path is this value, a slash and the method name, so a base ending in /his with
     * getDeptList gives /his/getDeptList.
     */
    @Value("${his.url}")
    private String url;

    private JSONObject call(String method, Object params) {
        // Error-status bodies are parsed too, because HttpUtils returns them. Transport failures
        // propagate as UncheckedIOException.
        return JSON.parseObject(HttpUtils.sendJSONPost(url + "/" + method, JSON.toJSONString(params)));
    }

    private HisResult post(String method, Object params) {
        // The keys returnCode, returnMsg, retData and listData fill the same-named fields, and
        // other keys are not kept.
        return call(method, params).toJavaObject(HisResult.class);
    }

    /** 字符串参数: 名称, 值, 名称, 值 ... */
    private static JSONObject args(String... nameValues) {
        JSONObject json = new JSONObject();
        // Reads the arguments in name and value pairs, so args("deptId","12","doctorId","7") gives
        // {deptId:"12",doctorId:"7"}. It needs an even count, because an odd count makes the last
        // name's value index run past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValues.length; i += 2) {
            json.put(nameValues[i], nameValues[i + 1]);
        }
        return json;
    }

    /**
     * The patient bean is serialized by its properties as the request body.
     */
    @Override
    public HisResult registPatientInfo(YcPatient patient) { return post("registPatientInfo", patient); }

    /**
     * The single string is sent as {idcard: value}.
     */
    @Override
    public HisResult getPatientInfo(String idcard) { return post("getPatientInfo", args("idcard", idcard)); }

    @Override
    public HisResult updatePatient(Map<String, Object> params) { return post("updatePatient", params); }

    @Override
    public HisResult getPsnInfo(Map<String, Object> params) { return post("getPsnInfo", params); }

    /**
     * Only listData is returned, so the return code is not seen here and the list is null when the
     * reply has no listData.
     */
    @Override
    public List<Map<String, Object>> getDeptList(Map<String, Object> params) { return post("getDeptList", params).getListData(); }

    @Override
    public List<Map<String, Object>> getDeptInfo(String deptId) { return post("getDeptInfo", args("deptId", deptId)).getListData(); }

    @Override
    public List<Map<String, Object>> getDoctorList(Map<String, Object> params) { return post("getDoctorList", params).getListData(); }

    @Override
    public List<Map<String, Object>> getDoctorInfo(String deptId, String doctorId) {
        return post("getDoctorInfo", args("deptId", deptId, "doctorId", doctorId)).getListData();
    }

    @Override
    public List<Map<String, Object>> getDoctorRegScheduleListByDept(Map<String, Object> params) {
        return post("getDoctorRegScheduleListByDept", params).getListData();
    }

    @Override
    public List<Map<String, Object>> getDoctorRegScheduleListByDr(Map<String, Object> params) {
        return post("getDoctorRegScheduleListByDr", params).getListData();
    }

    @Override
    public List<Map<String, Object>> getDoctorRegTimeList(Map<String, Object> params) { return post("getDoctorRegTimeList", params).getListData(); }

    @Override
    public HisResult payPreRegOrder(Map<String, Object> params) { return post("payPreRegOrder", params); }

    /**
     * Cancellation posts the order bean itself, as do the same-day lock, unlock and add calls.
     */
    @Override
    public HisResult cancelPreRegOrder(YcOrderRegist orderRegist) { return post("cancelPreRegOrder", orderRegist); }

    @Override
    public List<Map<String, Object>> getRegOrderInfo(Map<String, Object> params) { return post("getRegOrderInfo", params).getListData(); }

    @Override
    public HisResult refundPreReg(Map<String, Object> params) { return post("refundPreReg", params); }

    @Override
    public HisResult lockRegSeqToday(YcOrderRegist orderRegist) { return post("lockRegSeqToday", orderRegist); }

    @Override
    public HisResult unlockRegSeqToday(YcOrderRegist orderRegist) { return post("unlockRegSeqToday", orderRegist); }

    @Override
    public HisResult addRegOrder(YcOrderRegist orderRegist) { return post("addRegOrder", orderRegist); }

    /**
     * Returns only retData, which is null when the reply has none.
     */
    @Override
    public Map<String, Object> getNucl(String hisCode) { return post("getNucl", args("hisCode", hisCode)).getRetData(); }

    /**
     * Uses call rather than post, so the caller receives the full parsed reply as a map, including
     * returnCode and returnMsg.
     */
    @Override
    public Map<String, Object> createNucl(Map<String, Object> params) { return call("createNucl", params); }

    @Override
    public HisResult cardCharge(Map<String, Object> params) { return post("cardCharge", params); }

    @Override
    public HisResult chargeList(Map<String, Object> params) { return post("chargeList", params); }

    @Override
    public HisResult getWaitClinicList(Map<String, Object> params) { return post("getWaitClinicList", params); }

    @Override
    public HisResult getWaitClinicDetail(Map<String, Object> params) { return post("getWaitClinicDetail", params); }

    @Override
    public HisResult getPayClinicInfo(Map<String, Object> params) { return post("getPayClinicInfo", params); }

    @Override
    public HisResult getPayClinicDetail(Map<String, Object> params) { return post("getPayClinicDetail", params); }

    @Override
    public HisResult lockClinicOrder(Map<String, Object> params) { return post("lockClinicOrder", params); }

    @Override
    public HisResult payClinicOrder(Map<String, Object> params) { return post("payClinicOrder", params); }

    @Override
    public HisResult getInPatientInfo(Map<String, Object> params) { return post("getInPatientInfo", params); }

    @Override
    public HisResult getIpDayExpenseList(Map<String, Object> params) { return post("getIpDayExpenseList", params); }

    @Override
    public HisResult getIpDayExpenseItemTotal(Map<String, Object> params) { return post("getIpDayExpenseItemTotal", params); }

    @Override
    public HisResult getIpChgInfo002(Map<String, Object> params) { return post("getIpChgInfo002", params); }

    @Override
    public HisResult getIpDepositDetail001(Map<String, Object> params) { return post("getIpDepositDetail001", params); }

    @Override
    public HisResult payIpDeposit(Map<String, Object> params) { return post("payIpDeposit", params); }

    /**
     * Both strings are sent as the patId and month fields, and the full HisResult is returned.
     */
    @Override
    public HisResult getNuclReportList(String patId, String month) { return post("getNuclReportList", args("patId", patId, "month", month)); }

    @Override
    public List<Map<String, Object>> getPacsReportList(Map<String, Object> params) { return post("getPacsReportList", params).getListData(); }

    /**
     * The detail is the retData object, while the list above comes from the listData rows.
     */
    @Override
    public Map<String, Object> getPacsReportDetail(Map<String, Object> params) { return post("getPacsReportDetail", params).getRetData(); }

    @Override
    public HisResult getLisReportList(Map<String, Object> params) { return post("getLisReportList", params); }

    @Override
    public HisResult getLisReportDetail(Map<String, Object> params) { return post("getLisReportDetail", params); }

    /**
     * The name and id number are sent as patName and idNumber, and only retData is returned.
     */
    @Override
    public Map<String, Object> getIpPatientInfo(String patName, String idNumber) {
        return post("getIpPatientInfo", args("patName", patName, "idNumber", idNumber)).getRetData();
    }
}
