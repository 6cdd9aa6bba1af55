/*
 * Wraps the Alipay mini-program open APIs: OAuth tokens, trade creation, query and refund, medical
 * insurance authorization and payment, real-name info sharing, template messages and notification
 * signature checks. Every call builds a fresh client from the static settings in
 * AlipayAppletConfig, fills a request model, and turns either the SDK response or an
 * AlipayApiException into a return value, so no method lets that exception escape. Amounts arrive
 * either as Integer cents or as Float yuan, and the yuan helpers turn both into two-decimal yuan
 * strings. Results come back as JSONObject maps, a DTO, a string or a boolean, and each method
 * uses its own keys.
 */
package cn.lantafen.health.framework.service.alipay;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.framework.service.alipay.domain.AlipayOAuthTokenDto;

import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayResponse;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayCommerceMedicalAuthinfoAuthQueryModel;
import com.alipay.api.domain.AlipayCommerceMedicalPaymentCreateandpayModel;
import com.alipay.api.domain.AlipayOpenAppMiniTemplatemessageSendModel;
import com.alipay.api.domain.AlipayTradeCreateModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayCommerceMedicalAuthinfoAuthQueryRequest;
import com.alipay.api.request.AlipayCommerceMedicalCardAuthQueryRequest;
import com.alipay.api.request.AlipayCommerceMedicalPaymentCreateandpayRequest;
import com.alipay.api.request.AlipayOpenAppMiniTemplatemessageSendRequest;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.request.AlipayTradeCreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.request.AlipayUserInfoShareRequest;
import com.alipay.api.response.AlipayCommerceMedicalAuthinfoAuthQueryResponse;
import com.alipay.api.response.AlipayCommerceMedicalCardAuthQueryResponse;
import com.alipay.api.response.AlipayCommerceMedicalPaymentCreateandpayResponse;
import com.alipay.api.response.AlipayOpenAppMiniTemplatemessageSendResponse;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.alipay.api.response.AlipayTradeCreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.alipay.api.response.AlipayUserInfoShareResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 支付宝小程序开放平台接口
 */
@Service
public class AlipayAppletService {

    private Logger logger = LoggerFactory.getLogger(AlipayAppletService.class);

    /** 就诊成功通知模板 */
    private static final String CLINIC_TEMPLATE_ID = "YOUR_TEMPLATE_ID";

    /**
     * A new client is built for every call from static configuration, using JSON format, UTF-8 and
     * RSA2 signing; nothing is cached between calls.
     */
    private AlipayClient client() {
        return new DefaultAlipayClient(AlipayAppletConfig.server_url, AlipayAppletConfig.appid, AlipayAppletConfig.private_key,
                "json", "UTF-8", AlipayAppletConfig.alipay_public_key, "RSA2");
    }

    /**
     * 应答中接口节点的原文
     */
    private JSONObject node(AlipayResponse response, String method) {
        // The raw body nests the payload under the API method name with dots turned into
        // underscores and _response appended, so alipay.trade.query would map to
        // alipay_trade_query_response. This reads fields by their wire names straight from the
        // body.
        return JSONObject.parseObject(response.getBody()).getJSONObject(method.replace('.', '_') + "_response");
    }

    /**
     * Prefers the detailed sub message and falls back to the general message when the sub message
     * is null, empty or whitespace.
     */
    private String errMsg(AlipayResponse response) {
        return StringUtils.isNotBlank(response.getSubMsg()) ? response.getSubMsg() : response.getMsg();
    }

