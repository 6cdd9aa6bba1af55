/*
 * Fetches report data from the HIS: nuclear-medicine, PACS and lab report lists and details, plus
 * an inpatient lookup by name and ID number. Most calls use the hdzxy client from the constructor.
 * The two PACS methods look up a client on each request from the hisid parameter.
 * getListReportList turns the caller's JSON into HIS parameters and first resolves a local patient
 * id to that patient's card number.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.common.core.ApplicationContextUtil;
import cn.lantafen.health.common.utils.BaseResultJSON;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.service.user.IYcPatientService;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class HisReportService {

    private IHisCallService hisCallService;

    @Autowired
    private IYcPatientService patientService;

    @Autowired
    public HisReportService(@Qualifier("hdzxyHisCallService") IHisCallService hisCallService) {
        this.hisCallService = hisCallService;
    }

    /**
     * 获取核医学报告
     *
     * @param patId
     * @param month
     */
    public HisResult getNuclReportList(String patId, String month) {
        return hisCallService.getNuclReportList(patId, month);
    }

    /**
     * 获取PACS检查报告列表
     *
     * @return
     */
    public JSONObject getPacsReportList(Map<String, Object> params) {
        IHisCallService hisCallService = (IHisCallService) ApplicationContextUtil.getBean(params.get("hisid")+"HisCallService");
        // The HIS result is wrapped in a success response whatever its own status is.
        return BaseResultJSON.success(hisCallService.getPacsReportList(params));
    }

    public JSONObject getPacsReportDetail(Map<String, Object> params) {
        IHisCallService hisCallService = (IHisCallService) ApplicationContextUtil.getBean(params.get("hisid")+"HisCallService");
        return BaseResultJSON.success(hisCallService.getPacsReportDetail(params));
    }

    public Map<String, Object> getIpPatientInfo(String patName, String idNumber) {
        return hisCallService.getIpPatientInfo(patName, idNumber);
    }


    public List getListReportList(JSONObject params) {
        JSONObject hParams = new JSONObject();
        // A local patient id is resolved to the stored card number; an explicit idcard, checked
        // next, overwrites it.
        if (params.containsKey("patientid")) {
            YcPatient patient = patientService.selectYcPatientById(params.getLong("patientid"));
            hParams.put("idcard", patient.getCardno());
        }
        if (params.containsKey("idcard")) {
            hParams.put("idcard", params.getString("idcard"));
        }
        // Only keys present in the request are forwarded, and absent dates or kinds are simply
        // left out.
        if (params.containsKey("begdate")) {
            hParams.put("begdate", params.getString("begdate"));
        }
        if (params.containsKey("enddate")) {
            hParams.put("enddate", params.getString("enddate"));
        }
        if (params.containsKey("chkkind")) {
            hParams.put("chkkind", params.getString("chkkind"));
        }
        HisResult hisResult = hisCallService.getLisReportList(hParams);
        // No success check is made here; the list data is returned whatever the HIS status.
        return hisResult.getListData();
    }

    public List getListReportInfo(JSONObject params) {
        JSONObject hParams = new JSONObject();
        hParams.put("chkAppId", params.getString("chkAppId"));
        hParams.put("type", params.getString("type"));
        HisResult hisResult = hisCallService.getLisReportDetail(hParams);
        if (hisResult.isSucess()) {
            return hisResult.getListData();
        }
        // A failed HIS call returns null rather than an empty list.
        return null;
    }

}
