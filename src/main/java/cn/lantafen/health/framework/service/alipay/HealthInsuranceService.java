/*
 * Prepares request bodies for a medical-insurance platform's hospital endpoints. Each method names
 * its endpoint URL, refreshes the shared envelope pubParam, and builds a local dataParam whose
 * fields are empty strings (the fee upload also holds one diagnosis and one fee-detail entry). The
 * envelope declares SM4 encryption and SM2 signing, the Chinese national cipher and signature
 * standards, and leaves encData and signData empty. pubParam is one static JSONObject, so every
 * instance and every thread writes the same map, and a timestamp set by one method is what any
 * later reader sees. The methods return nothing and share no state besides pubParam.
 */
package cn.lantafen.health.framework.service.alipay;

import cn.lantafen.health.common.utils.DateUtils;

import com.alibaba.fastjson.JSONObject;

public class HealthInsuranceService {

    /**
     * Created once when the class loads and shared by the whole class rather than held per
     * instance.
     */
    static JSONObject pubParam;

    static {
        // The static block runs before any method can use the map, so every envelope key already
        // exists; the methods only overwrite timestamp, encData and signData.
        pubParam=new JSONObject();
        pubParam.put("appId","YOUR_APP_ID");//必填
        pubParam.put("version","2.0.1");//必填
        // Stays empty until a method sets it from DateUtils.dateTimeNow.
        pubParam.put("timestamp","");//必填
        pubParam.put("encType","SM4");//必填
        pubParam.put("encData","");//必填
        pubParam.put("signType","SM2");//必填
        pubParam.put("signData","");//必填
    }
    /**
     * 门急诊费用明细信息
     */
    public void uldFeeInfo(){
        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/uldFeeInfo";

        // Each request refreshes the timestamp and resets encData and signData to empty, so values
        // left on the shared map by an earlier call are overwritten.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // Outpatient fee upload body; diseinfoList and feedetailList start as empty strings here
        // and are replaced by the diagnosis and fee-detail entries built below.
        JSONObject dataParam=new JSONObject();
        dataParam.put("orgCodg","");
        dataParam.put("orgId","");
        dataParam.put("psnNo","");
        dataParam.put("insutype","");
        dataParam.put("medOrgOrd","");
        dataParam.put("initRxOrd","");
        dataParam.put("rxCircFlag","");
        dataParam.put("begntime","");
        dataParam.put("idNo","");//必填
        dataParam.put("userName","");//必填
        dataParam.put("idType","");//必填
        dataParam.put("ecToken","");
        dataParam.put("insuCode","");
        dataParam.put("iptOtpNo","");
        dataParam.put("atddrNo","");
        dataParam.put("drName","");
        dataParam.put("deptCode","");
        dataParam.put("deptName","");
        dataParam.put("caty","");
        dataParam.put("mdtrtId","");
        dataParam.put("medType","");
        dataParam.put("feeType","");
        dataParam.put("medfeeSumamt","");
        dataParam.put("acctUsedFlag","");
        dataParam.put("mainCondDscr","");
        dataParam.put("diseCodg","");
        dataParam.put("diseName","");
        dataParam.put("psnSetlway","");
        dataParam.put("chrgBchno","");
        dataParam.put("pubHospRfomFlag","");
        dataParam.put("invono","");
        dataParam.put("endtime","");
        dataParam.put("fulamtOwnpayAmt","");
        dataParam.put("overlmtSelfpay","");
        dataParam.put("preselfpayAmt","");
        dataParam.put("inscpScpAmt","");
        dataParam.put("oprnOprtCode","");
        dataParam.put("oprnOprtName","");
        dataParam.put("fpscNo","");
        dataParam.put("latechbFlag","");
        dataParam.put("gesoVal","");
        dataParam.put("fetts","");
        dataParam.put("fetusCnt","");
        dataParam.put("pretFlag","");
        dataParam.put("birctrlType","");
        dataParam.put("birctrlMatnDate","");
        dataParam.put("copFlag","");
        dataParam.put("dscgDeptCodg","");
        dataParam.put("dscgDeptName","");
        dataParam.put("dscgDed","");
        dataParam.put("dscgWay","");
        dataParam.put("dieDate","");
        dataParam.put("matnType","");
        dataParam.put("expContent","");
        dataParam.put("diseinfoList","");
        dataParam.put("feedetailList","");
        dataParam.put("admDiagDscr","");
        dataParam.put("admDeptCodg","");
        dataParam.put("admDeptName","");
        dataParam.put("admBed","");
        dataParam.put("payAuthNo","");
        dataParam.put("uldLatlnt","");
        dataParam.put("mdtrtCertType","");

        // One diagnosis entry, built as a single JSONObject rather than an array.
        JSONObject diseinfoList=new JSONObject();
        diseinfoList.put("diagType","");
        diseinfoList.put("diagSrtNo","");
        diseinfoList.put("diagCode","");
        diseinfoList.put("diagName","");
        diseinfoList.put("diagDept","");
        diseinfoList.put("diseDorNo","");
        diseinfoList.put("diseDorName","");
        diseinfoList.put("diagTime","");
        diseinfoList.put("valiFlag","");

        // One fee-detail line, built as a single JSONObject; mdtrtId, psnNo, chrgBchno and
        // diseCodg repeat keys that also appear in dataParam.
        JSONObject feedetailList=new JSONObject();
        feedetailList.put("feedetlSn","");
        feedetailList.put("mdtrtId","");
        feedetailList.put("psnNo","");
        feedetailList.put("chrgBchno","");
        feedetailList.put("diseCodg","");
        feedetailList.put("rxno","");
        feedetailList.put("rxCircFlag","");
        feedetailList.put("feeOcurTime","");
        feedetailList.put("medListCodg","");
        feedetailList.put("medinsListCodg","");
        feedetailList.put("detItemFeeSumamt","");
        feedetailList.put("cnt","");
        feedetailList.put("pric","");
        feedetailList.put("sinDosDscr","");
        feedetailList.put("usedFrquDscr","");
        feedetailList.put("prdDays","");
        feedetailList.put("medcWayDscr","");
        feedetailList.put("bilgDeptCodg","");
        feedetailList.put("bilgDeptName","");
        feedetailList.put("bilgDrCodg","");
        feedetailList.put("bilgDrName","");
        feedetailList.put("acordDeptCodg","");
        feedetailList.put("acordDeptName","");
        feedetailList.put("ordersDrCode","");
        feedetailList.put("ordersDrName","");
        feedetailList.put("hospApprFlag","");
        feedetailList.put("tcmdrugUsedWay","");
        feedetailList.put("etipFlag","");
        feedetailList.put("etipHospCode","");
        feedetailList.put("dscgTkdrugFlag","");
        feedetailList.put("matnFeeFlag","");
        feedetailList.put("initFeedetlSn","");
        feedetailList.put("drorNo","");
        feedetailList.put("medType","");
        feedetailList.put("memo","");
        feedetailList.put("expContent","");
        feedetailList.put("medListName","");
        feedetailList.put("medListSpc","");
        feedetailList.put("combNo","");

        dataParam.put("diseinfoList",diseinfoList);
        dataParam.put("feedetailList",feedetailList);
    }