    /** 分转元 */
    private String yuan(Integer cents) {
        // Treats the integer as an unscaled value with scale 2, so 1234 gives 12.34 and 5 gives
        // 0.05. A null argument fails on unboxing.
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /**
     * Goes through Float.toString so that the shown decimal is used instead of the binary float
     * expansion. For example, 12.3f gives 12.30, 0.125f rounds half up to 0.13, and null gives
     * 0.00.
     */
    private String yuan(Float money) {
        return money == null ? "0.00" : new BigDecimal(money.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 授权码换取 access_token；refreshToken 不为空时刷新令牌
     */
    public AlipayOAuthTokenDto getOauthToken(String code, String refreshToken) {
        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        // A blank refresh token selects the authorization-code grant. Otherwise the code argument
        // is ignored and the refresh-token grant is used.
        if (StringUtils.isBlank(refreshToken)) {
            request.setGrantType("authorization_code");
            request.setCode(code);
        } else {
            request.setGrantType("refresh_token");
            request.setRefreshToken(refreshToken);
        }
        AlipayOAuthTokenDto dto = new AlipayOAuthTokenDto();
        try {
            AlipaySystemOauthTokenResponse response = client().execute(request);
            dto.setSuccess(response.isSuccess());
            // On failure the sub code is stored in place of the top-level code.
            dto.setCode(response.isSuccess() ? response.getCode() : response.getSubCode());
            dto.setMsg(errMsg(response));
            dto.setUserid(response.getUserId());
            dto.setAccessToken(response.getAccessToken());
            dto.setRefreshToken(response.getRefreshToken());
        } catch (AlipayApiException e) {
            // On the exception path, success keeps its default false, the user id and tokens stay
            // null, and the code and message come from the exception.
            logger.error("换取授权令牌失败", e);
            dto.setCode(e.getErrCode());
            dto.setMsg(e.getMessage());
        }
        return dto;
    }

    /**
     * 小程序统一收单交易创建，金额单位分
     */
    public JSONObject appletTradePay(String subject, String outTradeNo, Integer totalmoney, String buyerId) {
        AlipayTradeCreateRequest request = new AlipayTradeCreateRequest();
        AlipayTradeCreateModel model = new AlipayTradeCreateModel();
        model.setSubject(subject);
        model.setOutTradeNo(outTradeNo);
        // Converts cents to a yuan string, for example 2500 gives 25.00.
        model.setTotalAmount(yuan(totalmoney));
        model.setBuyerId(buyerId);
        request.setBizModel(model);
        JSONObject result = new JSONObject();
        try {
            AlipayTradeCreateResponse response = client().execute(request);
            logger.info("交易创建 {}", response.getBody());
            // Callers tell the outcomes apart by key: tradeNo and outTradeNo are set on success,
            // and msg otherwise.
            if (response.isSuccess()) {
                result.put("tradeNo", response.getTradeNo());
                result.put("outTradeNo", response.getOutTradeNo());
            } else {
                result.put("msg", errMsg(response));
            }
        } catch (AlipayApiException e) {
            logger.error("交易创建失败", e);
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * 交易查询：tradeStatus、tradeno、totalAmount（元）
     */
    public JSONObject appletTradeQuery(String outTradeNo) {
        AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
        AlipayTradeQueryModel model = new AlipayTradeQueryModel();
        model.setOutTradeNo(outTradeNo);
        request.setBizModel(model);
        JSONObject result = new JSONObject();
        try {
            AlipayTradeQueryResponse response = client().execute(request);
            // On success callers read tradeStatus, tradeno and totalAmount, with the amount passed
            // through exactly as the response returns it. On failure they read msg.
            if (response.isSuccess()) {
                result.put("tradeStatus", response.getTradeStatus());
                result.put("tradeno", response.getTradeNo());
                result.put("totalAmount", response.getTotalAmount());
            } else {
                result.put("msg", errMsg(response));
            }
        } catch (AlipayApiException e) {
            logger.error("交易查询失败", e);
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * 交易退款，金额单位分
     */
    public boolean appletTradeRefund(String outTradeNo, Integer money, String outRequestNo, String reason) {
        AlipayTradeRefundRequest request = new AlipayTradeRefundRequest();
        AlipayTradeRefundModel model = new AlipayTradeRefundModel();
        model.setOutTradeNo(outTradeNo);
        // The refund amount is converted from cents in the same way as the trade amount, and
        // outRequestNo is passed through alongside it.
        model.setRefundAmount(yuan(money));
        model.setOutRequestNo(outRequestNo);
        model.setRefundReason(reason);
        request.setBizModel(model);
        try {
            AlipayTradeRefundResponse response = client().execute(request);
            logger.info("交易退款 {}", response.getBody());
            // Only the success flag is returned, and any failure detail is left in the log.
            return response.isSuccess();
        } catch (AlipayApiException e) {
            logger.error("交易退款失败", e);
            return false;
        }
    }

    /**
     * 医保授权查询：已授权返回 "支付授权码,医保卡号"，否则返回授权地址
     */
    public String medicalAuthInfoAuthQuery(String userId, String accessToken, String reqNo) {
        AlipayCommerceMedicalAuthinfoAuthQueryRequest request = new AlipayCommerceMedicalAuthinfoAuthQueryRequest();
        AlipayCommerceMedicalAuthinfoAuthQueryModel model = new AlipayCommerceMedicalAuthinfoAuthQueryModel();
        model.setAlipayUserId(userId);
        model.setReqBizNo(reqNo);
        model.setOrgCode(AlipayAppletConfig.org_no);
        request.setBizModel(model);
        try {
            // Executed with the user's access token, such as the one getOauthToken returns, rather
            // than with the application alone.
            AlipayCommerceMedicalAuthinfoAuthQueryResponse response = client().execute(request, accessToken);
            logger.info("医保授权查询 {}", response.getBody());
            // One string carries three outcomes. It is the error message on failure, the payment
            // authorization number and card id joined by a comma when authorized, and the
            // authorization URL otherwise.
            if (!response.isSuccess()) {
                return errMsg(response);
            }
            JSONObject node = node(response, request.getApiMethodName());
            if (StringUtils.isNotBlank(node.getString("pay_auth_no"))) {
                // For example, pay_auth_no A1 and medical_card_id C9 give A1,C9. A null card id
                // would appear as the text null.
                return node.getString("pay_auth_no") + "," + node.getString("medical_card_id");
            }
            return node.getString("auth_url");
        } catch (AlipayApiException e) {
            logger.error("医保授权查询失败", e);
            // Exception messages are returned through the same string channel as the success
            // values.
            return e.getMessage();
        }
    }

    /**
     * 医保卡授权查询（参保地）
     */
    public JSONObject medicalCardAuthQuery(String accessToken) {
        AlipayCommerceMedicalCardAuthQueryRequest request = new AlipayCommerceMedicalCardAuthQueryRequest();
        JSONObject result = new JSONObject();
        try {
            AlipayCommerceMedicalCardAuthQueryResponse response = client().execute(request, accessToken);
            // retcode is the string 1 or 0, not a number, and data is added only on success, taken
            // from the node's data object.
            result.put("retcode", response.isSuccess() ? "1" : "0");
            result.put("retmsg", errMsg(response));
            if (response.isSuccess()) {
                result.put("data", node(response, request.getApiMethodName()).getJSONObject("data"));
            }
        } catch (AlipayApiException e) {
            logger.error("医保卡授权查询失败", e);
            result.put("retcode", "0");
            result.put("retmsg", e.getMessage());
        }
        return result;
    }

    /**
     * 会员实名信息共享
     */
    public JSONObject getInfoShare(String accessToken) {
        AlipayUserInfoShareRequest request = new AlipayUserInfoShareRequest();
        JSONObject result = new JSONObject();
        try {
            AlipayUserInfoShareResponse response = client().execute(request, accessToken);
            // Follows the same retcode and retmsg convention as the card query. Its data carries
            // only the user id, certificate number and user name.
            result.put("retcode", response.isSuccess() ? "1" : "0");
            result.put("retmsg", errMsg(response));
            if (response.isSuccess()) {
                JSONObject data = new JSONObject();
                data.put("userId", response.getUserId());
                data.put("certNo", response.getCertNo());
                data.put("userName", response.getUserName());
                result.put("data", data);
            }
        } catch (AlipayApiException e) {
            logger.error("实名信息共享失败", e);
            result.put("retcode", "0");
            result.put("retmsg", e.getMessage());
        }
        return result;
    }

    /**
     * 医保移动支付下单：result 1 成功 0 失败，msg，data 应答原文，request 请求内容
     */
    public JSONObject medicalPaymentCreateAndPay(String outTradeNo, String tradeNo, Float totalAmount, Float govAmount,
                                                 Float accountAmount, Float realAmount, String buyerId, String mdtrtCertType,
                                                 String outCreateTime, String medOrgOrd, String payOrderId, String payAuthNo) {
        AlipayCommerceMedicalPaymentCreateandpayRequest request = new AlipayCommerceMedicalPaymentCreateandpayRequest();
        AlipayCommerceMedicalPaymentCreateandpayModel model = new AlipayCommerceMedicalPaymentCreateandpayModel();
        model.setOutTradeNo(outTradeNo);
        model.setTradeNo(tradeNo);
        // Amounts here are Float yuan, not cents, and null amounts are sent as 0.00.
        model.setTotalAmount(yuan(totalAmount));
        model.setGovAmount(yuan(govAmount));
        model.setAccountAmount(yuan(accountAmount));
        model.setRealAmount(yuan(realAmount));
        model.setAlipayUserId(buyerId);
        // Hutool parses the common yyyy-MM-dd HH:mm:ss form, which is the pattern
        // DateUtils.getTime produces.
        model.setGmtOutCreate(DateUtil.parseDateTime(outCreateTime));
        model.setMedOrgOrd(medOrgOrd);
        model.setPayOrderId(payOrderId);
        model.setPayAuthNo(payAuthNo);
        model.setOrgNo(AlipayAppletConfig.org_no);
        request.setBizModel(model);
        logger.info("医保支付下单 证件类型 {}", mdtrtCertType);

        JSONObject result = new JSONObject();
        // The serialized model is stored before the call, so the request text is in the result
        // even when the call throws.
        result.put("request", JSON.toJSONString(model));
        try {
            AlipayCommerceMedicalPaymentCreateandpayResponse response = client().execute(request);
            // result is the integer 1 or 0. data holds the raw response body and is absent when an
            // exception occurred.
            result.put("result", response.isSuccess() ? 1 : 0);
            result.put("msg", errMsg(response));
            result.put("data", response.getBody());
        } catch (AlipayApiException e) {
            logger.error("医保支付下单失败", e);
            result.put("result", 0);
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * 门诊缴费成功消息
     */
    public void clinicMsgSuccessSend(String userId, String deptName, String doctorName, String patientName,
                                     int totalAmount, String clinicDate, String orderId) {
        // Each template keyword is wrapped as an object with a value field. For example, 1234
        // cents makes keyword4 {value: 12.34元}.
        JSONObject data = new JSONObject();
        data.put("keyword1", value(deptName));
        data.put("keyword2", value(doctorName));
        data.put("keyword3", value(patientName));
        data.put("keyword4", value(yuan(totalAmount) + "元"));
        data.put("keyword5", value(clinicDate));
        AlipayOpenAppMiniTemplatemessageSendRequest request = new AlipayOpenAppMiniTemplatemessageSendRequest();
        AlipayOpenAppMiniTemplatemessageSendModel model = new AlipayOpenAppMiniTemplatemessageSendModel();
        model.setToUserId(userId);
        model.setUserTemplateId(CLINIC_TEMPLATE_ID);
        // The page path passes the order id as the orderno query parameter.
        model.setPage("pages/order/detail?orderno=" + orderId);
        model.setData(data.toJSONString());
        request.setBizModel(model);
        try {
            // The outcome is only logged and nothing is returned, so callers cannot see whether
            // the message was sent.
            AlipayOpenAppMiniTemplatemessageSendResponse response = client().execute(request);
            logger.info("模板消息 {} {}", orderId, response.getBody());
        } catch (AlipayApiException e) {
            logger.error("模板消息发送失败", e);
        }
    }

    /**
     * Builds the {value: text} wrapper used for each template keyword.
     */
    private JSONObject value(String text) {
        JSONObject value = new JSONObject();
        value.put("value", text);
        return value;
    }

    /**
     * 支付宝异步通知验签
     */
    public boolean checkSignature(Map<String, String> params) {
        // Any exception, not only a signature mismatch, counts as a failed verification and
        // returns false.
        try {
            // 验签会移除 sign，用副本
            return AlipaySignature.rsaCheckV1(new HashMap<>(params), AlipayAppletConfig.alipay_public_key, "UTF-8", "RSA2");
        } catch (Exception e) {
            logger.error("验签失败", e);
            return false;
        }
    }

    /**
     * 通知参数及验签结果 signFlag
     */
    public JSONObject toDecodeParent(Map<String, String> params) {
        // The content keeps every notification parameter, including the signature fields, because
        // checkSignature works on its own copy and leaves params untouched.
        JSONObject content = new JSONObject();
        content.putAll(params);
        // signFlag is a boolean added alongside the parameters, so an incoming parameter named
        // signFlag is overwritten.
        content.put("signFlag", checkSignature(params));
        return content;
    }
}
