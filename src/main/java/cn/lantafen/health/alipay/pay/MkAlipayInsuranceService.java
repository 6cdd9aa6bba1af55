/*
 * Calls the remote medical-insurance interfaces for payment and records each call. Most public
 * methods build an MkAppletRequest log record from the incoming params and pass it to
 * HealthInsuranceService with the params. A string "code" of "0" in the response counts as
 * success; any other code copies "message" into the record, which a finally block saves. The
 * fee-upload paths save an MkInsurancePay order row, and the order, refund and query calls look
 * that row up later to update its status and amounts. For medType "11", getMdtrtID first signs in
 * (9001) and registers a visit (2201) over HTTP, then injects the returned visit ID into the
 * params.
 */
package cn.lantafen.health.alipay.pay;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.bean.insurance.MkInsurancePay;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.common.utils.HttpUtils;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.insurance.HealthInsuranceService;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;
import cn.lantafen.health.service.insurance.IMkInsurancePayService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付宝医保接口
 */
@Service
public class MkAlipayInsuranceService {

    /**
     * Performs the interface calls; each delegating method passes it the MkAppletRequest record
     * along with the params.
     */
    @Autowired
    private HealthInsuranceService healthInsuranceService;
    /**
     * Every public method except getPersonInsuranceInfo and getMdtrtID inserts its record here in
     * a finally block, so a log row is written whether the call returns or throws, provided the
     * try block is reached.
     */
    @Autowired
    private IMkAppletRequestService appletRequestService; //接口请求日志服务
    /**
     * Used only by getPersonInsuranceInfo, for the insured-place query and the real-name share,
     * both keyed by the caller's accessToken.
     */
    @Autowired
    private AlipayAppletService alipayAppletService;
    /**
     * Order rows are inserted by the fee-upload paths and found again by payOrdId, mdtrtId and/or
     * payToken in later calls.
     */
    @Autowired
    private IMkInsurancePayService insurancePayService;

    private Logger logger = LoggerFactory.getLogger(MkAlipayInsuranceService.class);

