/*
 * Stand-in for the Alipay open platform gateway (POST /alipay/gateway.do). It checks the app's RSA2
 * signature over the sorted request parameters, answers each method the app calls from the request
 * and its memory (users from alipay-data.json by auth code, access tokens it issued, trades by
 * out_trade_no, medical pay auth numbers) and signs its answer with its own key, as
 * {"<method>_response": {...}, "sign": "..."}. Trades stay unpaid (WAIT_BUYER_PAY) until a test marks
 * one paid in TRADES; signNotification signs a payment notification as the gateway would.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.internal.util.AlipaySignature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class AlipayHost implements HttpHandler {

    /** The gateway's private key (its public key is alipay.applet.alipay_public_key). */
    public static final String GATEWAY_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCbvnNxkEV92770RFvHFCDOvrvcNwU9wc7tXqE/GVM7reCq63i19MfYBNvKSQMv0sqOPigKpmQUeYhsxdcJ/WQc4PiQ6n1cPjcw6IxnN0EUqG09IJIRxOH15tq1DOzqPQfv0ybrEwgA3QRHH7jIXzuFkif3SRuRw1lBNujjJnVFBCvUxuSN017TUfOaj4CDAKAE4wD/4qFrLFv7HfunB/HZUIYf6FtMePm0emdIs9RzhJ6nvEF6vIwiw8XQQe0+wm6+zuyQ67HXZTP0S+zMmMyB15bIX1Tgb5/CL7tIsqaWEhAoRGXaD51KC6HJZfdEvVmsgls5A0eokpR4ijS2uq4AMcLSDHPAhtQVSBMBWHHzsb9kKNmSWJyIPBTaVmXZ8Qz9l62ZakIXQi7Pb/+Z84pL7KIpWwNIUcvf7gF5Izm6I6yVkXVlshl5oZ8tMgMmGMzmouRBDL6wbCLm+cf7J02Iq1drkZw6SeoBdxrTUTwwKV5fDcUNM+NT/sP3858Q/bQ9mNuPSpoLUkm+W4j+vkWTFPzhBfru+mb4md+g95ExvXtvfKMBtEkOBHkkKl2rfiu8CwlJXPISwaNTijxrOCnaaPy+vll4mBgUjLRrd76VLrIa3M2VYww8u+UF+VcKA0e4579wilLuXuGwSSc7g8dquoZdDQSq0PiQRJNZG5vxk2R8ZLcDow90ftGPzBFhj4G1dxF/Qrv8R5RYR87jweai8WUz0F7QorSm7cBCWvknmJSc5uJtlQWvGIbOPnn1vSIhePvJV6VE8Yg6LB4EnEb77+gtq04SXuTk73Pi5ysdxyCnO8czu4TBpBaSIafYRzhlGwncGuctT8ySCYq9uYmShooU8oGkaPsB1zxpGjMTuHP9DVXzGJbkK2MAgeXjdq9XDe/1q8FyfbRIJCY7gqZHzXWHzhh1y642b2/A+3uqMo6E4uqwe4Aj1xvE2rjEwFgKx8bvy/FBiacvildTdy4VIEqpLJseYOfI4QtmLeGVXcCIW50Plav/fqrm/CLBK1GDg2fzW/Ot2i8fJCzjdsPwYiQPbZC2vR/FrJqN9aSWNslL23P9HojRGYMZMOvzOga9Gwff7DjZ2uabeNZ2xZeYA8DKmuPCctAIMC4vH3IqMjlbhRfVYiB2Sfdnlg21PvvlUl05GC2LUsA+1SatBlprXsOBKBcHGJ95zxdkDSBMwmk4UWSnODCWMo5/6HUKsJG7Ji87TmZDAXfBALuJA7kfkHKUr2sSNydx+XhZ88v8R5QFidyd+aAp33MBTv2ZrWbFFjtaBchsLDwBKM0a9nZAmAmP8eu0SuPx80l6891IdCmd7a20NGlcQXDfHPFiHej1RYuCr7BgMNqffZ6gfF50m88B5GSTFzy04PaeBYBMDzCvI40Qc6rPvVODt6jiqSBLsvhdqzr/6bq0hdtC7rQIxWVA7IltbOHiBStd7k90JO6wWKwTukDtVNQ1hpqlVQAD66uLktbtWkr87gjjue8aZ03u5gE7alhxC9HrGxwBg9rxhky9aB8C9MZ9NAhn7qS9RALOd6HlDb/ABaSvc8D8poVcUdFzD4M7z85=";
    /** The app's public key (its private key is alipay.applet.private_key). */
    public static final String APP_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoNkIP0T2UB69zJE+HFVAKG1IU+UnFdx7ZxaCTVeixIdJN3N16tlck5dNcQ6eUpzawvEd1dmW/lEDVQJjIfoXMcgaUvJYNsNySz3wCzj1ONQUf4HjhApf/kr2FPQ2r2p/ZA2lMxg4G4qcUlVPOQWaTtkQlhxJ1bYS3RDW7VL65tSij0/G/GqEsSiLSPZZ6zsgZAMub9qSFwO5LgK9vFdW81DiFrSXt5qxv/rszkoETFd2KrQLIP5hNPM82E/s+2zqpfYySyTjyXnnO/75MUTjNyOWMM1gFRWROg1FTJNepFj3wW3czrkIzbQS0YBQ/U4Bo+HBAr9Q6HqQcO0uOuKS/wIDAQAB";

    /** Users of alipay-data.json by auth code. */
    public static final Map<String, JSONObject> USERS = load();
    /** Access tokens and refresh tokens issued, to the user id. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    public static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    /** Trades by out_trade_no (trade_no, total_amount, buyer_user_id, trade_status, refund_fee); a test may set trade_status. */
    public static final Map<String, JSONObject> TRADES = new ConcurrentHashMap<>();
    /** Medical pay auth numbers issued, to the user id. */
    public static final Map<String, String> PAY_AUTH_NOS = new ConcurrentHashMap<>();

    static Map<String, JSONObject> load() {
        try {
            JSONArray users = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/hosts/stubs/alipay-data.json")),
                    StandardCharsets.UTF_8)).getJSONArray("users");
            Map<String, JSONObject> byCode = new HashMap<>();
            for (int i = 0; i < users.size(); i++) {
                byCode.put(users.getJSONObject(i).getString("auth_code"), users.getJSONObject(i));
            }
            return byCode;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs a notification (sign_type and sign added) with the gateway's key, as the gateway sends it. */
    public static Map<String, String> signNotification(Map<String, String> params) {
        Map<String, String> signed = new HashMap<>(params);
        try {
            // getSignCheckContentV1 drops sign and sign_type from the map it is given
            signed.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(new HashMap<>(params)), GATEWAY_PRIVATE_KEY, "UTF-8", "RSA2"));
            signed.put("sign_type", "RSA2");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return signed;
    }

    /** A refusal: answered with its code, msg, sub_code and sub_msg. */
    static class Refused extends RuntimeException {
        final String code;
        final String msg;
        final String subCode;

        Refused(String code, String msg, String subCode, String subMsg) {
            super(subMsg);
            this.code = code;
            this.msg = msg;
            this.subCode = subCode;
        }
    }

    static Refused business(String subCode, String subMsg) {
        return new Refused("40004", "Business Failed", subCode, subMsg);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/alipay/gateway.do".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.getOrDefault("method", "");
        String root = method.replace('.', '_') + "_response";
        JSONObject answer = new JSONObject(true);
        try {
            if (!verify(params)) {
                root = "error_response";
                throw new Refused("40002", "Invalid Arguments", "isv.invalid-signature", "验签出错");
            }
            JSONObject biz = params.containsKey("biz_content") ? JSON.parseObject(params.get("biz_content")) : new JSONObject();
            answer.put("code", "10000");
            answer.put("msg", "Success");
            synchronized (TRADES) {
                answer(method, params, biz, answer, exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (Refused e) {
            if ("alipay.system.oauth.token".equals(method)) {
                root = "error_response";
            }
            answer = new JSONObject(true).fluentPut("code", e.code).fluentPut("msg", e.msg)
                    .fluentPut("sub_code", e.subCode).fluentPut("sub_msg", e.getMessage());
        }
        String text = answer.toJSONString();
        String sign;
        try {
            sign = AlipaySignature.rsaSign(text, GATEWAY_PRIVATE_KEY, "UTF-8", "RSA2");
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = ("{\"" + root + "\":" + text + ",\"sign\":\"" + sign + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The app signs every parameter but sign, sorted, as key=value joined by &. */
    static boolean verify(Map<String, String> params) {
        try {
            return params.containsKey("sign") && AlipaySignature.rsaCheckV2(params, APP_PUBLIC_KEY, "UTF-8", "RSA2");
        } catch (Exception e) {
            return false;
        }
    }

    static JSONObject userById(String userId) {
        for (JSONObject user : USERS.values()) {
            if (user.getString("user_id").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The user the request's auth_token was issued to. */
    static JSONObject tokenUser(Map<String, String> params) {
        String userId = params.get("auth_token") == null ? null : TOKENS.get(params.get("auth_token"));
        if (userId == null) {
            throw new Refused("20001", "Insufficient Token Permissions", "aop.invalid-auth-token", "无效的访问令牌");
        }
        return userById(userId);
    }

    static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(ThreadLocalRandom.current().nextInt(10));
        }
        return s.toString();
    }

    static BigDecimal amount(String yuan) {
        try {
            return new BigDecimal(yuan);
        } catch (RuntimeException e) {
            throw business("ACQ.INVALID_PARAMETER", "金额格式错误: " + yuan);
        }
    }

    static JSONObject trade(JSONObject biz) {
        JSONObject trade = biz.getString("out_trade_no") == null ? null : TRADES.get(biz.getString("out_trade_no"));
        if (trade == null) {
            throw business("ACQ.TRADE_NOT_EXIST", "交易不存在");
        }
        return trade;
    }

    static void answer(String method, Map<String, String> params, JSONObject biz, JSONObject answer, String host) {
        switch (method) {
            case "alipay.system.oauth.token": {
                String userId;
                if ("refresh_token".equals(params.get("grant_type"))) {
                    userId = params.get("refresh_token") == null ? null : REFRESH_TOKENS.remove(params.get("refresh_token"));
                    if (userId == null) {
                        throw new Refused("40002", "Invalid Arguments", "isv.refresh-token-invalid", "刷新令牌refresh_token无效");
                    }
                } else {
                    JSONObject user = params.get("code") == null ? null : USERS.get(params.get("code"));
                    if (user == null) {
                        throw new Refused("40002", "Invalid Arguments", "isv.code-invalid", "授权码code无效");
                    }
                    userId = user.getString("user_id");
                }
                // expires_in and re_expires_in are only reported: tokens in TOKENS never expire in
                // this stub, whereas the real gateway stops accepting an access token once its
                // validity period has passed.
                String accessToken = "authusrB" + digits(24);
                String refreshToken = "authusrR" + digits(24);
                TOKENS.put(accessToken, userId);
                REFRESH_TOKENS.put(refreshToken, userId);
                answer.put("user_id", userId);
                answer.put("access_token", accessToken);
                answer.put("expires_in", "1296000");
                answer.put("refresh_token", refreshToken);
                answer.put("re_expires_in", "2592000");
                answer.put("auth_start", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return;
            }
            case "alipay.trade.create": {
                String outTradeNo = biz.getString("out_trade_no");
                String buyerId = biz.getString("buyer_id");
                if (outTradeNo == null || biz.getString("subject") == null || buyerId == null || !buyerId.matches("2088\\d{12}")) {
                    throw business("ACQ.INVALID_PARAMETER", "参数无效: out_trade_no, subject, buyer_id");
                }
                BigDecimal total = amount(biz.getString("total_amount"));
                JSONObject trade = TRADES.get(outTradeNo);
                if (trade != null && !"WAIT_BUYER_PAY".equals(trade.getString("trade_status"))) {
                    throw business("ACQ.TRADE_HAS_SUCCESS", "交易已被支付");
                }
                if (trade == null) {
                    trade = new JSONObject(true);
                    trade.put("out_trade_no", outTradeNo);
                    trade.put("trade_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "2200" + digits(16));
                    trade.put("subject", biz.getString("subject"));
                    trade.put("buyer_user_id", buyerId);
                    trade.put("trade_status", "WAIT_BUYER_PAY");
                    trade.put("refund_fee", "0.00");
                    trade.put("refunds", new JSONObject(true));
                    TRADES.put(outTradeNo, trade);
                }
                trade.put("total_amount", total.setScale(2).toPlainString());
                answer.put("out_trade_no", outTradeNo);
                answer.put("trade_no", trade.getString("trade_no"));
                return;
            }
            case "alipay.trade.query": {
                JSONObject trade = trade(biz);
                for (String key : new String[]{"trade_no", "out_trade_no", "buyer_user_id", "trade_status", "total_amount"}) {
                    answer.put(key, trade.getString(key));
                }
                return;
            }
            case "alipay.trade.refund": {
                JSONObject trade = trade(biz);
                if (!"TRADE_SUCCESS".equals(trade.getString("trade_status"))) {
                    throw business("ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
                }
                // a repeated out_request_no is the same refund: answered again, not counted again
                String requestNo = biz.getString("out_request_no") == null ? trade.getString("out_trade_no") : biz.getString("out_request_no");
                JSONObject refunds = trade.getJSONObject("refunds");
                boolean repeat = refunds.containsKey(requestNo);
                if (!repeat) {
                    BigDecimal refunded = amount(trade.getString("refund_fee")).add(amount(biz.getString("refund_amount")));
                    if (refunded.compareTo(amount(trade.getString("total_amount"))) > 0) {
                        throw business("ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                    }
                    trade.put("refund_fee", refunded.setScale(2).toPlainString());
                    refunds.put(requestNo, biz.getString("refund_amount"));
                }
                answer.put("trade_no", trade.getString("trade_no"));
                answer.put("out_trade_no", trade.getString("out_trade_no"));
                answer.put("buyer_user_id", trade.getString("buyer_user_id"));
                answer.put("fund_change", repeat ? "N" : "Y");
                answer.put("refund_fee", trade.getString("refund_fee"));
                return;
            }
            case "alipay.commerce.medical.authinfo.auth.query": {
                String userId = params.get("auth_token") == null ? null : TOKENS.get(params.get("auth_token"));
                String askedFor = biz.getString("alipay_user_id");
                answer.put("result_code", "SUCCESS");
                if (userId != null && userId.equals(askedFor)) {
                    String payAuthNo = "AUTH" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + digits(8);
                    PAY_AUTH_NOS.put(payAuthNo, userId);
                    answer.put("pay_auth_no", payAuthNo);
                    answer.put("medical_card_id", userById(userId).getString("medical_card_id"));
                } else {
                    answer.put("auth_url", "http://" + host + "/alipay/medical/auth?user_id=" + askedFor + "&req_biz_no=" + biz.getString("req_biz_no"));
                }
                return;
            }
            case "alipay.commerce.medical.card.auth.query": {
                JSONObject user = tokenUser(params);
                JSONObject data = new JSONObject(true);
                data.put("ins_city_code", user.getString("ins_city_code"));
                data.put("medical_card_id", user.getString("medical_card_id"));
                answer.put("data", data);
                return;
            }
            case "alipay.user.info.share": {
                JSONObject user = tokenUser(params);
                answer.put("user_id", user.getString("user_id"));
                answer.put("user_name", user.getString("user_name"));
                answer.put("cert_type", "0");
                answer.put("cert_no", user.getString("cert_no"));
                return;
            }
            case "alipay.commerce.medical.payment.createandpay": {
                String payAuthNo = biz.getString("pay_auth_no");
                // No payment is made and nothing is stored here, unlike the real medical payment;
                // once the pay_auth_no matches the user, the stub only echoes out_trade_no and
                // pay_order_id.
                if (payAuthNo == null || !PAY_AUTH_NOS.getOrDefault(payAuthNo, "").equals(biz.getString("alipay_user_id"))) {
                    throw business("PAY_AUTH_NO_INVALID", "医保支付授权码无效");
                }
                answer.put("result_code", "SUCCESS");
                answer.put("out_trade_no", biz.getString("out_trade_no"));
                answer.put("pay_order_id", biz.getString("pay_order_id"));
                return;
            }
            case "alipay.open.app.mini.templatemessage.send": {
                String toUserId = biz.getString("to_user_id");
                // Only the fields are checked and no message is delivered, unlike the real
                // gateway; success is the bare code 10000 set in handle, with no other response
                // fields.
                if (toUserId == null || !toUserId.matches("2088\\d{12}") || biz.getString("user_template_id") == null) {
                    throw business("USER_NOT_EXIST", "用户不存在或模板无效");
                }
                return;
            }
            default:
                throw new Refused("40002", "Invalid Arguments", "isv.invalid-method", "不存在的方法名: " + method);
        }
    }
}
