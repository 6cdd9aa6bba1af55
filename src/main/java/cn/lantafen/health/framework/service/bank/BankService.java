/*
 * Wraps four calls to the ICBC aggregate-pay online gateway: purchase, order query, merchant
 * refund and refund query. Each method builds a new DefaultIcbcClient from BankConfig with RSA2
 * signing and fills a biz-content object with the merchant id, the caller's trade number and fixed
 * field values. It then executes the request with a message id made from the current millis and
 * stores the request and response JSON through IMkAppletRequestService. Every method returns the
 * response parsed into a JSONObject, or an empty object when the call fails. No state is kept
 * between calls apart from the two injected beans.
 */
package cn.lantafen.health.framework.service.bank;

import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;

import com.alibaba.fastjson.JSONObject;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BankService {

    private Logger logger= LoggerFactory.getLogger(BankService.class);
    @Autowired
    private BankConfig bankConfig;
    @Autowired
    private IMkAppletRequestService appletRequestService;

    /**
     * Starts a purchase for outtradeno, sending subject as the body, amount as the total fee and
     * userid as the union id; the return value is the gateway response as JSON, or {} on failure.
     */
    public JSONObject toPay(String outtradeno,String subject,Integer amount,String userid){
        logger.info("=====================getApigw_public_key===========================");
        logger.info(bankConfig.getApigw_public_key());
        // The keys are trimmed here so that whitespace or line breaks taken from the property
        // source are not passed into the signing client.
        DefaultIcbcClient client=new DefaultIcbcClient(bankConfig.getAppid(),"RSA2",bankConfig.getMy_private_key().trim(),bankConfig.getApigw_public_key().trim());
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request=new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        request.setServiceUrl("https://gw.open.icbc.com.cn/api/cardbusiness/aggregatepay/b2c/online/consumepurchase/V1");
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz bizContent=new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id(bankConfig.getMer_id());
        bizContent.setOut_trade_no(outtradeno);
        bizContent.setPay_mode("10");
        bizContent.setAccess_type("8");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");
        bizContent.setOrig_date_time(DateUtils.dateTimeNow("yyyy-MM-dd'T'HH:mm:ss"));
        bizContent.setDecive_info("YOUR_DEVICE_INFO");
        bizContent.setBody(subject);
        bizContent.setFee_type("001");
        try {
            bizContent.setSpbill_create_ip(InetAddress.getLocalHost().getHostAddress());
        }
        catch (Exception e){
            bizContent.setSpbill_create_ip("127.0.0.1");
        }
        // The amount goes out as its decimal text, so 100 becomes "100"; a null amount would
        // become the text "null".
        bizContent.setTotal_fee(amount+"");
        bizContent.setMer_url(bankConfig.getNotify_url());
        logger.info("===notify_url={}===",bankConfig.getNotify_url());
        bizContent.setShop_appid("wx8888888888888888");
        bizContent.setIcbc_appid("YOUR_ICBC_APP_ID_PAY");
        bizContent.setOpen_id("");
        bizContent.setUnion_id(userid);
        bizContent.setMer_acct("YOUR_MER_ACCT");
        bizContent.setExpire_time("1200");
        bizContent.setNotify_type("HS");
        bizContent.setResult_type("0");
        bizContent.setPay_limit("no_credit");
        bizContent.setOrder_apd_inf("");
        bizContent.setDetail("");
        bizContent.setReturn_url("");
        bizContent.setQuit_url("");
        bizContent.setCust_name("");
        bizContent.setCust_cert_type("");
        bizContent.setCust_cert_no("");
        bizContent.setGoods_tag("");
        bizContent.setAcq_addn_data("");
        logger.info("==============bizContent==================");
        logger.info(JSONObject.toJSONString(bizContent));
        // result starts as "{}" so that valid JSON is returned even when execute throws
        // IcbcApiException before result is reassigned; any other exception reaches the caller.
        String result="{}";
        CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response=null;
        try {
            // The message id is "mp" plus the current millis, so two purchases started in the same
            // millisecond get the same id.
            response= client.execute(request,"mp"+System.currentTimeMillis());
            result=JSONObject.toJSONString(response);
            logger.info("sresponse:"+result);
            // The audit row is written only after execute returns, so a call that throws
            // IcbcApiException leaves no record.
            MkAppletRequest appletRequest=new MkAppletRequest();
            appletRequest.setMkRequestMethod("工商银行-支付");
            appletRequest.setMkAppletRequestData(JSONObject.toJSONString(bizContent));
            appletRequest.setMkAppletResponseData(result);
            appletRequestService.insertMkAppletRequest(appletRequest);
            // isSuccess only chooses the log prefix here; both branches return the same result.
            if(response.isSuccess()){
                logger.info("sReturnCode:"+response.getReturnCode());
            }else{
                logger.info("fReturnCode:"+response.getReturnCode());
            }
        } catch (IcbcApiException e) {

            e.printStackTrace();
        }
        // whatever was captured so far is returned when the gateway call fails
        return JSONObject.parseObject(result);
    }


    /**
     * Looks up a purchase by outtradeno with deal_flag "0" and returns the gateway response as
     * JSON, or {} if execute throws IcbcApiException.
     */
    public JSONObject queryPay(String outtradeno){
        DefaultIcbcClient client=new DefaultIcbcClient(bankConfig.getAppid(),"RSA2",bankConfig.getMy_private_key(),bankConfig.getApigw_public_key());
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request=new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1();
        request.setServiceUrl("https://gw.open.icbc.com.cn/api/cardbusiness/aggregatepay/b2c/online/orderqry/V1");

        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz bizContent=new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id(bankConfig.getMer_id());
        bizContent.setOut_trade_no(outtradeno);
        bizContent.setDeal_flag("0");
        bizContent.setIcbc_appid("YOUR_ICBC_APP_ID_QUERY");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");

        String result="{}";

        try {
            // The message id uses the prefix "mq" and the current millis; the audit row below is
            // written only after this call returns.
            CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response= client.execute(request,"mq"+System.currentTimeMillis());
            result=JSONObject.toJSONString(response);
            MkAppletRequest appletRequest=new MkAppletRequest();
            appletRequest.setMkRequestMethod("工商银行-查询");
            appletRequest.setMkAppletRequestData(JSONObject.toJSONString(bizContent));
            appletRequest.setMkAppletResponseData(result);
            appletRequestService.insertMkAppletRequest(appletRequest);
            // Both branches log the same two lines, so the success flag affects nothing but what a
            // reader of the log infers from the return code.
            if(response.isSuccess()){
                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+result);
            }else{

                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+result);

            }
        } catch (IcbcApiException e) {
            e.printStackTrace();
        }
        return JSONObject.parseObject(result);

    }

    /**
     * Asks the gateway to refund refundamount against outtradeno, with refundno sent as the refund
     * serial number; the amount goes out as its decimal text, so 100 becomes "100".
     */
    public JSONObject toRefund(String outtradeno,String refundno,Integer refundamount){
        DefaultIcbcClient client=new DefaultIcbcClient(bankConfig.getAppid(),"RSA2",bankConfig.getMy_private_key(),bankConfig.getApigw_public_key());
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request=new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        request.setServiceUrl("https://gw.open.icbc.com.cn/api/cardbusiness/aggregatepay/b2c/online/merrefund/V1");

        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz bizContent=new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id(bankConfig.getMer_id());
        bizContent.setOut_trade_no(outtradeno);
        bizContent.setOuttrx_serial_no(refundno);
        bizContent.setRet_total_amt(refundamount+"");
        bizContent.setTrnsc_ccy("001");
        bizContent.setOrder_apd_inf("");
        bizContent.setIcbc_appid("YOUR_ICBC_APP_ID_REFUND");
        bizContent.setMer_acct("");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");
        String result="{}";

        try {
            // The message id uses the prefix "mr"; as in the other methods, a failure here skips
            // the audit insert and the method returns {}.
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response= client.execute(request,"mr"+System.currentTimeMillis());
            result=JSONObject.toJSONString(response);
            MkAppletRequest appletRequest=new MkAppletRequest();
            appletRequest.setMkRequestMethod("工商银行-退费");
            appletRequest.setMkAppletRequestData(JSONObject.toJSONString(bizContent));
            appletRequest.setMkAppletResponseData(result);
            appletRequestService.insertMkAppletRequest(appletRequest);
            // Success and failure are logged the same way, and the caller has to read the returned
            // JSON to tell them apart.
            if(response.isSuccess()){
                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+result);
            }else{
                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+result);
            }
        } catch (IcbcApiException e) {
            e.printStackTrace();
        }
        return JSONObject.parseObject(result);

    }
    /**
     * Queries refunds for outtradeno and returns the gateway response as JSON, or {} on
     * IcbcApiException.
     */
    public JSONObject queryRefund(String outtradeno){
        DefaultIcbcClient client=new DefaultIcbcClient(bankConfig.getAppid(),"RSA2",bankConfig.getMy_private_key(),bankConfig.getApigw_public_key());
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request=new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1();
        request.setServiceUrl("https://gw.open.icbc.com.cn/api/cardbusiness/aggregatepay/b2c/online/refundqry/V1");

        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz bizContent=new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id(bankConfig.getMer_id());
        bizContent.setOut_trade_no(outtradeno);
        bizContent.setOuttrx_serial_no("xxx");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");
        String result="{}";

        try {

            // Unlike the other three calls, the message id here is the bare millis value with no
            // prefix.
            CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response= client.execute(request,System.currentTimeMillis()+"");
            result=JSONObject.toJSONString(response);
            MkAppletRequest appletRequest=new MkAppletRequest();
            appletRequest.setMkRequestMethod("工商银行-退费查询");
            appletRequest.setMkAppletRequestData(JSONObject.toJSONString(bizContent));
            appletRequest.setMkAppletResponseData(result);
            appletRequestService.insertMkAppletRequest(appletRequest);
            // Success is judged by a return code of 0 rather than by isSuccess; both branches log
            // the same lines, so the check changes nothing but the log flow.
            if(response.getReturnCode()==0){
                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+JSONObject.toJSONString(response));
            }else{
                logger.info("ReturnCode:"+response.getReturnCode());
                logger.info("response:"+JSONObject.toJSONString(response));
            }
        } catch (IcbcApiException e) {
            e.printStackTrace();
        }
        return JSONObject.parseObject(result);

    }




    public static void main(String[] args){
        BankService bankService=new BankService();
        String outtradeno="rb202407031921378961";
        bankService.toRefund(outtradeno,"ref"+outtradeno,100);

    }
}