    /**
     * [6201] 费用明细上传接口
     *
     * @param params
     * @return
     */
    public JSONObject uldFeeInfo(JSONObject params) {

        // Only "11" registers a visit first; any other value sends params as given, with whatever
        // mdtrtId they already carry.
        String medType = params.getString("medType"); //就医类型
        // Putting the constant first means a missing medType (null) skips registration instead of
        // throwing.
        if ("11".equals(medType)) {
            //先登记就诊获取就诊ID
            String mdtrtid = getMdtrtID(params);
            // The visit ID goes both on the top level and into every fee detail row below.
            params.put("mdtrtId", mdtrtid);
            JSONArray array = params.getJSONArray("feedetailList");
            for (int i = 0; i < array.size(); i++) {
                JSONObject feedDetail = array.getJSONObject(i);
                feedDetail.put("mdtrtId", mdtrtid);
            }
        }

        //医保接口调用日志
        MkAppletRequest appletRequest = new MkAppletRequest(params);
        // The record is created after the mdtrtId injection, so its constructor sees the updated
        // params.
        appletRequest.setMkRequestMethod("[6201] 费用明细上传");

        //订单保存
        MkInsurancePay insurancePay = new MkInsurancePay(params);

        // A payOrdId and payToken are set on the order only on success; a failure code or an
        // exception marks it "-1" instead.
        try {
            //医保接口返回数据
            JSONObject resData = healthInsuranceService.uldFeeInfo(params, appletRequest);
            // In the response, code "0" means success and the payload sits under "data".
            if ("0".equals(resData.getString("code"))) {
                JSONObject data = resData.getJSONObject("data");
                insurancePay.setPayordid(data.getString("payOrdId")); //支付订单id
                insurancePay.setPaytoken(data.getString("payToken")); //支付凭证
            } else {
                //上传失败
                insurancePay.setOrdstas("-1");
                // The failed order is not returned early; it is still saved by the finally block
                // with status "-1".
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            }
            // The finally block runs before this value reaches the caller, so both rows are
            // already inserted.
            return resData;
        } catch (Exception e) {
            String errMsg = "[6201] 费用明细上传 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            insurancePay.setOrdstas("-1");
            // The cause is not attached, so callers see only this fixed message, while the finally
            // block still saves the "-1" order and the log.
            throw new BaseException(errMsg);
        } finally {
            // Runs on success, on a failure code and on an exception alike, so each upload that
            // enters the try leaves one order row and one log row.
            insurancePayService.insertMkInsurancePay(insurancePay);
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6202] 支付下单
     *
     * @param params
     * @return
     */
    public JSONObject payOrder(JSONObject params) {

        //医保接口调用日志
        MkAppletRequest appletRequest = new MkAppletRequest(params);
        // No order row is inserted here; the row saved by the upload is only updated.
        appletRequest.setMkRequestMethod("[6202] 支付下单");

        //医保信息
        MkInsurancePay insurancePay = new MkInsurancePay();
        // The probe uses payOrdId, mdtrtId and payToken from the request to fetch the stored row
        // before the call, so it can take the settlement amounts afterwards.
        insurancePay.setPayordid(params.getString("payOrdId"));
        insurancePay.setMdtrtid(params.getString("mdtrtId"));
        insurancePay.setPaytoken(params.getString("payToken"));
        // If no row matches, inpay is null; the call still proceeds and only the log is saved.
        MkInsurancePay inpay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

        try {
            //医保接口返回信息
            JSONObject resData = healthInsuranceService.payOrder(params, appletRequest);
            // A failure code leaves the order row untouched and only logs the message.
            if (!"0".equals(resData.getString("code"))) {
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            } else {
                if (inpay != null) {
                    //更新支付信息
                    JSONObject conData = resData.getJSONObject("data");
                    inpay.setOrdstas(conData.getString("ordStas"));
                    // Amounts are read from "data" as Float; for example a feeSumamt of "100.50"
                    // becomes 100.5f.
                    inpay.setFeesumamt(conData.getFloat("feeSumamt"));
                    inpay.setFundpay(conData.getFloat("fundPay"));
                    inpay.setOwnpayamt(conData.getFloat("ownPayAmt"));
                    inpay.setPsnacctpay(conData.getFloat("psnAcctPay"));
                    inpay.setOthFeeAmt(conData.getFloat("othFeeAmt"));
                    // Only runs when the stored row was found and the code was "0".
                    insurancePayService.updateMkInsurancePayAsyc(inpay);
                }
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6202] 支付下单 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            e.printStackTrace();
            JSONObject json = new JSONObject();
            json.put("error", e.getMessage());
            // The caller gets an object whose only key is "error", holding the exception message,
            // so it must check for that key instead of "code".
            return json;
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6203] 医保退款
     *
     * @param params
     * @return
     */
    public JSONObject refundOrder(JSONObject params) {

        //退款类型
        params.put("refdType", "HI");

        // refdType was set to "HI" just before, overriding any caller value, so both the logged
        // and the sent params carry it.
        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod("[6203] 医保退费");

        try {
            //医保退费
            JSONObject resData = healthInsuranceService.refundOrder(params, appletRequest);
            // The full refund response is logged at info level whatever its code.
            logger.info(resData.toJSONString());
            if (!"0".equals(resData.getString("code"))) {
                appletRequest.setMkAppletResponseData(resData.getString("message"));
                return resData;
            } else {
                JSONObject insureData = resData.getJSONObject("data");
                // Only a refStatus of exactly "SUCC" sets status "7"; a missing or different
                // refStatus copies the platform's ordStas instead, which is null if that key is
                // absent.
                if (insureData.containsKey("refStatus") && "SUCC".equals(insureData.getString("refStatus"))) {
                    //退款成功更改保险订单状态
                    MkInsurancePay insurancePay = new MkInsurancePay();
                    insurancePay.setPayordid(params.getString("payOrdId"));
                    // Looked up by payOrdId alone, and the variable is reassigned to the stored
                    // row before it is changed.
                    insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);
                    insurancePay.setOrdstas("7");
                    insurancePayService.updateMkInsurancePay(insurancePay);
                } else {
                    //退款未成功时记录平台的订单状态
                    MkInsurancePay insurancePay = new MkInsurancePay();
                    insurancePay.setPayordid(params.getString("payOrdId"));
                    insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);
                    insurancePay.setOrdstas(insureData.getString("ordStas"));
                    insurancePayService.updateMkInsurancePay(insurancePay);
                }
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6203] 医保退费 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            e.printStackTrace();
            // Any exception, including one from the lookups or updates above, ends up as this
            // fixed-message exception after the log is saved.
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6204] 医保订单信息同步
     *
     * @param params
     * @return
     */
    public JSONObject orderNotify(JSONObject params) {

        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod(" [6204] 医保订单信息同步");

        try {
            // Only the log is written; no order row is read or changed.
            JSONObject resData = healthInsuranceService.orderNotify(params, appletRequest);
            if (!"0".equals(resData.getString("code"))) {
                //同步失败
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6204] 医保订单信息同步 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6205]银行卡支付下单
     *
     * @param params
     * @return
     */
    public JSONObject medBankPay(JSONObject params) {

        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod(" [6205]银行卡支付下单");

        try {
            // As with 6204, only the log is written; the order row is not touched.
            JSONObject resData = healthInsuranceService.medBankPay(params, appletRequest);
            if (!"0".equals(resData.getString("code"))) {
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6205]银行卡支付下单 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6301]  医保订单结算结果查询
     *
     * @param params
     * @return
     */
    public JSONObject queryOrderInfo(JSONObject params) {

        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod(" [6301] 医保订单结算结果查询");

        // The stored row is fetched by payOrdId and payToken before the query.
        MkInsurancePay insurancePay = new MkInsurancePay();
        insurancePay.setPayordid(params.getString("payOrdId"));
        insurancePay.setPaytoken(params.getString("payToken"));
        MkInsurancePay inPay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

        try {
            JSONObject resData = healthInsuranceService.queryOrderInfo(params, appletRequest);
            if (!"0".equals(resData.getString("code"))) {
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            } else {
                // The status is copied only when the stored row is in status "1"; a row in any
                // other status, such as "-1" or "7", keeps its status here.
                if (inPay != null && "1".equals(inPay.getOrdstas())) {
                    inPay.setOrdstas(resData.getJSONObject("data").getString("ordStas"));
                    insurancePayService.updateMkInsurancePayAsyc(inPay);
                }
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6301] 医保订单结算结果查询 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6302] 医保结算结果通知
     *
     * @param params
     * @return
     */
    public JSONObject SettleNotify(JSONObject params) {

        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod("[6302] 医保结算结果通知");

        // params are used only for the log record; the reply is built locally.
        try {
            //接口返回信息
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "成功");
            // before() receives only success and message, because code is added after it returns.
            JSONObject result = healthInsuranceService.before(data, AlipayAppletConfig.in_appid,
                    AlipayAppletConfig.in_app_secret, AlipayAppletConfig.in_app_private_key);
            data.put("code", 0);
            // Keys from data overwrite same-named keys in result, so the reply always ends with
            // success true, the fixed message and code 0.
            result.putAll(data);
            return result;
        } catch (Exception e) {
            String errMsg = "[6302] 医保结算结果通知 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6401]费用明细上传撤销
     *
     * @param params
     * @return
     */
    public JSONObject revokeOrder(JSONObject params) {
        MkAppletRequest appletRequest = new MkAppletRequest(params);
        appletRequest.setMkRequestMethod("[6401]费用明细上传撤销");

        try {
            // As with 6204, only the log is written; the order row is not touched.
            JSONObject resData = healthInsuranceService.revokeOrder(params, appletRequest);
            if (!"0".equals(resData.getString("code"))) {
                appletRequest.setMkAppletResponseData(resData.getString("message"));
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6401]费用明细上传撤销 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            throw new BaseException(errMsg);
        } finally {
            appletRequestService.insertMkAppletRequest(appletRequest);
        }
    }

    /**
     * [6201] 费用明细上传后 [6202] 支付下单
     *
     * @param params
     * @return
     */
    public JSONObject uldFeeInfoPayOrder(JSONObject params) {

        //调用方请求流水号
        String requestid = params.getString("requestid");

        // Same visit registration as in uldFeeInfo, done before any log record exists, so a
        // failure here leaves no log row.
        String medType = params.getString("medType"); //就医类型
        if ("11".equals(medType)) {
            //先登记就诊获取就诊ID
            String mdtrtid = getMdtrtID(params);
            params.put("mdtrtId", mdtrtid);
            JSONArray array = params.getJSONArray("feedetailList");
            for (int i = 0; i < array.size(); i++) {
                JSONObject feedDetail = array.getJSONObject(i);
                feedDetail.put("mdtrtId", mdtrtid);
            }
        }

        //医保接口调用日志
        MkAppletRequest appletRequest = new MkAppletRequest(params);

        //支付相关数据
        JSONObject paramsP = new JSONObject();
        // Order fields are copied after the mdtrtId injection, so the order carries the new visit
        // ID, and before orgBizSer is removed from params.
        paramsP.put("orgCodg", params.getString("orgCodg")); //	医院编码:
        paramsP.put("chrgBchno", params.getString("chrgBchno")); //结算流水号:
        paramsP.put("payAuthNo", params.getString("payAuthNo")); //	支付授权码
        paramsP.put("feeType", params.getString("feeType")); //费用类别:
        paramsP.put("mdtrtId", params.getString("mdtrtId")); //就诊ID:
        paramsP.put("orgBizSer", params.getString("orgBizSer")); //下单时使用
        paramsP.put("sign", params.getString("sign"));

        // The first record logs the upload; the order step gets its own record further down.
        appletRequest.setMkRequestMethod("[6201] 费用明细上传");
        //订单保存
        MkInsurancePay insurancePay = new MkInsurancePay(params); //保险支付参数

        //费用明细上传接口去掉多余参数
        params.remove("orgBizSer");

        // These stay empty unless the upload succeeds; a failure code returns early, so the order
        // step never runs with empty values.
        String payOrderId = "";
        String payToken = "";

        // Keeps the upload's data so it can be merged into the order response.
        JSONObject uldJSON = new JSONObject();
        try {
            //医保接口返回数据
            JSONObject resData = healthInsuranceService.uldFeeInfo(params, appletRequest);
            if ("0".equals(resData.getString("code"))) {
                uldJSON = resData.getJSONObject("data");
                payOrderId = uldJSON.getString("payOrdId");
                payToken = uldJSON.getString("payToken");
                insurancePay.setPayordid(uldJSON.getString("payOrdId")); //支付订单id
                insurancePay.setPaytoken(uldJSON.getString("payToken")); //支付凭证
            } else {
                //上传失败
                appletRequest.setMkAppletResponseData(resData.getString("message"));
                // The finally block still saves the order row, without payOrdId or a "-1" status,
                // and the log; the 6202 step is skipped.
                return resData;
            }
        } catch (Exception e) {
            String errMsg = "[6201] 费用明细上传 发生异常";
            appletRequest.setMkAppletResponseData(errMsg);
            insurancePay.setOrdstas("-1"); //上传失败
            e.printStackTrace();
            throw new BaseException(errMsg);
        } finally {
            // Also runs on success, so the order row is inserted before the update below, which
            // takes its mkId from this object after this insert.
            insurancePayService.insertMkInsurancePay(insurancePay);
            appletRequestService.insertMkAppletRequest(appletRequest);
        }

        //订单参数
        paramsP.put("payOrdId", payOrderId);
        paramsP.put("payToken", payToken);
        // The order carries the payOrdId and payToken from the upload plus the caller's original
        // requestid.
        paramsP.put("requestid", requestid);
        //订单调用日志
        MkAppletRequest appletRequestP = new MkAppletRequest(paramsP);
        // A separate record, so the upload and the order are logged as two rows.
        appletRequestP.setMkRequestMethod("[6202] 支付下单");

        try {
            //医保接口返回信息
            JSONObject resData = healthInsuranceService.payOrder(paramsP, appletRequestP);
            if ("0".equals(resData.getString("code"))) {
                //下单成功更新订单金额信息
                JSONObject orderJSON = resData.getJSONObject("data");
                // The upload's keys overwrite same-named keys in the order data; for example, if
                // both carry payOrdId, the upload's value wins.
                orderJSON.putAll(uldJSON); //合并明细上传和支付信息
                resData.put("data", orderJSON);

                //返回给相关信息给商户支付
                resData.put("payToken", payToken);

                MkInsurancePay inPay = new MkInsurancePay();
                // A fresh object on which only mkId, the status and the amounts are set.
                inPay.setMkId(insurancePay.getMkId());

                //更新支付信息
                JSONObject conData = resData.getJSONObject("data");
                inPay.setOrdstas(conData.getString("ordStas"));
                inPay.setFeesumamt(conData.getFloat("feeSumamt"));
                inPay.setFundpay(conData.getFloat("fundPay"));
                inPay.setOwnpayamt(conData.getFloat("ownPayAmt"));
                inPay.setPsnacctpay(conData.getFloat("psnAcctPay"));
                inPay.setOthFeeAmt(conData.getFloat("othFeeAmt"));
                insurancePayService.updateMkInsurancePayAsyc(inPay);
            }
            return resData;
        } catch (Exception e) {
            String errMsg = "[6202] 支付下单 发生异常";
            appletRequestP.setMkAppletResponseData(errMsg);
            e.printStackTrace();
            throw new BaseException(errMsg);
        } finally {
            // Only the order's log is saved here; the order row from the first step is already
            // stored.
            appletRequestService.insertMkAppletRequest(appletRequestP);
        }
    }

    /**
     * 9001签到后通过1101查询参保人员信息
     *
     * @param params
     * @return
     */
    public JSONObject getPersonInsuranceInfo(JSONObject params) {

        // 授权码
        String accessToken = params.getString("accessToken");

        // The sign-in message is a fixed payload posted to insure_url, the same address the 1101
        // query uses below.
        logger.info("===9001 开始签到====");
        String insureUrl = AlipayAppletConfig.insure_url;

        // 签到报文
        String signin = "{\n" +
                "  \"cainfo\": \"\",\n" +
                "  \"dev_no\": \"\",\n" +
                "  \"dev_safe_info\": \"\",\n" +
                "  \"infno\": \"9001\",\n" +
                "  \"infver\": \"V1.0\",\n" +
                "  \"input\": {\n" +
                "    \"signIn\": {\n" +
                "      \"ip\": \"10.1.10.83\",\n" +
                "      \"mac\": \"6C4B9020ED3E\",\n" +
                "      \"opter_no\": \"ZQSL1\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"opter\": \"ZQSL1\",\n" +
                "  \"opter_name\": \"管理员\",\n" +
                "  \"opter_type\": \"1\",\n" +
                "  \"recer_sys_code\": \"MBS_LOCAL\",\n" +
                "  \"sign_no\": \"\",\n" +
                "  \"signtype\": \"\"\n" +
                "}";
        logger.info(signin);
        String retData = HttpUtils.sendJSONPost(insureUrl, signin);
        logger.info(retData);
        JSONObject retSign = JSONObject.parseObject(retData);
        // The sign-in must return infcode 0; the sign_no from output.signinoutb is then embedded
        // in the 1101 message.
        if (0 != retSign.getInteger("infcode")) {
            throw new BaseException("9001签到失败｜" + retSign.getString("err_msg"));
        }
        //签到返回signNo，后续接口使用
        String signno = retSign.getJSONObject("output").getJSONObject("signinoutb").getString("sign_no");

        //参保地查询
        logger.info("===医保地查询 =====");
        // This service and the real-name share report success as retcode "1", not code "0".
        JSONObject dataInsurance = alipayAppletService.medicalCardAuthQuery(accessToken);
        logger.info(dataInsurance.toJSONString());

        if (!"1".equals(dataInsurance.getString("retcode"))) {
            throw new BaseException("调用参保地接口失败｜" + dataInsurance.getString("retmsg"));
        }

        //参保地行政区划
        String insuplc_admdvs = dataInsurance.getJSONObject("data").getString("ins_city_code");

        //实名授权
        logger.info("===实名授权 =====");
        // Supplies certNo and userName for the 1101 message.
        JSONObject dataShare = alipayAppletService.getInfoShare(accessToken);

        if (!"1".equals(dataShare.getString("retcode"))) {
            throw new BaseException("调用实名授权接口失败｜" + dataShare.getString("retmsg"));
        }

        String certNo = dataShare.getJSONObject("data").getString("certNo");
        String userName = dataShare.getJSONObject("data").getString("userName");

        // 人员信息
        String psninfo = "{\n" +
                "  \"cainfo\": \"\",\n" +
                "  \"dev_no\": \"\",\n" +
                "  \"dev_safe_info\": \"\",\n" +
                "  \"infno\": \"1101\",\n" +
                "  \"infver\": \"V1.0\",\n" +
                "  \"input\": {\n" +
                "    \"data\": {\n" +
                "      \"card_sn\": \"\",\n" +
                "      \"certno\": \"\",\n" +
                "      \"mdtrt_cert_no\": \"" + escapeJson(certNo) + "\",\n" +
                "      \"mdtrt_cert_type\": \"02\",\n" +
                "      \"psn_cert_type\": \"\",\n" +
                "      \"psn_name\": \"" + escapeJson(userName) + "\",\n" +
                "      \"qry_date\": \"\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"insuplc_admdvs\": \"" + escapeJson(insuplc_admdvs) + "\",\n" +
                "  \"mdtrtarea_admvs\": \"130481\",\n" +
                "  \"opter\": \"171\",\n" +
                "  \"opter_name\": \"张三\",\n" +
                "  \"opter_type\": \"1\",\n" +
                "  \"recer_sys_code\": \"MBS_LOCAL\",\n" +
                "  \"sign_no\": \"" + signno + "\",\n" +
                "  \"signtype\": \"\"\n" +
                "}";

        //接口调用
        logger.info("===1101人员信息====");
        // The 1101 message embeds certNo as mdtrt_cert_no, userName, the insured-place city code
        // and sign_no; the values taken from the two Alipay responses pass through escapeJson.
        String retPsnInfo = HttpUtils.sendJSONPost(insureUrl, psninfo);
        JSONObject retPsn = JSONObject.parseObject(retPsnInfo);

        // getIntValue gives 0 when infcode is missing, so a reply without it passes this check.
        if (0 != retPsn.getIntValue("infcode")) {
            throw new BaseException("1101人员编码失败｜" + retPsn.getString("err_msg"));
        }

        JSONObject output = retPsn.getJSONObject("output");

        //基础信息
        JSONObject psnDataInfo = new JSONObject();
        // The result always holds psn_no; insutype and insuplc_admdvs are added only from insured
        // entries.
        psnDataInfo.put("psn_no", output.getJSONObject("baseinfo").getString("psn_no"));
        JSONArray insuinfos = output.getJSONArray("insuinfo");

        //只取在参保的医保信息
        for (int i = 0; i < insuinfos.size(); i++) {
            JSONObject insuinfo = insuinfos.getJSONObject(i);
            // Only entries with psn_insu_stas "1" count, and a later match overwrites an earlier
            // one; for example, entries [1/A, 0/B, 1/C] give insutype C, and with no match only
            // psn_no is returned.
            if ("1".equals(insuinfo.getString("psn_insu_stas"))) {
                psnDataInfo.put("insutype", insuinfo.getString("insutype")); //险种类型
                psnDataInfo.put("insuplc_admdvs", insuinfo.getString("insuplc_admdvs")); //参保地行政区划代码
            }
        }
        return psnDataInfo;
    }

    /**
     * 获取就诊ID
     *
     * @return
     */
    public String getMdtrtID(JSONObject params) {

        // Each call signs in anew, so a medType "11" upload makes two posts (9001 and 2201) before
        // the upload itself.
        logger.info("===9001 开始签到====");
        String insureUrl = AlipayAppletConfig.insure_url;

        // 签到报文
        String signin = "{\n" +
                "  \"cainfo\": \"\",\n" +
                "  \"dev_no\": \"\",\n" +
                "  \"dev_safe_info\": \"\",\n" +
                "  \"infno\": \"9001\",\n" +
                "  \"infver\": \"V1.0\",\n" +
                "  \"input\": {\n" +
                "    \"signIn\": {\n" +
                "      \"ip\": \"10.1.10.83\",\n" +
                "      \"mac\": \"6C4B9020ED3E\",\n" +
                "      \"opter_no\": \"ZQSL1\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"opter\": \"ZQSL1\",\n" +
                "  \"opter_name\": \"管理员\",\n" +
                "  \"opter_type\": \"1\",\n" +
                "  \"recer_sys_code\": \"MBS_LOCAL\",\n" +
                "  \"sign_no\": \"\",\n" +
                "  \"signtype\": \"\"\n" +
                "}";
        logger.info(signin);
        String retData = HttpUtils.sendJSONPost(insureUrl, signin);
        logger.info(retData);
        JSONObject retSign = JSONObject.parseObject(retData);
        // getInteger is compared by unboxing, so this check expects infcode to be present in the
        // reply.
        if (0 != retSign.getInteger("infcode")) {
            logger.info(retSign.toJSONString());
            throw new BaseException("9001签到失败｜" + retSign.getString("err_msg"));
        }

        //签到返回signNo，后续接口使用
        String signno = retSign.getJSONObject("output").getJSONObject("signinoutb").getString("sign_no");

        // 输入
        String outpatient2201 = "{\n" +
                "  \"cainfo\": \"\",\n" +
                "  \"dev_no\": \"\",\n" +
                "  \"dev_safe_info\": \"\",\n" +
                "  \"infno\": \"2201\",\n" +
                "  \"infver\": \"V1.0\",\n" +
                "  \"input\": {\n" +
                "    \"data\": {\n" +
                "      \"atddr_no\": \"" + escapeJson(params.getString("atddrNo")) + "\",\n" +
                "      \"begntime\": \"" + escapeJson(params.getString("begntime")) + "\",\n" +
                "      \"caty\": \"" + escapeJson(params.getString("caty")) + "\",\n" +
                "      \"dept_code\": \"" + escapeJson(params.getString("deptCode")) + "\",\n" +
                "      \"dept_name\": \"" + escapeJson(params.getString("deptName")) + "\",\n" +
                "      \"dr_name\": \"" + escapeJson(params.getString("drName")) + "\",\n" +
                "      \"insutype\": \"" + escapeJson(params.getString("insutype")) + "\",\n" +
                "      \"ipt_otp_no\": \"MH0000" + System.currentTimeMillis() + "\",\n" +
                "      \"mdtrt_cert_no\": \"" + escapeJson(params.getString("idNo")) + "\",\n" +
                "      \"mdtrt_cert_type\": \"02\",\n" +
                "      \"psn_no\": \"" + escapeJson(params.getString("psnNo")) + "\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"insuplc_admdvs\": \"" + escapeJson(params.getString("insuCode")) + "\",\n" +
                "  \"mdtrtarea_admvs\": \"130481\",\n" +
                "  \"opter\": \"171\",\n" +
                "  \"opter_name\": \"张三\",\n" +
                "  \"opter_type\": \"1\",\n" +
                "  \"recer_sys_code\": \"MBS_LOCAL\",\n" +
                "  \"sign_no\": \"" + signno + "\",\n" +
                "  \"signtype\": \"\"\n" +
                "}";

        //接口调用

        String retData2201 = HttpUtils.sendJSONPost(insureUrl, outpatient2201);
        // The 2201 message maps atddrNo, begntime, caty, deptCode, deptName, drName, insutype,
        // idNo, psnNo and insuCode from params, each escaped; ipt_otp_no is a fixed prefix plus
        // the current millis, so two calls in the same millisecond send the same number.
        logger.info(retData2201);
        JSONObject retMdtrtid = JSONObject.parseObject(retData2201);

        // A failure code aborts the fee upload before any order or log row is created.
        if (0 != retMdtrtid.getInteger("infcode")) {
            logger.info(retMdtrtid.toJSONString());
            throw new BaseException("2201获取就诊ID失败｜" + retMdtrtid.getString("err_msg"));
        }

        // The visit ID is read from output.data.mdtrt_id and becomes mdtrtId in the caller's
        // params.
        String mdtrtid = retMdtrtid.getJSONObject("output").getJSONObject("data").getString("mdtrt_id");
        logger.info("==================2201就诊ID==================");
        logger.info(mdtrtid);
        return mdtrtid;
    }

    /**
     * 转义拼接进报文的字符串值，null 仍输出为 null
     */
    private static String escapeJson(String value) {
        // String.valueOf turns null into the text null, and toJSONString quotes and escapes the
        // value; for example a"b becomes "a\"b".
        String quoted = JSONObject.toJSONString(String.valueOf(value));
        // Dropping the first and last characters removes the surrounding quotes, so the escaped
        // text can sit between the quotes already written in the message.
        return quoted.substring(1, quoted.length() - 1);
    }
}
