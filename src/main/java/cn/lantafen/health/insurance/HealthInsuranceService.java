/*
 * Builds signed, SM4-encrypted requests for a set of numbered insurance endpoints (6201 to 6401),
 * posts them under AlipayAppletConfig.in_url, and turns replies back into verified JSON. Each
 * remote call runs before, which wraps the business data in the shared pubParam header, signs it
 * and encrypts it; then HttpUtils.sendJSONPost; then after, which decrypts and checks the reply's
 * signature. The notify methods do not post anything: they pass the incoming callback body
 * straight to after. Overloads that take an MkAppletRequest also store the processed reply on it.
 * getRegistInfo and getClinicInfo build 6201 fee-upload bodies from a few caller fields.
 */
package cn.lantafen.health.insurance;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.common.utils.HttpUtils;
import cn.lantafen.health.common.utils.JSONUtils;
import cn.lantafen.health.insurance.utils.SignAndEncodeUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service
@DependsOn("alipayAppletConfig")
public class HealthInsuranceService {
    private static Logger logger = LoggerFactory.getLogger(HealthInsuranceService.class);
    //平台参数, 每次请求复制一份
    JSONObject pubParam = getPubParam();

    @PostConstruct
    void init() {
        JSONObject pubParam = new JSONObject();
        pubParam.put("appId", AlipayAppletConfig.in_appid);
        pubParam.put("version", "2.0.1");
        pubParam.put("encType", "SM4");
        pubParam.put("signType", "SM2");
    }

    /**
     * 封装平台请求参数
     */
    static JSONObject getPubParam() {
        // Builds the fixed request header: app id, interface version, SM4 as the data cipher and
        // SM2 as the signature type. The pubParam field gets one copy at construction, and the
        // before methods clone it for each request.
        JSONObject pubParam = new JSONObject();
        pubParam.put("appId", AlipayAppletConfig.in_appid);
        pubParam.put("version", "2.0.1");
        pubParam.put("encType", "SM4");
        pubParam.put("signType", "SM2");
        return pubParam;
    }

