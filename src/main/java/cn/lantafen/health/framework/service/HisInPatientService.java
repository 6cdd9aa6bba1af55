/*
 * Serves inpatient queries and deposit payments against the HIS. Patient info and deposit history
 * use the hdzxy client from the constructor. The daily expense, item and total queries pick a
 * client on each call by looking up the bean named by the request's hisid plus "HisCallService".
 * payInPatientCharge records a local INHOSP order with a linked YcOrderInhosp and returns the
 * order number, and pay forwards a deposit payment to the HIS.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderInhosp;
import cn.lantafen.health.common.core.ApplicationContextUtil;
import cn.lantafen.health.common.utils.BaseResultJSON;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.service.order.IYcOrderInhospService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.user.IYcInhospPatientService;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class HisInPatientService{

    private IHisCallService hisCallService;

    @Autowired
    public HisInPatientService(@Qualifier("hdzxyHisCallService")IHisCallService hisCallService){
        this.hisCallService=hisCallService;
    }

    @Autowired
    private IYcInhospPatientService inHospPatientService;
    @Autowired
    private IYcOrderService orderService;
    @Autowired
    private IYcOrderSerialpayService orderSerialpayService;
    @Autowired
    private IYcOrderInhospService orderInhospService;


    public JSONObject getInPatientInfo(Map<String, Object> params) {
        HisResult result = hisCallService.getInPatientInfo(params);
        if(result.isSucess()) {
            Map<String, Object> retData = result.getRetData();
            // The birthday keeps only its first ten characters, so a value like yyyy-MM-dd
            // HH:mm:ss becomes yyyy-MM-dd; a missing or shorter value throws. The ID card number
            // is then removed before the data is returned.
            retData.put("birthday",((String)retData.get("birthday")).substring(0,10));
            retData.remove("patIdCard");
            return BaseResultJSON.success(retData);
        }
        return BaseResultJSON.error(result.getReturnMsg());
    }

    public JSONObject getInPatientDayInfo(Map<String, Object> params){
        // The bean name is built from the request, e.g. hisid "hdzxy" gives "hdzxyHisCallService";
        // this local variable hides the injected field for the rest of the method.
        IHisCallService hisCallService=(IHisCallService) ApplicationContextUtil.getBean(params.get("hisid")+"HisCallService");
        HisResult result=hisCallService.getIpDayExpenseList(params);
        if(result.isSucess()){
            return BaseResultJSON.success(result.getRetData());
        }else{
            // A failure returns a plain error without the HIS message, unlike getInPatientInfo.
            return BaseResultJSON.error();
        }
    }


    public JSONObject getInPatientDayItem(Map<String, Object> params) {
        IHisCallService hisCallService=(IHisCallService) ApplicationContextUtil.getBean(params.get("hisid")+"HisCallService");
        HisResult result=hisCallService.getIpDayExpenseItemTotal(params);
        if(result.isSucess()){
            return BaseResultJSON.success(result.getListData());
        }else{
            return BaseResultJSON.error();
        }
    }

    public JSONObject getInPatientExpenseTotal(Map<String, Object> params) {
        IHisCallService hisCallService=(IHisCallService) ApplicationContextUtil.getBean(params.get("hisid")+"HisCallService");
        HisResult result=hisCallService.getIpChgInfo002(params);
        if(result.isSucess()){
            return BaseResultJSON.success(result.getListData());
        }else{
            return BaseResultJSON.error();
        }
    }

    public JSONObject getInPatientChargeList(Map<String, Object> params) {
        // Uses the injected hdzxy client rather than a lookup by hisid.
        HisResult result = hisCallService.getIpDepositDetail001(params);
        if(result.isSucess()) {
            return BaseResultJSON.success(result.getListData());
        }
        return BaseResultJSON.error(result.getReturnMsg());
    }

    public String payInPatientCharge(Map<String, Object> params) {
        YcOrder order = new YcOrder();
        order.setOrderno(IdUtil.getSnowflake().nextIdStr());
        //支付宝开放ID
        order.setOpenid((String) params.get("openid"));
        // patId goes through its string form, so numeric and string input both parse.
        order.setPatientid(Long.parseLong(params.get("patId")+""));
        // The HIS visit id is kept as the order's HIS order id and is copied to the inpatient
        // record below.
        order.setHisOrderId((String) params.get("visitId"));
        order.setOrderStatus(1);
        order.setOrdertype("INHOSP");
        // payMoney has to be an Integer in the map already; a String or Long value throws
        // ClassCastException, here and again for the inpatient record.
        order.setTotalmoney((Integer) params.get("payMoney"));
        order.setCreatetime(new Date());
        // The insert comes before the linked record, because that record takes its orderid from
        // this order.
        orderService.insertYcOrder(order);

        //住院信息表
        YcOrderInhosp orderInhosp = new YcOrderInhosp();
        //订单ID
        orderInhosp.setOrderid(order.getOrderid());
        //流水号,业务ID 体检号，就诊卡卡号
        orderInhosp.setOrderno(order.getOrderno());
        //患者ID
        orderInhosp.setPatientid(order.getPatientid());
        //支付宝用户开放ID
        orderInhosp.setOpenid(order.getOpenid());
        //总金额
        orderInhosp.setTotalmoney((Integer) params.get("payMoney"));
        orderInhosp.setCreatetime(new Date());
        orderInhosp.setUpdatetime(new Date());
        orderInhosp.setHisOrderid(order.getHisOrderId());
        orderInhospService.insertYcOrderInhosp(orderInhosp);

        // Returns the generated order number, not the database id that HisCardService.preCharge
        // returns.
        return order.getOrderno();
    }

    public HisResult pay(Map<String, Object> params) {
        // The payment goes straight to the HIS, and no local order status is updated here.
        return hisCallService.payIpDeposit(params);
    }

}
