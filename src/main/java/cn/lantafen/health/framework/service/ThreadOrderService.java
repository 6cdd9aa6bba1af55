/*
 * Polls payment channels on background threads and, once a payment is confirmed, reports it to the
 * hospital information system and updates the local order tables. The two Alipay pollers call
 * appletTradeQuery every five seconds for at most 120 rounds. On TRADE_SUCCESS they save the paid
 * amount on the serial-pay row and then hand off to confirmCardOrderPay or confirmPreRegOrderPay.
 * The bank poller only records success or failure on the serial-pay row. The confirm methods call
 * HisCallService, then write the HIS order id and status codes back through the order services.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderInhosp;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.framework.service.bank.BankService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.hdzxy.HisCallService;
import cn.lantafen.health.service.order.IYcOrderInhospService;
import cn.lantafen.health.service.order.IYcOrderRegistService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.user.IYcPatientService;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class ThreadOrderService {


    /**
     * Not static; under Spring's default singleton scope there is one bean, so there is one
     * logger.
     */
    Logger logger= LoggerFactory.getLogger(ThreadOrderService.class);

    @Autowired
    private AlipayAppletService alipayAppletService;

    @Autowired
    private IYcOrderSerialpayService orderSerialpayService;

    @Autowired
    HisCallService hisCallService;

    @Autowired
    IYcOrderInhospService orderInhospService;

    @Autowired
    IYcOrderService orderService;

    @Autowired
    IYcOrderRegistService orderRegistService;

    @Autowired IYcPatientService patientService;

    @Autowired
    BankService bankService;

    /**
     * 支付宝充值查询.最长10分钟
     * @param orderSerialPay
     */
    @Async
    public void checkAliPay(YcOrderInhosp orderInhosp,YcOrderSerialpay orderSerialPay){
        logger.info("====支付查询== orderid: "+orderInhosp.getOrderid());
        // 120 rounds with a 5000 ms sleep after each unpaid answer gives 600 seconds of sleeping
        // at most, plus the time each query takes.
        int i=0;
        while (i<120){
            JSONObject result = alipayAppletService.appletTradeQuery(orderSerialPay.getOuttradeno());
            logger.info("===========支付结果=====================");
            logger.info(result.toJSONString());
            // Any other status, including a missing tradeStatus key (getString gives null, and the
            // constant-first equals accepts that), counts as unpaid, so the loop keeps polling
            // until the round limit.
            if (!"TRADE_SUCCESS".equals(result.getString("tradeStatus"))){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {

                // Pay status 3 marks the serial-pay row as paid; the bank poller uses 2 for a
                // failed payment.
                orderSerialPay.setPaystatus(3);
                orderSerialPay.setPaytime(DateUtils.getNowDate());
                orderSerialPay.setTransactionid(result.getString("tradeno"));
                // The float is scaled by 100 to the integer unit that the confirm methods divide
                // back by 100f: "12.34" gives 12.34f, then BigDecimal 12.34, times 100 is 1234.00,
                // and intValue truncates it to 1234.
                BigDecimal money = new BigDecimal(result.getFloat("totalAmount").toString());
                money=money.multiply(new BigDecimal(100));
                orderSerialPay.setMoney(money.intValue());
                // Saved before the HIS call, so the payment record is stored even when
                // confirmCardOrderPay fails or throws.
                orderSerialpayService.updateYcOrderSerialpay(orderSerialPay);
                confirmCardOrderPay(orderInhosp);

                // Stops after the first success, so each poll triggers at most one HIS
                // confirmation.
                break;
            }
            i++;
        }
    }


    /**
     * 支付宝挂号支付查询.最长10分钟
     * @param orderSerialPay
     */
    @Async
    void checkAliPay(YcOrderRegist orderRegist,YcOrderSerialpay orderSerialPay){
        // Same schedule and amount handling as the in-hospital overload; only the hand-off
        // differs.
        logger.info("====支付查询== orderid: "+orderRegist.getOrderid());
        int i=0;
        while (i<120){
            logger.info("===========支付结果==开始===================");
            JSONObject result = alipayAppletService.appletTradeQuery(orderSerialPay.getOuttradeno());
            logger.info(result.toJSONString());
            logger.info("===========支付结果===结束==================");

            if (!"TRADE_SUCCESS".equals(result.getString("tradeStatus"))){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                orderSerialPay.setPaystatus(3);
                orderSerialPay.setPaytime(DateUtils.getNowDate());
                orderSerialPay.setTransactionid(result.getString("tradeno"));
                BigDecimal money = new BigDecimal(result.getFloat("totalAmount").toString());
                money=money.multiply(new BigDecimal(100));
                orderSerialPay.setMoney(money.intValue());
                orderSerialpayService.updateYcOrderSerialpay(orderSerialPay);
                // confirmPreRegOrderPay reads the total from orderRegist.getYcOrder(), so that
                // order must be attached to the registration before polling starts.
                confirmPreRegOrderPay(orderRegist);

                break;
            }
            i++;
        }
    }

    @Async
    void checkBankPay(YcOrderRegist orderRegist,YcOrderSerialpay orderSerialPay){
        // Queries the bank instead of Alipay. It settles the serial-pay row itself with no HIS
        // call, and a failure answer also ends the loop.
        logger.info("====支付查询== orderid: "+orderRegist.getOrderid());
        int i=0;
        while (i<120){
            logger.info("===========支付结果==开始===================");
            JSONObject result = bankService.queryPay(orderSerialPay.getOuttradeno());
            logger.info(result.toJSONString());
            logger.info("===========支付结果===结束==================");

            // Any pay_status other than "0" or "-1", including a missing key, is treated as
            // pending and waits five seconds.
            if ("0".equals(result.getString("pay_status"))){//=0 成功   =-1 失败
                orderSerialPay.setPaystatus(3);
                orderSerialPay.setPaytime(DateUtils.getNowDate());
                // The bank's order id goes into prepayid, whereas the Alipay pollers store the
                // trade number in transactionid.
                orderSerialPay.setPrepayid(result.getString("order_id"));//银行订单号
                // The amount comes from totalmoney rather than the bank reply, so the amount
                // requested is what gets recorded.
                orderSerialPay.setMoney(orderSerialPay.getTotalmoney());
                orderSerialpayService.updateYcOrderSerialpay(orderSerialPay);

                break;
            }else if("-1".equals(result.getString("pay_status"))){//失败
                // A failed payment gets status 2 and a pay time, and the loop stops, so the
                // payment is not queried again.
                orderSerialPay.setPaystatus(2);
                orderSerialPay.setPaytime(DateUtils.getNowDate());
                orderSerialpayService.updateYcOrderSerialpay(orderSerialPay);
                break;
            }
            else {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            i++;
        }
    }


    public void confirmCardOrderPay(YcOrderInhosp orderInhosp){
        YcOrder order=new YcOrder();
        order.setOrderid(orderInhosp.getOrderid());

        // Builds a fresh YcOrder that holds only the order id and the fields set below, so
        // updateYcOrder receives nothing else from the order.
        JSONObject hParams=new JSONObject();
        hParams.put("memberId",orderInhosp.getOrderno());
        // totalmoney is divided by 100f: 1234 becomes 12.34f and then the string "12.34".
        hParams.put("cashPay",(orderInhosp.getTotalmoney()/100f)+"");

        HisResult hisResult=hisCallService.cardCharge(hParams);
        // Pay status 3 is set whatever HIS answers, because payment is already confirmed; only the
        // order and HIS statuses depend on the result.
        order.setPayStatus(3);
        if (hisResult.isSucess()){
            order.setOrderStatus(5);
            order.setHisStatus(3);
            // Concatenating with "" turns a missing orderid into the text "null" instead of
            // throwing.
            String hisOrderid=hisResult.getRetData().get("orderid")+"";
            orderInhosp.setHisOrderid(hisOrderid);
            order.setHisOrderId(hisOrderid);
            // The in-hospital row is written only on success, since only then does it gain a HIS
            // order id.
            orderInhospService.updateYcOrderInhosp(orderInhosp);
        }else {
            order.setOrderStatus(-5);
            order.setHisStatus(2);
        }
        orderService.updateYcOrder(order);

    }


    public void confirmCardOrderPay(YcOrder order){
        // Re-reads the in-hospital row by order id and then follows the same charge and status
        // writes as the other overload, this time on the caller's own order object.
        Integer hisStatus = order.getHisStatus();
        // HIS statuses 2 and 3 are the failure and success values written below, so an order
        // already sent to HIS is skipped rather than charged again. Unboxing requires hisStatus to
        // be non-null.
        if (hisStatus>1){
            return;
        }
        YcOrderInhosp inhosp=new YcOrderInhosp();
        inhosp.setOrderid(order.getOrderid());
        YcOrderInhosp orderInhosp = orderInhospService.selectYcOrderInhosp(inhosp);
        order.setOrderid(orderInhosp.getOrderid());
        JSONObject hParams=new JSONObject();
        hParams.put("memberId",orderInhosp.getOrderno());
        hParams.put("cashPay",(orderInhosp.getTotalmoney()/100f)+"");

        HisResult hisResult=hisCallService.cardCharge(hParams);
        order.setPayStatus(3);
        if (hisResult.isSucess()){
            order.setOrderStatus(5);
            order.setHisStatus(3);
            String hisOrderid=hisResult.getRetData().get("orderid")+"";
            orderInhosp.setHisOrderid(hisOrderid);
            order.setHisOrderId(hisOrderid);
            orderInhospService.updateYcOrderInhosp(orderInhosp);
        }else {
            order.setOrderStatus(-5);
            order.setHisStatus(2);
        }

        // The caller's full order object is passed, so every field it already holds reaches
        // updateYcOrder.
        orderService.updateYcOrder(order);
    }



    //挂号流程
    public void confirmPreRegOrderPay(YcOrderRegist orderRegist){
        // Needs a YcOrder attached to the registration and a patient row for getPatientid(); the
        // patient's cardno is sent as idcard.
        YcOrder order = orderRegist.getYcOrder();

        YcPatient patient = patientService.selectYcPatientById(orderRegist.getPatientid());

        JSONObject hParams=new JSONObject();
        hParams.put("reglevel_id","");//T级 专家号 //P 普通号//S 特诊
        hParams.put("idcard",patient.getCardno());
        hParams.put("departId",orderRegist.getDeptno());
        hParams.put("doctorId",orderRegist.getDoctorno());
        hParams.put("clinicroom","");   //诊室ID
        hParams.put("userid","");           //医生用户id
        hParams.put("taskdate",orderRegist.getRegdate());//就诊日期
        hParams.put("memberId",orderRegist.getHisPatientid());//就诊人id
        hParams.put("amount","");//订单总价(HIS看情况定)
        hParams.put("memberPay","0");   //医保个人支付
        hParams.put("accountPay","0");   //个人账户支付
        hParams.put("insurancePay","0");    //医保报销金额
        // The whole amount is sent as cash, using the same divide-by-100 conversion, with the
        // insurance fields at "0" and ybpay "N".
        hParams.put("cashPay",(order.getTotalmoney()/100f)+"");    //现金支付

        hParams.put("ybpay","N");//是否医保支付

        HisResult hisResult=hisCallService.payPreRegOrder(hParams);
        order.setPayStatus(3);
        if (hisResult.isSucess()){
            orderRegist.setOrderstatus("5");
            String hisOrderid=hisResult.getRetData().get("regid")+"";
            orderRegist.setHisOrderid(hisOrderid);
            // The HIS regid is stored as the registration's HIS order id and as both the pay id
            // and order id on the order.
            order.setHisOrderPayId(hisOrderid);
            order.setHisOrderId(hisOrderid);
            order.setOrderStatus(5);
            order.setHisStatus(3);
            orderRegistService.updateYcOrderRegist(orderRegist);
            orderService.updateYcOrder(order);
        }else {
                // On failure the registration gets status "2" and an update time, and a new
                // YcOrder carries only the id, status 2, HIS status 2, the pay status 3 set before
                // the HIS call, and the HIS return message as the reason.
                orderRegist.setOrderstatus("2");
                orderRegist.setUpdatetime(DateUtils.getNowDate());
                orderRegistService.updateYcOrderRegist(orderRegist);
                YcOrder ycOrder=new YcOrder();
                ycOrder.setOrderid(order.getOrderid());
                ycOrder.setOrderStatus(2);//失败
                ycOrder.setHisStatus(2);
                ycOrder.setPayStatus(order.getPayStatus());
                ycOrder.setReason(hisResult.getReturnMsg());
                orderService.updateYcOrder(ycOrder);
        }
    }


}