    /**
     * 6201-费用登记并上传用户权益信息
     */
    public JSONObject uldFeeInfo(JSONObject dataParam) {
        // Posts the caller's data as a 6201 fee upload and logs the raw reply before it is
        // processed. Any exception is caught and printed, and the method then returns null.
        logger.info("================[6201] 费用明细上传 ========================");
        try {
            // 组装通用请求参数
        	 dataParam.put("orgCodg", AlipayAppletConfig.org_no);
            // orgCodg is put into the caller's dataParam just above, before before() runs. It
            // therefore ends up inside both the signature and the encrypted payload, and the
            // caller's object keeps the new key afterwards.
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/uldFeeInfo", pubParam.toString());
            logger.info("================[6201] 费用明细上传 response param========================");
            logger.info(respContent);
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6202-支付下单
     */
    public JSONObject payOrder(JSONObject dataParam) {

        // Uses the same before, post, after sequence as uldFeeInfo, against the pay_order path. It
        // returns the reply from after, or null if anything throws.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/pay_order", pubParam.toString());
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6203-医保退费
     */
    public JSONObject refundOrder(JSONObject dataParam) {
        // Sends the data to the refund_Order path in a single attempt. The retry on code 360086
        // exists only in the MkAppletRequest overload.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/refund_Order", pubParam.toString());
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6204-医保订单信息同步
     */
    public static JSONObject orderNotify(JSONObject dataParam) {
        // No request is sent here. The incoming callback JSON is serialized and passed to after as
        // if it were a reply, so its code is checked, its encData is decrypted and its signature
        // is validated.
        try {
            //仅解密JSON
        	return after(dataParam.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6205- 医保预结算
     */
    public JSONObject medBankPay(JSONObject dataParam) {
        // Runs before, post and after against the medBankPay path. It returns null on any
        // exception.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/medBankPay", pubParam.toString());
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6301-医保订单结算结果查询
     */
    public JSONObject queryOrderInfo(JSONObject dataParam) {
        // Runs before, post and after against the query_order_info path. Unlike the
        // MkAppletRequest overload, this one does not add orgCodg itself.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/query_order_info", pubParam.toString());
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6303-结算单信息同步
     */
    public static JSONObject SettleNotify(JSONObject dataParam) {
        // Works like orderNotify: the callback body is decrypted and verified by after, and
        // nothing is posted.
        try {
            //仅解密JSON
        	 return after(dataParam.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6401-医保订单结果撤销
     */
    public JSONObject revokeOrder(JSONObject dataParam) {
        // Runs before, post and after against the revoke_order path. It returns null on any
        // exception.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/revoke_order", pubParam.toString());
            return after(respContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /******************************** 支持入参支付宝小程序 *********************/

    /**
     * 6201-费用登记并上传用户权益信息(新)
     */
    public JSONObject uldFeeInfo(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Strips requestid and sign through the MkAppletRequest overload of before, posts to
        // uldFeeInfo, and saves the processed reply as a string on appletRequest. If any step
        // throws, it returns an empty JSONObject rather than null.
        logger.info("================[6201] 费用明细上传 ========================");
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/uldFeeInfo", pubParam.toString());
            logger.info("================[6201] 费用明细上传 response param========================");
            logger.info(respContent);
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }


    /**
     * 6202-支付下单
     */
    public JSONObject payOrder(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Posts to pay_order and records the processed reply on appletRequest. The reply is stored
        // only after after() succeeds, so a failure leaves the field untouched and returns null.
        logger.info("================ [6202] 支付下单 ========================");
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/pay_order", pubParam.toString());
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6203-医保退费
     */
    public JSONObject refundOrder(JSONObject dataParam, MkAppletRequest appletRequest) {
        logger.info("================[6203] 医保退费========================");
        // After the first reply is stored, code 360086 triggers exactly one more post of the same
        // envelope, with the same timestamp, encData and signData. The second reply is appended to
        // the stored text rather than replacing it.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/refund_Order", pubParam.toString());
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            //返回360086时再发起一次退费
            if("360086".equals(respJSON.getString("code"))){
                // The retry reuses pubParam unchanged, so both posts carry the same signature.
                respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/refund_Order", pubParam.toString());
                respJSON = after(respContent);
                //第二次返回订单已医保全部退款时视为成功
                appletRequest.setMkInsuranceResponseData(appletRequest.getMkInsuranceResponseData() + respJSON.toJSONString());
                // When the second reply has code 360040 and a message containing the
                // fully-refunded text, only its code is rewritten to "0", so callers read it as a
                // success. The stored response text keeps the original 360040. If message is
                // absent, contains throws, and the catch makes the method return null.
                if("360040".equals(respJSON.getString("code")) && respJSON.getString("message").contains("054订单已医保全部退款")){
                    respJSON.put("code","0");
                }
            }
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6204-医保订单信息同步
     */
    public JSONObject orderNotify(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Only logs and decrypts the callback JSON through after. appletRequest is not written.
        logger.info("================ [6204] 医保订单信息同步 ========================");
        try {
            //仅解密JSON
            return after(dataParam.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6205- 医保预结算
     */
    public JSONObject medBankPay(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Posts to medBankPay and stores the processed reply on appletRequest.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/medBankPay", pubParam.toString());
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 6301-医保订单结算结果查询
     */
    public JSONObject queryOrderInfo(JSONObject dataParam, MkAppletRequest appletRequest) {
        logger.info("================【6301】医保订单结算结果查询========================");
        try {
            // orgCodg is added to the caller's map before before() sorts and signs it, so the
            // organisation code is part of the signed and encrypted data.
            dataParam.put("orgCodg", AlipayAppletConfig.org_no);
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/query_order_info", pubParam.toString());
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6303-结算单信息同步
     */
    public JSONObject SettleNotify(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Decrypts and verifies the callback body through after, with no request and no update to
        // appletRequest.
        try {
            //仅解密JSON
            return after(dataParam.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 6401-医保订单结果撤销
     */
    public JSONObject revokeOrder(JSONObject dataParam, MkAppletRequest appletRequest) {
        // Posts to revoke_order and stores the processed reply on appletRequest. It returns null
        // if any step throws.
        try {
            // 组装通用请求参数
            JSONObject pubParam = before(dataParam, appletRequest);
            String respContent = HttpUtils.sendJSONPost(AlipayAppletConfig.in_url+"/org/local/api/hos/revoke_order", pubParam.toString());
            JSONObject respJSON = after(respContent);
            //返回报文转字符串保存
            appletRequest.setMkInsuranceResponseData(respJSON.toJSONString());
            return respJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        HealthInsuranceService s = new HealthInsuranceService();
        String content = "af99fb613f73e4240b91ef8214306fa6bf4c8a06304b9b5907b22216254b26140764fe043a57282159472df4a2f9f3173d39f862376301ad434fffca236bf39263e190526963ad613fef3905f32532ac96da8cf33da8585f47b20d7bc519237f986c6b3e3465df704a10127cb3aad036db30584e34e0cef5af1a05de33233d65e29c492dd15ebd1b1590c1678a7849a0abf48f3cf1a62f8a0c0217df1d3cdc92d86e235ab9a28030d807889e000a5d50ed3f6a39971cbdea7f402e26173f1c8e5f06aa2840eb1ceb72050fef6267a713";

        // Current epoch milliseconds give one fresh number, which the sample below reuses for
        // chrgBchno, drordNo, feedetlSn and medOrgOrd.
        Long serialno = System.currentTimeMillis();
        content = "{ \"acctUsedFlag\": \"1\", \"atddrNo\": \"11\", \"begntime\": \"2024-06-12 18:01:28\", \"caty\": \"A50.09\", \"chrgBchno\": \""+serialno+"\", \"deptCode\": \"101\", \"deptName\": \"治未病科\", \"diseCodg\": \"Z00.001\", \"diseName\": \"健康检查\", \"diseinfoList\": [ { \"diagCode\": \"Z00.001\", \"diagDept\": \"101\", \"diagName\": \"健康检查\", \"diagSrtNo\": \"1\", \"diagTime\": \"2024-06-13 10:01:28\", \"diagType\": \"1\", \"diseDorName\": \"123345\", \"diseDorNo\": \"123345\", \"valiFlag\": \"1\" } ], \"drName\": \"123345\", \"feeType\": \"01\", \"feedetailList\": [ { \"acordDeptCodg\": \"\", \"acordDeptName\": \"\", \"bilgDeptCodg\": \"101\", \"bilgDeptName\": \"治未病科\", \"bilgDrCodg\": \"123345\", \"bilgDrName\": \"123345\", \"chrgBchno\": \""+serialno+"\", \"cnt\": \"1\", \"detItemFeeSumamt\": \"25\", \"diseCodg\": \"\", \"drordNo\": \""+serialno+"\", \"dscgTkdrugFlag\": \"\", \"etipFlag\": \"\", \"etipHospCode\": \"\", \"feeOcurTime\": \"2024-06-13 10:33:41\", \"expContent\": \"\", \"feedetlSn\": \""+serialno+"\", \"hospApprFlag\": \"1\", \"initFeedetlSn\": \"\", \"matnFeeFlag\": \"\", \"medListCodg\": \"001102000010000-11020000100\", \"medListName\": \"普通门诊诊察费\", \"medListSpc\": \"次\", \"medType\": \"12\", \"medinsListCodg\": \"y1\", \"memo\": \"\", \"ordersDrCode\": \"\", \"ordersDrName\": \"\", \"prdDays\": \"\", \"pric\": \"25\", \"psnNo\": \"10000000000000000000000001\", \"rxCircFlag\": \"0\", \"sinDosDscr\": \"\", \"tcmdrugUsedWay\": \"\", \"usedFrquDscr\": \"\" } ], \"idNo\": \"110101199001011234\", \"idType\": \"01\", \"insuCode\": \"130402\", \"insuplcAdmdvs\": \"130499\", \"insutype\": \"390\", \"iptOtpNo\": \"21000325\", \"mdtrtCertType\": \"02\", \"mdtrtId\": \"\", \"medOrgOrd\": \""+serialno+"\", \"medType\": \"12\", \"medfeeSumamt\": \"25\", \"mdtrtId\": \"\", \"orgCodg\": \"H13040207288\", \"payAuthNo\": \"AUTH130100202406151109130008717\", \"psnNo\": \"10000000000000000000000001\", \"psnSetlway\": \"01\", \"uldLatlnt\": \"0,0\", \"userName\": \"赵明\" }";
        content = "{ \"acctUsedFlag\": \"1\", \"atddrNo\": \"11\", \"begntime\": \"2024-06-12 18:01:28\", \"caty\": \"A50.09\", \"chrgBchno\": \"1718353537373\", \"deptCode\": \"101\", \"deptName\": \"治未病科\", \"diseCodg\": \"Z00.001\", \"diseName\": \"健康检查\", \"diseinfoList\": [ { \"diagCode\": \"Z00.001\", \"diagDept\": \"101\", \"diagName\": \"健康检查\", \"diagSrtNo\": \"1\", \"diagTime\": \"2024-06-13 10:01:28\", \"diagType\": \"1\", \"diseDorName\": \"123345\", \"diseDorNo\": \"123345\", \"valiFlag\": \"1\" } ], \"drName\": \"123345\", \"feeType\": \"01\", \"feedetailList\": [ { \"acordDeptCodg\": \"\", \"acordDeptName\": \"\", \"bilgDeptCodg\": \"101\", \"bilgDeptName\": \"治未病科\", \"bilgDrCodg\": \"123345\", \"bilgDrName\": \"123345\", \"chrgBchno\": \"1718353537373\", \"cnt\": \"1\", \"detItemFeeSumamt\": \"25\", \"diseCodg\": \"\", \"drordNo\": \"1718353537373\", \"dscgTkdrugFlag\": \"\", \"etipFlag\": \"\", \"etipHospCode\": \"\", \"expContent\": \"\", \"feeOcurTime\": \"2024-06-13 10:33:41\", \"feedetlSn\": \"1718353537373\", \"hospApprFlag\": \"1\", \"initFeedetlSn\": \"\", \"matnFeeFlag\": \"\", \"medListCodg\": \"001102000010000-11020000100\", \"medListName\": \"普通门诊诊察费\", \"medListSpc\": \"次\", \"medType\": \"12\", \"medinsListCodg\": \"y1\", \"memo\": \"\", \"ordersDrCode\": \"\", \"ordersDrName\": \"\", \"prdDays\": \"\", \"pric\": \"25\", \"psnNo\": \"10000000000000000000000002\", \"rxCircFlag\": \"0\", \"sinDosDscr\": \"\", \"tcmdrugUsedWay\": \"\", \"usedFrquDscr\": \"\" } ], \"idNo\": \"110101199002022345\", \"idType\": \"01\", \"insuCode\": \"130402\", \"insuplcAdmdvs\": \"130402\", \"insutype\": \"310\", \"iptOtpNo\": \"21000325\", \"mdtrtCertType\": \"02\", \"mdtrtId\": \"\", \"medOrgOrd\": \"1718353537373\", \"medType\": \"12\", \"medfeeSumamt\": \"25\", \"orgCodg\": \"H13040207288\", \"payAuthNo\": \"AUTH130100202406151144330008724\", \"psnNo\": \"10000000000000000000000002\", \"psnSetlway\": \"01\", \"uldLatlnt\": \"0,0\", \"userName\": \"孙丽\" }";
        // Only the content assigned last is parsed. uldFeeInfo then adds orgCodg and posts it, and
        // the printed result is null if anything in that call threw.
        JSONObject params = JSONObject.parseObject(content);
        JSONObject result = s.uldFeeInfo(params);
        System.out.println(result);
    }

    /**
     * 配置公共参数
     */
    public JSONObject before(JSONObject dataParam) throws Exception {
        // Each request works on its own clone, so timestamp, data, encData and signData never end
        // up in the shared pubParam template.
        JSONObject pubParam = this.pubParam.clone();
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        // The business data is put into the header through JSONUtils.startSort, and the whole
        // header is passed through it again. The signature is computed over the header while it
        // still holds the plaintext data under "data", so signing has to happen before that key is
        // removed.
        dataParam = JSONUtils.startSort(dataParam);
        pubParam.put("data", dataParam);
        pubParam = JSONUtils.startSort(pubParam);
        logger.info("================pubParam==============");
        logger.info(pubParam.toJSONString());
        String signData = SignAndEncodeUtil.createSignEncoderBase64(pubParam, AlipayAppletConfig.in_app_secret, AlipayAppletConfig.in_app_private_key);
        // The encryption step receives the sorted data object's JSON string together with the app
        // id and secret. The result travels as encData in place of the plaintext.
        String encData = SignAndEncodeUtil.encryptSm4ECB(dataParam.toJSONString(), AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret);
        logger.info("================dataParam==============");
        logger.info(dataParam.toJSONString());
        // The plaintext data is removed only after both signing and encryption have read it. The
        // envelope sent holds appId, version, encType, signType, timestamp, encData and signData.
        pubParam.remove("data");
        pubParam.put("encData", encData);
        pubParam.put("signData", signData);
        logger.info("================request param========================");
        logger.info(pubParam.toJSONString());
        return pubParam;
    }

    /**
     * 配置公共参数
     */
    public JSONObject before(JSONObject dataParam, String in_appid, String in_app_secret, String in_app_private_key) throws Exception {
        // Same steps as the single-argument before, but the signature and encryption use the
        // secret, private key and app id passed in rather than AlipayAppletConfig. Replies still
        // go through after, which always decrypts with the configured app id and secret.
        JSONObject pubParam = this.pubParam.clone();
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        dataParam = JSONUtils.startSort(dataParam);
        pubParam.put("data", dataParam);
        pubParam = JSONUtils.startSort(pubParam);
        logger.info("================pubParam==============");
        logger.info(pubParam.toJSONString());
        String signData = SignAndEncodeUtil.createSignEncoderBase64(pubParam, in_app_secret, in_app_private_key);
        String encData = SignAndEncodeUtil.encryptSm4ECB(dataParam.toJSONString(), in_appid, in_app_secret);

        logger.info("================dataParam==============");
        logger.info(dataParam.toJSONString());
        pubParam.remove("data");
        pubParam.put("encData", encData);
        pubParam.put("signData", signData);
        logger.info("================request param========================");
        logger.info(pubParam.toJSONString());
        return pubParam;
    }

    /**
     * 配置公共参数(新)
     */
    public JSONObject before(JSONObject dataParam, MkAppletRequest appletRequest) throws Exception {
        //requestid 和 sign 不参与签名加密
        dataParam.remove("requestid");
        // requestid and sign are removed from the caller's own map, not from a copy. This keeps
        // them out of both the signature and the encrypted data, and the caller's object no longer
        // has them afterwards.
        dataParam.remove("sign");

        // From here on the steps match the single-argument before, using the configured secret,
        // private key and app id.
        JSONObject pubParam = this.pubParam.clone();
        pubParam.put("timestamp", DateUtils.dateTimeNow());
        dataParam = JSONUtils.startSort(dataParam);
        pubParam.put("data", dataParam);
        pubParam = JSONUtils.startSort(pubParam);
        logger.info("================pubParam==============");
        logger.info(pubParam.toJSONString());
        String signData = SignAndEncodeUtil.createSignEncoderBase64(pubParam, AlipayAppletConfig.in_app_secret, AlipayAppletConfig.in_app_private_key);
        logger.info("============in_appid {}====================", AlipayAppletConfig.in_appid);
        String encData = SignAndEncodeUtil.encryptSm4ECB(dataParam.toJSONString(), AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret);
        logger.info("================dataParam==============");
        logger.info(dataParam.toJSONString());
        pubParam.remove("data");
        pubParam.put("encData", encData);
        pubParam.put("signData", signData);
        logger.info("================request param========================");
        logger.info(pubParam.toJSONString());
        return pubParam;
    }

    /**
     * 解密返回报文
     */
    public static JSONObject after(String respContent) throws Exception {
        // A reply whose code is not the string "0", including a missing code, is returned exactly
        // as parsed. It has no decrypted data and no flag key, so callers can tell the two kinds
        // of result apart by whether flag is present.
        JSONObject result = JSONObject.parseObject(respContent);
        if (!"0".equals(result.getString("code"))) {
            //错误信息直接返回
            return result;
        }
        // On success, encData is decrypted with the configured app id and secret, and the result
        // goes through JSONUtils.startSort before it is placed in the object that is checked.
        String resultEncData = result.getString("encData");
        JSONObject resultEncDataObj = SignAndEncodeUtil.decryptSm4ECB(resultEncData, AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret);
        resultEncDataObj = JSONUtils.startSort(resultEncDataObj);
        String resultSignData = result.getString("signData");
        // Rebuilds the signed envelope from the reply's header fields, with the decrypted data
        // under "data". encType and signType are fixed to SM4 and SM2 rather than taken from the
        // reply. The reply's signData is included in the object handed to validateSign.
        JSONObject signJson = new JSONObject();
        signJson.put("appId", result.get("appId"));
        signJson.put("code", result.get("code"));
        signJson.put("data", resultEncDataObj);
        signJson.put("encType", "SM4");
        signJson.put("message", result.get("message"));
        signJson.put("signData", resultSignData);
        signJson.put("signType", "SM2");
        signJson.put("success", result.get("success"));
        signJson.put("timestamp", result.get("timestamp"));
        signJson.put("version", result.get("version"));
        // The outcome is kept as a flag key on the returned object. Callers of a successful reply
        // should check flag, because this method does not throw when verification fails.
        Boolean flag = SignAndEncodeUtil.validateSign(signJson);
        logger.info("===验签结果====={}", flag);
        signJson.put("flag", flag);
        // Only Boolean.TRUE counts as verified, so a false or null result drops the decrypted data
        // and leaves the header fields and flag.
        if (!Boolean.TRUE.equals(flag)) {
            //验签不通过时不返回解密数据
            signJson.remove("data");
        }
        return signJson;
    }

    /************************ 以下为模板模块********************************/

    /**
     * 配置入参参数
     */
    public JSONObject getRegistInfo(JSONObject params) {

        // Maps a few caller fields into a complete 6201 body with one diagnosis and one fee line.
        // Many fields are fixed constants, such as the diagnosis code, the insurance area code,
        // medType 12 and settlement way 01. A missing param yields a null value for its key.
        JSONObject pubParam = new JSONObject();
        // One timestamp from DateUtils.getTime is used for both begntime and the diagnosis
        // diagTime. Fee time, by contrast, comes from the caller's feeOcurTime.
        String datetime = DateUtils.getTime();

        pubParam.put("acctUsedFlag", params.getString("acctUsedFlag"));
        pubParam.put("atddrNo", params.getString("atddrNo"));
        pubParam.put("begntime", datetime);
        pubParam.put("caty", params.getString("caty"));
        pubParam.put("chrgBchno", params.getString("chrgBchno"));
        pubParam.put("deptCode", params.getString("deptCode"));
        pubParam.put("deptName", params.getString("deptName"));
        pubParam.put("diseCodg", "Z00.001");
        pubParam.put("diseName", "健康检查");
        pubParam.put("drName", params.getString("drName"));
        pubParam.put("feeType", "01");
        pubParam.put("idType", "01");
        pubParam.put("insuCode", "130402");
        pubParam.put("insutype", params.getString("insutype"));
        pubParam.put("iptOtpNo", params.getString("iptOtpNo"));
        pubParam.put("mdtrtCertType", "01");
        pubParam.put("mdtrtId", "");
        pubParam.put("medOrgOrd", params.getString("medOrgOrd"));
        pubParam.put("medType", "12");
        pubParam.put("medfeeSumamt", params.getString("medfeeSumamt"));
        // orgCodg comes from configuration, not from params.
        pubParam.put("orgCodg", AlipayAppletConfig.org_no);
        pubParam.put("idNo",params.getString("idNo"));
        pubParam.put("psnNo", params.getString("psnNo"));
        pubParam.put("userName", params.getString("userName"));
        pubParam.put("payAuthNo", params.getString("payAuthNo"));
        pubParam.put("insuplcAdmdvs", params.getString("insuplcAdmdvs"));
        pubParam.put("psnSetlway", "01");
        pubParam.put("uldLatlnt", "0,0");

        JSONObject diseParam = new JSONObject();

        diseParam.put("diagCode", "Z00.001");
        // The diagnosis reuses the visit's department code, and the doctor's name and number come
        // from drName and atddrNo.
        diseParam.put("diagDept", params.getString("deptCode"));
        diseParam.put("diagName", "健康检查");
        diseParam.put("diagSrtNo", "1");
        diseParam.put("diagTime", datetime);
        diseParam.put("diagType", "1");
        diseParam.put("diseDorName",params.getString("drName"));
        diseParam.put("diseDorNo", params.getString("atddrNo"));
        diseParam.put("valiFlag", "1");

        // diseinfoList always holds exactly this single entry.
        JSONArray arrayDise = new JSONArray();

        arrayDise.add(diseParam);
        pubParam.put("diseinfoList", arrayDise);

        JSONObject feedParam = new JSONObject();
        feedParam.put("acordDeptCodg", "");
        feedParam.put("acordDeptName", "");
        feedParam.put("bilgDeptCodg", params.getString("deptCode"));
        feedParam.put("bilgDeptName", params.getString("deptName"));
        feedParam.put("bilgDrCodg", params.getString("atddrNo"));
        feedParam.put("bilgDrName", params.getString("drName"));
        // chrgBchno is reused as the fee line's batch number, drordNo and feedetlSn.
        feedParam.put("chrgBchno", params.getString("chrgBchno"));
        feedParam.put("cnt", "1");
        // The single fee line uses medfeeSumamt as both its line total and its unit price, with
        // cnt fixed at "1", so count times price equals the total. For example, medfeeSumamt "25"
        // gives cnt 1, pric 25, detItemFeeSumamt 25, and a visit total of 25.
        feedParam.put("detItemFeeSumamt", params.getString("medfeeSumamt"));
        feedParam.put("diseCodg", "");

        feedParam.put("drordNo",  params.getString("chrgBchno"));
        feedParam.put("dscgTkdrugFlag", "");
        feedParam.put("etipFlag", "");
        feedParam.put("etipHospCode", "");
        feedParam.put("expContent", "");
        feedParam.put("feeOcurTime", params.getString("feeOcurTime"));
        feedParam.put("feedetlSn",  params.getString("chrgBchno"));
        feedParam.put("hospApprFlag", "1");
        feedParam.put("initFeedetlSn", "");
        feedParam.put("matnFeeFlag", "");
        feedParam.put("mdtrtId", "");
        feedParam.put("medListCodg", "001102000010000-11020000100");
        feedParam.put("medListName", "普通门诊诊察费");
        feedParam.put("medListSpc", "次");
        feedParam.put("medType", "12");
        feedParam.put("medinsListCodg", "y1");
        feedParam.put("memo", "");
        feedParam.put("ordersDrCode", "");
        feedParam.put("ordersDrName", "");
        feedParam.put("prdDays", "");
        feedParam.put("pric", params.getString("medfeeSumamt"));
        feedParam.put("psnNo", params.getString("psnNo"));
        feedParam.put("rxCircFlag", "0");
        feedParam.put("sinDosDscr", "");
        feedParam.put("tcmdrugUsedWay", "");
        feedParam.put("usedFrquDscr", "");

        // feedetailList always holds exactly this one line.
        JSONArray feedDise = new JSONArray();
        feedDise.add(feedParam);
        pubParam.put("feedetailList", feedDise);
        return pubParam;
    }

    /**
     * 配置入参参数
     */
    public JSONObject getClinicInfo(JSONObject params) {
        // Starts from a fixed template body, and only the fields set below are replaced.
        // Everything else, including cnt, pric, detItemFeeSumamt, medfeeSumamt and the diagnosis
        // list, keeps the template's values.
        String data = "{ \"acctUsedFlag\": \"1\", \"atddrNo\": \"1722\", \"begntime\": \"2024-06-25 18:11:09\", \"caty\": \"A50\", \"chrgBchno\": \"3528508\", \"deptCode\": \"114\", \"deptName\": \"中医科\", \"diseCodg\": \"BNP020\", \"diseName\": \"胃痞病\", \"diseinfoList\": [ { \"diagCode\": \"BNP020\", \"diagDept\": \"A50\", \"diagName\": \"胃痞病(气滞血郁证)\", \"diagSrtNo\": \"1\", \"diagTime\": \"2024-05-26 17:56:55\", \"diagType\": \"3\", \"diseDorName\": \"陈华\", \"diseDorNo\": \"D130481014891\", \"valiFlag\": \"1\" } ], \"drName\": \"陈华\", \"feeType\": \"01\", \"feedetailList\": [ { \"acordDeptCodg\": \"\", \"acordDeptName\": \"\", \"bilgDeptCodg\": \"A50\", \"bilgDeptName\": \"中医科\", \"bilgDrCodg\": \"D130481014891\", \"bilgDrName\": \"陈华\", \"chrgBchno\": \"3470977\", \"cnt\": \"200\", \"detItemFeeSumamt\": \"25\", \"diseCodg\": \"BNP020\", \"drordNo\": \"2151658\", \"dscgTkdrugFlag\": \"\", \"etipFlag\": \"\", \"etipHospCode\": \"\", \"expContent\": \"-\", \"feeOcurTime\": \"2024-05-26 18:11:09\", \"feedetlSn\": \"4892626\", \"hospApprFlag\": \"1\", \"initFeedetlSn\": \"\", \"matnFeeFlag\": \"\", \"mdtrtId\": \"1473273882\", \"medListCodg\": \"T001700782\", \"medListName\": \"仙茅\", \"medListSpc\": \"\", \"medType\": \"11\", \"medinsListCodg\": \"c127\", \"memo\": \"\", \"ordersDrCode\": \"\", \"ordersDrName\": \"\", \"prdDays\": \"\", \"pric\": \"0.5\", \"psnNo\": \"\", \"rxCircFlag\": \"0\", \"sinDosDscr\": \"10\", \"tcmdrugUsedWay\": \"\", \"usedFrquDscr\": \"bid\" } ], \"idNo\": \"\", \"idType\": \"01\", \"insuCode\": \"130402\", \"insutype\": \"310\", \"iptOtpNo\": \"\", \"mdtrtCertType\": \"01\", \"mdtrtId\": \"\", \"medOrgOrd\": \"\", \"medType\": \"11\", \"medfeeSumamt\": \"100\", \"orgBizSer\": \"\", \"orgCodg\": \"\", \"payAuthNo\": \"\", \"psnNo\": \"\", \"psnSetlway\": \"01\", \"uldLatlnt\": \"0,0\", \"userName\": \"\" }";
        JSONObject pubParam = JSONObject.parseObject(data);
        JSONArray feedlist = pubParam.getJSONArray("feedetailList");
        // The template's first fee line is edited in place. The same object is later put into a
        // new one-element array.
        JSONObject feedetail = feedlist.getJSONObject(0);

        // begntime gets the current time, while the fee line's feeOcurTime comes from the caller.
        String datetime = DateUtils.getTime();
        feedetail.put("psnNo",params.getString("psnNo"));
        feedetail.put("feeOcurTime",params.getString("feeOcurTime"));
        // A single chrgBchno value fills seven keys: feedetlSn and drordNo on the fee line, plus
        // chrgBchno, orgBizSer, medOrgOrd and iptOtpNo on the body. For example, chrgBchno "X"
        // makes all seven equal to "X".
        feedetail.put("feedetlSn",params.getString("chrgBchno"));
        feedetail.put("drordNo",params.getString("chrgBchno"));

        pubParam.put("begntime",datetime);
        pubParam.put("chrgBchno",params.getString("chrgBchno"));
        pubParam.put("idNo",params.getString("idNo"));
        pubParam.put("psnNo",params.getString("psnNo"));
        pubParam.put("userName",params.getString("userName"));
        pubParam.put("payAuthNo",params.getString("payAuthNo"));
        pubParam.put("insuCode","130402");
        pubParam.put("insutype",params.getString("insutype"));
        // orgCodg and insuCode are written as literals here, not taken from
        // AlipayAppletConfig.org_no or from params.
        pubParam.put("orgCodg", "H13040207288");
        pubParam.put("orgBizSer",params.getString("chrgBchno"));
        pubParam.put("medOrgOrd",params.getString("chrgBchno"));
        pubParam.put("mdtrtId",params.getString("mdtrtId"));
        pubParam.put("iptOtpNo",params.getString("chrgBchno"));
        // The template's feedetailList is replaced with a new array holding only the edited first
        // line.
        feedlist = new JSONArray();
        feedlist.add(feedetail);
        pubParam.put("feedetailList",feedlist);

        return pubParam;
    }

    public JSONObject getClinicInfo() {
        return null;
    }

}
