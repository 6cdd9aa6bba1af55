/*
 * Serves outpatient bills: it asks the HIS for unpaid and paid bills and their items and wraps
 * each answer in a BaseResultJSON success or error. prepayClinicOrder is the main write path. It
 * finds the unpaid bill whose visitId matches the request, inserts a CLINIC YcOrder, then a
 * YcOrderClinic tied to that order, then one YcOrderClinicDetail for each item the HIS lists for
 * the visit. lockClinicOrder and payClinicOrder forward to the HIS lock and pay calls, and
 * lockClinicOrder also writes a local order whose status follows the HIS outcome.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderClinic;
import cn.lantafen.health.bean.order.YcOrderClinicDetail;
import cn.lantafen.health.common.utils.BaseResultJSON;
import cn.lantafen.health.common.utils.Convert;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.service.order.IYcOrderClinicDetailService;
import cn.lantafen.health.service.order.IYcOrderClinicService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class HisClinicHealthService {
    private IHisCallService hisCallService;

    @Autowired
    private IYcOrderService orderService;
    @Autowired private IYcOrderClinicService orderClinicService;
    @Autowired private IYcOrderClinicDetailService orderClinicDetailService;
    @Autowired private IYcPatientService patientService;

    /**
     * Constructor injection pins the HIS client to the hdzxy bean, while the order and patient
     * services are field-injected after construction.
     */
    @Autowired
    public HisClinicHealthService(@Qualifier("hdzxyHisCallService") IHisCallService hisCallService){
        this.hisCallService=hisCallService;
    }

    /**
     * 获取待缴费信息 列表
     * @param params
     * @return
     */
    public JSONObject getWaitClinicList(Map<String, Object> params) {
        // The request params reach the HIS unchanged, and on success the list form of the result
        // is returned.
        HisResult hisResult = hisCallService.getWaitClinicList(params);
        if(hisResult.isSucess()) {
            return BaseResultJSON.success(hisResult.getListData());
        }else{
            // Every failure, a HIS error included, is reported with the same no-items message
            // rather than the HIS's own text; the other query methods do the same.
            return BaseResultJSON.error("未查到缴费项");
        }
    }

    /**
     * 获取待缴费信息 详情
     * @param params
     * @return
     */
    public JSONObject getWaitClinicDetailList(Map<String, Object> params) {
        HisResult hisResult = hisCallService.getWaitClinicDetail(params);
        if(hisResult.isSucess()) {
            // The detail query returns getRetData, the single-object form, while the unpaid list
            // returns getListData.
            return BaseResultJSON.success(hisResult.getRetData());
        }else{
            return BaseResultJSON.error("未查到缴费项");
        }
    }

    /**
     * 获取已缴费信息 列表
     * @param params
     * @return
     */
    public JSONObject getPayClinicInfo(Map<String, Object> params) {
        HisResult hisResult = hisCallService.getPayClinicInfo(params);
        if(hisResult.isSucess()){
            return BaseResultJSON.success(hisResult.getRetData());
        }else{
            return BaseResultJSON.error("未查到缴费项");
        }
    }

    /**
     * 获取已缴费信息 清单
     * @param params
     * @return
     */
    public JSONObject getPayClinicDetail(Map<String, Object> params) {
        HisResult hisResult = hisCallService.getPayClinicDetail(params);
        if(hisResult.isSucess()){
            return BaseResultJSON.success(hisResult.getListData());
        }else{
            return BaseResultJSON.error("未查到缴费项");
        }
    }

    /**
     * 锁定
     * @param params
     * @return
     */
    public JSONObject lockClinicOrder(Map<String, Object> params) {
        YcOrderClinic orderClinic=new YcOrderClinic();
        YcOrderClinicDetail orderClinicDetail=new YcOrderClinicDetail();
        // The local CLINIC order is inserted at status 1 before the HIS lock call, so a row exists
        // even when the lock fails.
        YcOrder order=new YcOrder();
        order.setOpenid("");
        order.setOrderno("");
        order.setPatientid(1L); //患者
        order.setOrderStatus(1);
        order.setOrdertype("CLINIC");
        orderService.insertYcOrder(order);

        orderClinic.setOrderid(order.getOrderid());
        orderClinic.setOrderno(order.getOrderno());
        orderClinic.setDeptname("");
        orderClinic.setDeptno("");
        orderClinic.setDoctorno("");
        orderClinic.setDoctorname("");
        orderClinic.setTotalmoney(0L);

        orderClinicDetail.setClinicOrderid(0L);
        orderClinicDetail.setDetailamount("");
        orderClinicDetail.setDetailcount("");
        orderClinicDetail.setDetailfee("");
        orderClinicDetail.setDetailid("");
        orderClinicDetail.setDetailname("");
        orderClinicDetail.setDetailprice("");
        orderClinicDetail.setDetailspec("");
        orderClinicDetail.setDetailtypeid("");
        orderClinicDetail.setDetailunit("");
        orderClinicDetail.setOrderid(order.getOrderid());



        JSONObject result;

        // The HIS lock gets the caller's params as they are, not the fields of the local order.
        HisResult hisResult = hisCallService.lockClinicOrder(params);
        // Status 3 marks a successful lock and status 2 a failed one, and the order is updated in
        // both cases.
        if(hisResult.isSucess()){
            order.setOrderStatus(3);
            result=BaseResultJSON.success(hisResult.getRetData());
        }else{
            order.setOrderStatus(2);
            result=BaseResultJSON.error("未查到缴费项");
        }
        orderService.updateYcOrder(order);
        return result;
    }

    /**
     * 缴费
     * @param params
     * @return
     */
    public JSONObject payClinicOrder(Map<String, Object> params) {
        HisResult hisResult = hisCallService.payClinicOrder(params);
        if(hisResult.isSucess()){
            return BaseResultJSON.success(hisResult.getRetData());
        }else{
            // Unlike the query methods, a failure here passes back the HIS's own return message.
            return BaseResultJSON.error(hisResult.getReturnMsg());
        }
    }

    /**
     * 预支付
     */
    public JSONObject prepayClinicOrder(Map<String,Object> params){
        //通过his订单号，获取his订单

        HisResult orderResult = hisCallService.getWaitClinicList(params);
        Map<String, Object> orderMap=null;
        if(orderResult.isSucess()) {
            List<Map<String, Object>> list=orderResult.getListData();
            // Every unpaid bill is scanned and the last one whose visitId matches the request
            // wins.
            for (int i=0;i<list.size();i++) {
                Map<String, Object> map=list.get(i);
                // equals is called on the HIS value, so a bill without a visitId throws
                // NullPointerException.
                if(map.get("visitId").equals(params.get("visitId"))){
                    orderMap=map;
                }
            }
            // No matching bill gives the not-found error, while a failed HIS list call falls
            // through to the final error.
            if(orderMap!=null) {
                YcOrder order = new YcOrder();
                order.setOpenid(Convert.toStr(params.get("openid"), ""));
                order.setOrderno(IdUtil.getSnowflake().nextIdStr());
                // patId goes through its string form, so a number or a string both work; a value
                // that doesn't parse as a long throws NumberFormatException.
                order.setPatientid(Long.parseLong(params.get("patId")+""));
                order.setOrderStatus(1);
                order.setOrdertype("CLINIC");
                order.setCreatetime(new Date());
                //设置订单金额（分）
                order.setTotalmoney(Integer.parseInt((String) orderMap.get("payAmount")));
                // The insert comes before the clinic record is built, because that record copies
                // the order id this insert produces.
                orderService.insertYcOrder(order);

                YcOrderClinic orderClinic = new YcOrderClinic();
                orderClinic.setOrderid(order.getOrderid());
                orderClinic.setOrderno(order.getOrderno());
                orderClinic.setDeptname(orderMap.get("deptName")+"");
                orderClinic.setDeptno((String) orderMap.get("deptId"));
                orderClinic.setPatientid(order.getPatientid());
                orderClinic.setOpenid(order.getOpenid());
                orderClinic.setHisPatientid("");
                orderClinic.setDoctorno(orderMap.get("doctorId")+"");
                orderClinic.setHisOrderid("");
                orderClinic.setDoctorname(orderMap.get("doctorName")+"");
                // The same amount is parsed again as a long, this time through concatenation, so
                // any value type is accepted here.
                orderClinic.setTotalmoney(Long.parseLong(orderMap.get("payAmount")+""));
                orderClinic.setVisitid(orderMap.get("visitId")+"");
                orderClinic.setCreatetime(new Date());
                orderClinic.setUpdatetime(new Date());
                orderClinicService.insertYcOrderClinic(orderClinic);



                // 查询缴费清单
                params.put("visitid",orderMap.get("visitId")+"");
                // The put just above writes lowercase visitid into the caller's own map before the
                // item query, so the caller sees that change afterwards.
                HisResult clinicResult = hisCallService.getWaitClinicDetail(params);
                if(clinicResult.isSucess()){
                    List<Map<String,Object>> detailMap=clinicResult.getListData();
                    // Each item becomes one detail row linked to the order and to the clinic
                    // record's id read after its insert; an empty item list still returns success
                    // with no rows.
                    for (Map<String,Object> clinicMap:detailMap) {
                        YcOrderClinicDetail detail = new YcOrderClinicDetail();
                        //订单ID
                        detail.setOrderid(order.getOrderid());
                        //门诊订单ID
                        detail.setClinicOrderid(orderClinic.getClinicOrderid());
                        //缴费项目费用
                        detail.setDetailfee(clinicMap.get("detailFee")+"");
                        //项目（物品）编码
                        detail.setDetailid(clinicMap.get("detailId")+"");
                        //项目（物品）名称
                        detail.setDetailname(clinicMap.get("detailName")+"");
                        /**项目（物品）数量 */
                        detail.setDetailcount(clinicMap.get("detailCount")+"");
                        /**项目（物品）单位 */
                        detail.setDetailunit(clinicMap.get("detailUnit")+"");
                        /**项目（物品）总金额 */
                        detail.setDetailamount(clinicMap.get("detailAmount")+"");
                        /**项目(物品)分类 ID */
                        detail.setDetailtypeid(clinicMap.get("detailTypeId")+"");
                        orderClinicDetailService.insertYcOrderClinicDetail(detail);
                    }
                    // Success returns the clinic record, not the detail rows.
                    return BaseResultJSON.success(orderClinic);
                }
            } else {
                return BaseResultJSON.error("缴费信息不存在！");
            }
        }
        // Reached when the HIS list call fails, or when the item query fails after the order and
        // clinic rows were already written, which leaves those rows without details.
        return BaseResultJSON.error("");
    }
}
