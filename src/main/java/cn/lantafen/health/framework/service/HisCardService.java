/*
 * Handles top-ups of a patient's visiting card in stages. preCharge records a local INCARD YcOrder
 * with order, HIS and pay status all at 1, plus a linked YcOrderInhosp whose orderno holds the
 * card number, and returns the new order id. payCharge loads that order, requests an Alipay applet
 * trade for its total and saves a YcOrderSerialpay row under the same out-trade number.
 * confirmCardOrderPay posts the amount to the HIS cardCharge call and marks the order 5 or -5, and
 * chargeList reads the card's charge history from the HIS.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderInhosp;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.common.utils.spring.SecurityUtils;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.framework.service.bank.BankService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.service.order.IYcOrderInhospService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class HisCardService {

    private Logger logger= LoggerFactory.getLogger(HisCardService.class);
    @Autowired
    private IYcOrderService orderService;
    @Autowired
    private IYcOrderSerialpayService orderSerialpayService;
    @Autowired
    private IYcOrderInhospService orderInhospService;
    @Autowired
    private AlipayAppletService alipayAppletService;
    /**
     * The qualifier pins this client to the hdzxy HIS bean, and every HIS call in this class goes
     * through it.
     */
    @Autowired
    @Qualifier("hdzxyHisCallService")
    private IHisCallService hisCallService;
    @Autowired
    private BankService bankService;

    /**
     *预创建充值
     * @return
     */
    public Long preCharge(JSONObject params){
        YcOrder order =  new YcOrder();
        order.setPatientid(params.getLong("patientid"));
        LoginUser loginUser = SecurityUtils.getLoginUser();
        order.setUserid(loginUser.getUser().getUserid());
        order.setOrdertype("INCARD");
        order.setReceiptId(params.getString("memberid"));
        order.setOpenid(loginUser.getUsername());
        // payMoney is read as a float and truncated to int, e.g. 1999.9 becomes 1999;
        // confirmCardOrderPay later divides the total by 100.0, so the value is handled as cents.
        order.setTotalmoney(params.getFloat("payMoney").intValue());
        // The Snowflake id string gives a unique order number without asking the database.
        order.setOrderno(IdUtil.getSnowflake().nextIdStr());
        order.setOrderStatus(1);
        order.setHisStatus(1);
        order.setPayStatus(1);
        // order.getOrderid() is read only after this insert, both for the linked card record and
        // for the return value.
        orderService.insertYcOrder(order);

        YcOrderInhosp orderInhosp = new YcOrderInhosp();
        orderInhosp.setOrderid(order.getOrderid());
        orderInhosp.setOrderno(params.getString("memberid"));    //业务ID 就诊卡号
        orderInhosp.setPatientid(order.getPatientid());
        orderInhosp.setOpenid(order.getOpenid());
        orderInhosp.setTotalmoney(order.getTotalmoney());
        // No HIS order id is assigned in this method; confirmCardOrderPay stores the HIS id on
        // both records after a successful charge.
        orderInhosp.setHisOrderid(order.getHisOrderId());
        orderInhospService.insertYcOrderInhosp(orderInhosp);
        return order.getOrderid();
    }

    /**
     * 充值
     * @return
     */
    public JSONObject payCharge(Long orderid){
        JSONObject result=new JSONObject();
        // The out-trade number is generated once and used for both the Alipay trade request and
        // the payment record, which links the two.
        String outTradeNo = YcOrderSerialpay.getOuttradeno("alipay","card");

        // An order id with no row makes order null, and the next lines throw NullPointerException.
        YcOrder order = orderService.selectYcOrderById(orderid);
        YcOrderSerialpay orderSerialpay=new YcOrderSerialpay();
        orderSerialpay.setOrderid(order.getOrderid());
        orderSerialpay.setPatientid(order.getPatientid());
        orderSerialpay.setMoney(order.getTotalmoney());
        // The payment row starts at status 1, with paytime set to the moment the trade is
        // requested.
        orderSerialpay.setPaystatus(1);
        orderSerialpay.setPaytime(DateUtils.getNowDate());
        orderSerialpay.setOuttradeno(outTradeNo);
        orderSerialpay.setOpenid(order.getOpenid());
        orderSerialpay.setTotalmoney(order.getTotalmoney());
        orderSerialpay.setPaymoney(order.getTotalmoney());
        orderSerialpay.setPaytype("ALIPAY");

        //统一支付
        YcOrderInhosp orderInhosp = new YcOrderInhosp();
        orderInhosp.setOrderid(order.getOrderid());
        orderInhosp=orderInhospService.selectYcOrderInhosp(orderInhosp);
        // The trade is requested before the payment row is inserted, so an exception from Alipay
        // leaves no YcOrderSerialpay record behind.
        JSONObject res = alipayAppletService.appletTradePay("就诊卡充值",outTradeNo,order.getTotalmoney(),order.getOpenid());
        //支付信息
        orderSerialpayService.insertYcOrderSerialpay(orderSerialpay);
        // Every key of the Alipay response is copied into a fresh object that goes back to the
        // caller.
        result.putAll(res);
        return result;
    }

    public List chargeList(String memberid){
        JSONObject hParams=new JSONObject();
        hParams.put("memberId",memberid);
        // The card number is passed to the HIS unchanged under the key memberId.
        HisResult hisResult = hisCallService.chargeList(hParams);
        if(hisResult.isSucess()){
            return hisResult.getListData();
        }
        // A failed HIS call returns null rather than an empty list, so callers have to check for
        // it.
        return null;
    }

    /**
     * 充值
     *
     * @return
     */
    void confirmCardOrderPay(YcOrderInhosp orderInhosp) {
        // A fresh YcOrder holding only the id, the status and, on success, the HIS id is used for
        // the update instead of a loaded copy.
        YcOrder order =  new YcOrder();
        order.setOrderid(orderInhosp.getOrderid());
        //同步his信息
        JSONObject hParams = new JSONObject();
        hParams.put("memberId", orderInhosp.getOrderno());
        // Stored cents become a yuan string for the HIS, e.g. 1999 gives 1999 / 100.0 = 19.99,
        // sent as "19.99".
        hParams.put("cashPay", orderInhosp.getTotalmoney() / 100.0 + "");
        HisResult hisResult = hisCallService.cardCharge(hParams);
        if (hisResult.isSucess()) {
            order.setOrderStatus(5);
            // String concatenation turns the id into text, so an absent id key yields the text
            // "null" rather than an exception.
            String hisOrderid=hisResult.getRetData().get("id")+"";
            orderInhosp.setHisOrderid(hisOrderid);
            order.setHisOrderId(hisOrderid);
            orderInhospService.updateYcOrderInhosp(orderInhosp);
        } else {
            // A failed HIS charge marks the order -5 and leaves the card record unchanged.
            order.setOrderStatus(-5);
        }
        // This runs after both branches, so a normal return always leaves the order at status 5 or
        // -5.
        orderService.updateYcOrder(order);
    }

}