    /**
     * 支付门急诊自费订单
     */
    public void payOrder(){
        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/pay_order";

        // Same envelope refresh as every other request, before the pay body is built.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // Pay body with eight keys, all set to empty strings.
        JSONObject dataParam=new JSONObject();
        dataParam.put("payAuthNo","");
        dataParam.put("payOrdId","");
        dataParam.put("payToken","");
        dataParam.put("orgCodg","");
        dataParam.put("orgBizSer","");
        dataParam.put("chrgBchno","");
        dataParam.put("deposit","");
        dataParam.put("expContent","");


    }

    /**
     * 退款申请
     */
    public void refundOrder(){

        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/refund_Order";
        // Refund request; same envelope refresh as the other methods.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // All refund amounts are empty strings, so no numeric values or types are set here.
        JSONObject dataParam=new JSONObject();
        dataParam.put("payOrdId","");//支付订单号
        dataParam.put("appRefdSn","");//业务系统退款流水号
        dataParam.put("appRefdTime","");//业务系统退款退款时间
        dataParam.put("totlRefdAmt","");//总退款金额
        dataParam.put("psnAcctRefdAmt","");//个人账户退款金额
        dataParam.put("fundRefdAmt","");//基金退款金额
        dataParam.put("cashRefdAmt","");//现金退款金额
        dataParam.put("ecToken","");
        dataParam.put("refdType","");//退款分类
        dataParam.put("expContent","");
        dataParam.put("payAuthNo","");//支付授权单号

    }

    /**
     * 支付宝生活号订单查询
     */
    public void queryOrderInfo(){
        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/query_order_info";

        // Order query; same envelope refresh.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // Query body listing fee total, own-pay, personal-account and fund amounts, all empty.
        JSONObject dataParam=new JSONObject();
        dataParam.put("payOrdId","");
        dataParam.put("medOrgOrd","");
        dataParam.put("feeSumamt","");
        dataParam.put("ownPayAmt","");
        dataParam.put("psnAcctPay","");
        dataParam.put("fundPay","");
        dataParam.put("thdPayType","");
        dataParam.put("deposit","");
        dataParam.put("extData","");
    }


    /**
     * 反向交易
     */
    public void medBankPay(){
        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/medBankPay";

        // Reverse transaction; same envelope refresh.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // Holds the same keys as the payOrder body except chrgBchno and deposit.
        JSONObject dataParam=new JSONObject();
        dataParam.put("payAuthNo","");
        dataParam.put("payOrdId","");
        dataParam.put("payToken","");
        dataParam.put("orgCodg","");
        dataParam.put("orgBizSer","");
        dataParam.put("expContent","");

    }

    /**
     * 在医保管局中心撤销上一次的交易
     */
    public void revokeOrder(){
        String url="https://medinsure-test.example:8089/pmc/org/local/api/hos/revoke_order";

        // Revoke request; same envelope refresh.
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        pubParam.put("encData","");//必填
        pubParam.put("signData","");//必填

        // Carries the identity keys idNo, userName and idType, which also appear in the fee upload
        // body.
        JSONObject dataParam=new JSONObject();
        dataParam.put("payOrderId","");
        dataParam.put("orgCodg","");
        dataParam.put("payToken","");
        dataParam.put("idNo","");
        dataParam.put("userName","");
        dataParam.put("idType","");
        dataParam.put("expContent","");
    }


}
