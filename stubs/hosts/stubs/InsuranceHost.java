/*
 * Stand-in for the medical-insurance platform's hospital API (/insurance/org/local/api/hos/...):
 * uldFeeInfo [6201], pay_order [6202], refund_Order [6203], medBankPay [6205], query_order_info
 * [6301], revoke_order [6401]. It checks the hospital's SM2 signature, decrypts encData with the
 * SM4 key derived from appId and secret, keeps the orders in memory (ORDERS, by payOrdId) and
 * answers {appId, code, message, success, timestamp, version, encData, signData} signed with the
 * platform's own SM2 key. Orders stay unsettled; a test settles one by putting ordStas "6" on it,
 * and may leave its refund pending by putting refStatus on it.
 * Order states: 0 uploaded, 1 ordered, 6 settled, 7 refunded; a revoked order is dropped.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.util.encoders.Hex;

public class InsuranceHost implements HttpHandler {

    /** The hospital's application id and secret (alipay.applet.in_appid / in_app_secret). */
    public static final String APP_ID = "6A1806275EC8C2ED299F47B192B32A6E";
    public static final String APP_SECRET = "c780a81f810d3b292dc658629943a5eb";
    /** The platform's private key (its public key is alipay.applet.in_app_public_key). */
    public static final String PLATFORM_PRIVATE_KEY = "/pO/1bTmj2jIgLZZx7mq5vu7af3F77YEULAo7eFLgjo=";
    /** The hospital's public key (its private key is alipay.applet.in_app_private_key). */
    public static final String HOSPITAL_PUBLIC_KEY = "BDicBhS+1EBUFYckxwBX45+h4ZLy2KWEQtVDPqmLTJ9YokYHNw8cWkaDW6fzaqOL7fTtSAAYOiZHzDtJ0nDEpvA=";

    /** Orders by payOrdId; a test settles an order by putting ordStas "6" on it. */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    private static final Provider BC = new BouncyCastleProvider();
    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = open(request);
            answer = data == null ? error("-1", "签名验证失败") : signedAnswer(serve(path.substring(path.lastIndexOf('/') + 1), data));
        } catch (Fault f) {
            answer = error(f.code, f.getMessage());
        } catch (Exception e) {
            answer = error("-1", "请求无效: " + e.getMessage());
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject serve(String api, JSONObject data) {
        if ("uldFeeInfo".equals(api)) {
            if (data.getBigDecimal("medfeeSumamt") == null || data.getString("payAuthNo") == null) {
                throw new Fault("-1", "medfeeSumamt 与 payAuthNo 必填");
            }
            BigDecimal sum = data.getBigDecimal("medfeeSumamt").setScale(2, RoundingMode.HALF_UP);
            long seq = SEQ.incrementAndGet();
            // The fund share is a fixed 60% of the total, rounded half up. For example, 100.00
            // gives fundPay 60.00. With acctUsedFlag "1" that leaves psnAcctPay 40.00 and
            // ownPayAmt 0.00; otherwise ownPayAmt is 40.00. The real platform works out the fund
            // share from the insured's cover rather than from a fixed rate.
            BigDecimal fund = sum.multiply(new BigDecimal("0.6")).setScale(2, RoundingMode.HALF_UP);
            // The personal account takes the whole remainder with no balance check, and setlinfo
            // always reports balc as 0.00. The real platform limits account pay to the insured's
            // balance.
            BigDecimal acct = "1".equals(data.getString("acctUsedFlag")) ? sum.subtract(fund) : BigDecimal.ZERO;
            JSONObject order = new JSONObject(data);
            order.put("payOrdId", "ORD" + seq);
            order.put("payToken", "TK" + seq);
            order.put("mdtrtId", data.getString("mdtrtId") == null || data.getString("mdtrtId").isEmpty() ? "MDPF" + seq : data.getString("mdtrtId"));
            order.put("feeSumamt", sum);
            order.put("fundPay", fund);
            order.put("psnAcctPay", acct.setScale(2, RoundingMode.HALF_UP));
            order.put("ownPayAmt", sum.subtract(fund).subtract(acct).setScale(2, RoundingMode.HALF_UP));
            order.put("ordStas", "0");
            ORDERS.put(order.getString("payOrdId"), order);
            JSONObject result = pick(order, "payOrdId", "payToken", "medOrgOrd");
            result.put("extData", pick(order, "mdtrtId", "psnNo"));
            return result;
        }
        JSONObject order = ORDERS.get(String.valueOf(data.getString("payOrdId")));
        if (order == null || (data.getString("payToken") != null && !data.getString("payToken").equals(order.getString("payToken")))) {
            throw new Fault("-1", "订单不存在: " + data.getString("payOrdId"));
        }
        String stas = order.getString("ordStas");
        if ("pay_order".equals(api) || "medBankPay".equals(api)) {
            if ("0".equals(stas)) {
                order.put("ordStas", "1");
            }
            JSONObject result = pick(order, "payOrdId", "medOrgOrd", "ordStas", "feeSumamt", "fundPay", "psnAcctPay", "ownPayAmt");
            result.put("othFeeAmt", BigDecimal.ZERO);
            result.put("hospPartAmt", BigDecimal.ZERO);
            result.put("deposit", BigDecimal.ZERO);
            return result;
        }
        if ("query_order_info".equals(api)) {
            JSONObject result = pick(order, "payOrdId", "medOrgOrd", "ordStas", "feeSumamt", "fundPay", "psnAcctPay", "ownPayAmt");
            JSONObject ext = pick(order, "mdtrtId", "insuplcAdmdvs");
            if ("6".equals(stas)) {
                ext.put("setlinfo", setlinfo(order));
            }
            result.put("extData", ext);
            return result;
        }
        if ("refund_Order".equals(api)) {
            if ("7".equals(stas)) {
                throw new Fault("360040", "054订单已医保全部退款");
            }
            if (!"6".equals(stas)) {
                throw new Fault("-1", "订单未结算，不能退款");
            }
            // a test may leave the refund pending by putting its refStatus on the order
            String refStatus = order.getString("refStatus") == null ? "SUCC" : order.getString("refStatus");
            if ("SUCC".equals(refStatus)) {
                order.put("ordStas", "7");
            }
            JSONObject result = pick(order, "payOrdId", "ordStas");
            result.put("refStatus", refStatus);
            result.put("totlRefdAmt", order.get("feeSumamt"));
            result.put("fundRefdAmt", order.get("fundPay"));
            result.put("psnAcctRefdAmt", order.get("psnAcctPay"));
            result.put("cashRefdAmt", order.get("ownPayAmt"));
            // the refunded settlement, its keys in snake case as the refund answer gives them
            JSONObject setlInfo = new JSONObject();
            setlinfo(order).forEach((key, value) -> setlInfo.put(key.replaceAll("([A-Z])", "_$1").toLowerCase(), value));
            result.put("extData", new JSONObject().fluentPut("setlInfo", setlInfo));
            return result;
        }
        if ("revoke_order".equals(api)) {
            if ("6".equals(stas)) {
                throw new Fault("-1", "订单已结算，不能撤销");
            }
            ORDERS.remove(order.getString("payOrdId"));
            return pick(order, "payOrdId");
        }
        throw new Fault("-1", "不支持的接口: " + api);
    }

    /** The settlement of a settled order, built from the order. */
    private static JSONObject setlinfo(JSONObject order) {
        JSONObject setl = new JSONObject();
        for (String zero : new String[] {"fulamtOwnpayAmt", "overlmtSelfpay", "preselfpayAmt", "actPayDedc", "poolPropSelfpay",
                "cvlservPay", "hifesPay", "hifmiPay", "hifobPay", "mafPay", "othPay", "hospPartAmt", "acctMulaidPay", "balc"}) {
            setl.put(zero, "0.00");
        }
        String certno = order.getString("idNo");
        setl.put("setlId", "SETL" + order.getString("payOrdId"));
        setl.put("medinsSetlId", order.getString("medOrgOrd"));
        setl.put("mdtrtId", order.getString("mdtrtId"));
        setl.put("psnNo", order.getString("psnNo"));
        setl.put("psnName", order.getString("userName"));
        setl.put("psnCertType", order.getString("idType"));
        setl.put("certno", certno);
        if (certno != null && certno.length() == 18) {
            setl.put("gend", (certno.charAt(16) - '0') % 2 == 1 ? "1" : "2");
            setl.put("brdy", certno.substring(6, 10) + "-" + certno.substring(10, 12) + "-" + certno.substring(12, 14));
            setl.put("age", String.valueOf(Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - Integer.parseInt(certno.substring(6, 10))));
        }
        setl.put("insutype", order.getString("insutype"));
        // Person type, civil-servant flag, clearing way and clearing type are the same for every
        // person here. The real settlement takes them from the insured's record and the visit.
        setl.put("psnType", "11");
        setl.put("cvlservFlag", "0");
        // setlTime is the time of this call, so each query of the same settled order gives a new
        // value. The real platform keeps the time at which the order was settled.
        setl.put("setlTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        setl.put("mdtrtCertType", order.getString("mdtrtCertType"));
        setl.put("medType", order.getString("medType"));
        setl.put("medfeeSumamt", order.getString("feeSumamt"));
        setl.put("inscpScpAmt", order.getString("feeSumamt"));
        setl.put("hifpPay", order.getString("fundPay"));
        setl.put("fundPaySumamt", order.getString("fundPay"));
        setl.put("acctPay", order.getString("psnAcctPay"));
        setl.put("psnCashPay", order.getString("ownPayAmt"));
        setl.put("psnPartAmt", order.getBigDecimal("psnAcctPay").add(order.getBigDecimal("ownPayAmt")).toString());
        setl.put("clrOptins", order.getString("insuplcAdmdvs"));
        setl.put("clrWay", "1");
        setl.put("clrType", "11");
        return setl;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    /** The request's data when appId and signature are right, else null. */
    private static JSONObject open(JSONObject request) throws Exception {
        if (!APP_ID.equals(request.getString("appId")) || request.getString("encData") == null || request.getString("signData") == null) {
            return null;
        }
        JSONObject data = JSON.parseObject(new String(sm4(Cipher.DECRYPT_MODE, Hex.decode(request.getString("encData"))), StandardCharsets.UTF_8));
        request.put("data", data);
        Signature verifier = signature();
        verifier.initVerify(KeyFactory.getInstance("EC", BC).generatePublic(
                new ECPublicKeySpec(SM2.getCurve().decodePoint(Base64.getDecoder().decode(HOSPITAL_PUBLIC_KEY)), SM2)));
        verifier.update(signText(request).getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(request.getString("signData"))) ? data : null;
    }

    /** A successful answer of the platform carrying data, encrypted and signed (also used by tests as a notification). */
    public static JSONObject signedAnswer(JSONObject data) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("appId", APP_ID);
        answer.put("code", "0");
        answer.put("message", "成功");
        answer.put("success", true);
        answer.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        answer.put("version", "2.0.1");
        String text = data.toJSONString();
        JSONObject signed = new JSONObject(new TreeMap<>(answer));
        signed.put("data", JSON.parseObject(text));
        signed.put("encType", "SM4");
        signed.put("signType", "SM2");
        Signature signer = signature();
        signer.initSign(KeyFactory.getInstance("EC", BC).generatePrivate(
                new ECPrivateKeySpec(new BigInteger(1, Base64.getDecoder().decode(PLATFORM_PRIVATE_KEY)), SM2)));
        signer.update(signText(signed).getBytes(StandardCharsets.UTF_8));
        answer.put("encData", Hex.toHexString(sm4(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8))).toUpperCase());
        answer.put("signData", Base64.getEncoder().encodeToString(signer.sign()));
        return answer;
    }

    private static JSONObject error(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("appId", APP_ID);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("success", false);
        answer.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        answer.put("version", "2.0.1");
        return answer;
    }

    private static Signature signature() throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.setParameter(new SM2ParameterSpec(APP_SECRET.getBytes(StandardCharsets.UTF_8)));
        return signature;
    }

    /** Sorted key=value pairs without signData, encData and empty values, then &key=secret. */
    private static String signText(JSONObject json) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(json).forEach((key, value) -> {
            if (!"signData".equals(key) && !"encData".equals(key) && value != null && !"".equals(value.toString())) {
                text.append(key).append('=').append(value instanceof Map || value instanceof Iterable
                        ? JSON.toJSONString(value, SerializerFeature.MapSortField) : value.toString()).append('&');
            }
        });
        return text.append("key=").append(APP_SECRET).toString();
    }

    /** SM4/ECB/PKCS7 with the key derived from appId and secret: the first 16 hex digits of SM4(appId[0,16], secret). */
    private static byte[] sm4(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(APP_ID.substring(0, 16).getBytes(StandardCharsets.UTF_8), "SM4"));
        byte[] key = Hex.toHexString(cipher.doFinal(APP_SECRET.getBytes(StandardCharsets.UTF_8))).toUpperCase().substring(0, 16).getBytes(StandardCharsets.UTF_8);
        cipher.init(mode, new SecretKeySpec(key, "SM4"));
        return cipher.doFinal(input);
    }

    private static class Fault extends RuntimeException {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
