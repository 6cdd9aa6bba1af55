/*
 * Stands in for the ICBC open-API SDK's DefaultIcbcClient, for the four aggregate-pay calls that
 * BankService makes. Nothing is signed or sent: the client answers from an in-memory ledger of
 * purchases keyed by out_trade_no. A purchase is recorded unpaid; a test marks it paid ("0") or
 * failed ("-1") by writing pay_status in LEDGER. A refund needs a paid purchase;
 * refunds add up to at most the purchase amount.
 */
package com.icbc.api;

import com.alibaba.fastjson.JSONObject;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultIcbcClient {

    public static final String UNPAID = "2";

    public static final Map<String, Purchase> LEDGER = new ConcurrentHashMap<>();

    public static class Purchase {
        public final String out_trade_no;
        public final String total_fee;
        public volatile String pay_status = UNPAID;
        public volatile String outtrx_serial_no;
        public volatile String ret_total_amt;

        Purchase(String out_trade_no, String total_fee) {
            this.out_trade_no = out_trade_no;
            this.total_fee = total_fee;
        }
    }

    /** The keys are not used: nothing is signed. */
    public DefaultIcbcClient(String appid, String signType, String privateKey, String gatewayPublicKey) {
    }

    /**
     * Nothing goes to a gateway and msgId is not read, whereas the SDK client signs the request
     * and posts it to the ICBC gateway.
     */
    public CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 execute(CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request, String msgId) throws IcbcApiException {
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz biz = request.getBizContent();
        Purchase purchase = LEDGER.computeIfAbsent(tradeNo(biz.out_trade_no), no -> new Purchase(no, biz.total_fee));
        JSONObject dataPackage = new JSONObject();
        dataPackage.put("out_trade_no", purchase.out_trade_no);
        dataPackage.put("total_fee", purchase.total_fee);
        CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = new CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1();
        response.setZfb_data_package(dataPackage.toJSONString());
        return response;
    }

    public CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 execute(CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request, String msgId) throws IcbcApiException {
        CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response = new CardbusinessAggregatepayB2cOnlineOrderqryResponseV1();
        Purchase purchase = LEDGER.get(tradeNo(request.getBizContent().out_trade_no));
        if (purchase == null) {
            return refuse(response, "order not found");
        }
        response.setPay_status(purchase.pay_status);
        response.setOrder_id("ICBC" + purchase.out_trade_no);
        return response;
    }

    public CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 execute(CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request, String msgId) throws IcbcApiException {
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz biz = request.getBizContent();
        CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = new CardbusinessAggregatepayB2cOnlineMerrefundResponseV1();
        Purchase purchase = LEDGER.get(tradeNo(biz.out_trade_no));
        if (purchase == null) {
            return refuse(response, "order not found");
        }
        if (!"0".equals(purchase.pay_status)) {
            return refuse(response, "order not paid");
        }
        long refunded = purchase.ret_total_amt == null ? 0 : Long.parseLong(purchase.ret_total_amt);
        long total = refunded + Long.parseLong(biz.ret_total_amt);
        if (total > Long.parseLong(purchase.total_fee)) {
            return refuse(response, "refund amount exceeds the purchase");
        }
        purchase.outtrx_serial_no = biz.outtrx_serial_no;
        purchase.ret_total_amt = String.valueOf(total);
        return response;
    }

    public CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 execute(CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request, String msgId) throws IcbcApiException {
        CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = new CardbusinessAggregatepayB2cOnlineRefundqryResponseV1();
        Purchase purchase = LEDGER.get(tradeNo(request.getBizContent().out_trade_no));
        if (purchase == null || purchase.outtrx_serial_no == null) {
            return refuse(response, "refund not found");
        }
        response.setOuttrx_serial_no(purchase.outtrx_serial_no);
        response.setRet_total_amt(purchase.ret_total_amt);
        return response;
    }

    private static String tradeNo(String outTradeNo) throws IcbcApiException {
        if (outTradeNo == null || outTradeNo.isEmpty()) {
            throw new IcbcApiException("out_trade_no is required");
        }
        return outTradeNo;
    }

    private static <T extends IcbcResponse> T refuse(T response, String message) {
        response.setReturnCode(1);
        response.setReturnMsg(message);
        return response;
    }
}
