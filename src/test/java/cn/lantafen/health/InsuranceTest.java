/*
 * Exercises the insurance payment flow through MkAlipayInsuranceService and
 * HealthInsuranceService. Each test builds a fee-upload payload with fee() and uploads it. It then
 * drives payment, refund, query, revoke or notification calls with the payOrdId and payToken taken
 * out by order(). Assertions check both the service answers and the rows the services write to
 * mk_insurance_pay and mk_applet_request, and every such check polls through row() because those
 * writes may land later. Tests settle an order, or leave it pending, by editing
 * InsuranceHost.ORDERS directly, and they build notifications with InsuranceHost.signedAnswer.
 */
package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.*;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.alipay.pay.MkAlipayInsuranceService;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.insurance.HealthInsuranceService;
import cn.lantafen.health.insurance.utils.SignAndEncodeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.InsuranceHost;

@ExtendWith(OutputCaptureExtension.class)
class InsuranceTest extends TestBase {

    @Autowired MkAlipayInsuranceService mk;
    /**
     * hs is used both for its one-argument calls and for before(), the envelope builder checked
     * under concurrency.
     */
    @Autowired HealthInsuranceService hs;
    @Autowired JdbcTemplate jdbc;
    @Autowired AlipayAppletService alipay;

    /** Fee upload parameters of an insured person in medical-data.json, unique order number. */
    static JSONObject fee(String medType, String acctUsedFlag) {
        // A time-based number, so that queries by medOrgOrd or chrgBchno pick out this upload's
        // rows rather than those of earlier tests or runs on the same database.
        String no = "IT" + System.nanoTime();
        // Fixed insured person with a 30 total made of one fee line of 1 × 30. The detail's empty
        // mdtrtId is filled in by the service for medType 11, as uldFeeInfoOutpatientVisit
        // asserts.
        JSONObject p = JSON.parseObject("{'idNo':'110101199001011234','userName':'赵明','idType':'01','psnNo':'13040200000000000001',"
                + "'insutype':'310','insuCode':'130402','insuplcAdmdvs':'130402','mdtrtCertType':'02','medfeeSumamt':'30','payAuthNo':'AUTH-IT',"
                + "'atddrNo':'D1','drName':'医师','deptCode':'101','deptName':'内科','caty':'A03','begntime':'2024-07-01 09:00:00','feeType':'01',"
                + "'feedetailList':[{'cnt':'1','pric':'30','mdtrtId':''}]}");
        // The tests rely on how the 30 total splits into 18 fund plus 12. payOrder uses
        // acctUsedFlag "0" and expects the 12 as ownPayAmt with psnacctpay 0, while medBankPay
        // uses "1" and expects psnAcctPay 12.
        p.put("medType", medType);
        p.put("acctUsedFlag", acctUsedFlag);
        p.put("medOrgOrd", no);
        p.put("chrgBchno", no);
        return p;
    }

    /** [6201] through MkAlipayInsuranceService; the platform's data. */
    JSONObject upload(JSONObject fee) {
        // Any non-zero code fails the calling test here, with the platform's message as the
        // failure text, so the data returned always belongs to an accepted upload.
        JSONObject res = mk.uldFeeInfo(fee);
        assertEquals("0", res.getString("code"), res.getString("message"));
        assertEquals(Boolean.TRUE, res.getBoolean("flag"));
        return res.getJSONObject("data");
    }

    /**
     * Copies only the two identifiers that the pay, bank-pay, query, revoke and refund calls are
     * given, so each call gets a fresh object.
     */
    static JSONObject order(JSONObject data) {
        JSONObject p = new JSONObject();
        p.put("payOrdId", data.getString("payOrdId"));
        p.put("payToken", data.getString("payToken"));
        return p;
    }

    /** The first row the query finds, waiting for asynchronous writes. */
    Map<String, Object> row(String sql, Object... args) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 seconds, because the services may write order
        // and log rows after their call returns.
        for (int i = 0; i < 50; i++) {
            List<Map<String, Object>> rows = jdbc.queryForList(sql, args);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(100);
        }
        // fail() throws, so this return only satisfies the compiler through fail's generic return
        // type.
        return fail("no row: " + sql + " " + List.of(args));
    }

    Map<String, Object> logged(String code, String text) throws InterruptedException {
        // Both values are wrapped in % for LIKE, so the code may appear anywhere in the method
        // name and the text anywhere in the request data. Callers that ignore the result still use
        // it as an assertion, since a missing row fails the test.
        return row("select * from mk_applet_request where mk_request_method like ? and mk_applet_request_data like ?", "%" + code + "%", "%" + text + "%");
    }

    Map<String, Object> payRow(String payOrdId, String ordstas) throws InterruptedException {
        // Matching on ordstas as well makes the poll wait until that status has been written, not
        // just until the order exists.
        return row("select * from mk_insurance_pay where payordid = ? and ordstas = ?", payOrdId, ordstas);
    }

    // J54 [6201] medType 12: order and log rows; an upload the platform refuses is recorded as ordstas -1
    @Test
    void uldFeeInfo() throws Exception {
        JSONObject fee = fee("12", "1");
        JSONObject data = upload(fee);
        // The order row must link the platform's payOrdId and payToken with the hospital's own
        // medOrgOrd.
        assertNotNull(row("select * from mk_insurance_pay where payordid = ? and paytoken = ? and medorgord = ?",
                data.getString("payOrdId"), data.getString("payToken"), fee.getString("medOrgOrd")));
        // The log row is found by the hospital order number in the request, and its stored
        // response must carry the platform's payOrdId.
        assertTrue(logged("6201", fee.getString("medOrgOrd")).get("mk_insurance_response_data").toString().contains(data.getString("payOrdId")));

        JSONObject bad = fee("12", "1");
        // Without payAuthNo the platform refuses the upload, which exercises the error path.
        bad.remove("payAuthNo");
        assertEquals("-1", mk.uldFeeInfo(bad).getString("code"));
        // A refused upload still leaves an order row, marked ordstas -1.
        assertNotNull(row("select * from mk_insurance_pay where medorgord = ? and ordstas = '-1'", bad.getString("medOrgOrd")));
        // The platform's refusal, which names the missing field, is kept in the log row's response
        // column.
        assertTrue(logged("6201", bad.getString("medOrgOrd")).get("mk_applet_response_data").toString().contains("payAuthNo"));
    }

    // J54 [6201] medType 11 first registers the visit (9001 + 2201): the visit id goes into the upload
    @Test
    void uldFeeInfoOutpatientVisit() throws Exception {
        JSONObject fee = fee("11", "1");
        JSONObject data = upload(fee);
        // The service writes the visit id back into the payload it was given, so the test reads it
        // from fee rather than from the answer.
        String mdtrtId = fee.getString("mdtrtId");
        assertTrue(mdtrtId.startsWith("MDFE"));
        // The same visit id has to reach the fee detail line, the platform's extData and the order
        // row.
        assertEquals(mdtrtId, fee.getJSONArray("feedetailList").getJSONObject(0).getString("mdtrtId"));
        assertEquals(mdtrtId, data.getJSONObject("extData").getString("mdtrtId"));
        assertNotNull(row("select * from mk_insurance_pay where payordid = ? and mdtrtid = ?", data.getString("payOrdId"), mdtrtId));
    }

    // J55 [6202] amounts split by the platform are written on the order; an unknown order answers its error
    @Test
    void payOrder() throws Exception {
        JSONObject data = upload(fee("12", "0"));
        JSONObject res = mk.payOrder(order(data));
        assertEquals("1", res.getJSONObject("data").getString("ordStas"));
        // compareTo ignores scale, so 12 and 12.00 both pass.
        assertEquals(0, res.getJSONObject("data").getBigDecimal("ownPayAmt").compareTo(new java.math.BigDecimal("12")));
        Map<String, Object> pay = payRow(data.getString("payOrdId"), "1");
        // 18 fund plus 12 own pay add up to the 30 medfeeSumamt, with nothing charged to the
        // personal account.
        assertEquals(18.0, ((Number) pay.get("fundpay")).doubleValue());
        assertEquals(12.0, ((Number) pay.get("ownpayamt")).doubleValue());
        assertEquals(0.0, ((Number) pay.get("psnacctpay")).doubleValue());
        logged("6202", data.getString("payOrdId"));

        JSONObject unknown = new JSONObject();
        // An id no upload produced, sent without a payToken; the error message must name it.
        unknown.put("payOrdId", "NONE" + System.nanoTime());
        res = mk.payOrder(unknown);
        assertEquals("-1", res.getString("code"));
        assertTrue(res.getString("message").contains(unknown.getString("payOrdId")));
    }

    // J56 [6203] refund of a settled order: ordstas 7; a second refund answers 360040, an unsettled order is refused
    @Test
    void refundOrder() throws Exception {
        JSONObject data = upload(fee("12", "1"));
        String id = data.getString("payOrdId");
        JSONObject refund = new JSONObject();
        refund.put("payOrdId", id);
        // Refunding an order that is not yet settled is refused. Each call gets a clone, so
        // anything the service adds to the object does not carry into the next call.
        assertEquals("-1", mk.refundOrder(refund.clone()).getString("code"));
        // Marks the order settled (ordStas 6) directly in the InsuranceHost order map.
        InsuranceHost.ORDERS.get(id).put("ordStas", "6");
        JSONObject res = mk.refundOrder(refund.clone());
        assertEquals("SUCC", res.getJSONObject("data").getString("refStatus"));
        // A successful refund moves the stored order to ordstas 7.
        assertNotNull(payRow(id, "7"));
        assertEquals("HI", JSON.parseObject(logged("6203", id).get("mk_applet_request_data").toString()).getString("refdType"));
        // The original object is reused for the repeated refund, which answers 360040.
        assertEquals("360040", mk.refundOrder(refund).getString("code"));

        // a refund the platform accepts but leaves pending keeps the order's settled state
        String pending = upload(fee("12", "1")).getString("payOrdId");
        // fluentPut returns the map, so the chained put sets refStatus PROC on the same settled
        // order.
        InsuranceHost.ORDERS.get(pending).fluentPut("ordStas", "6").put("refStatus", "PROC");
        refund.put("payOrdId", pending);
        assertEquals("PROC", mk.refundOrder(refund).getJSONObject("data").getString("refStatus"));
        // Reads once, without polling, that the pending refund left the stored status at 6 rather
        // than 7.
        assertEquals("6", jdbc.queryForObject("select ordstas from mk_insurance_pay where payordid = ?", String.class, pending));
    }

    // J57 [6204] and J60 [6302]: a platform notification is decrypted and verified; the settle notice is answered signed
    @Test
    void notifications() throws Exception {
        JSONObject note = new JSONObject();
        note.put("payOrdId", "NOTE" + System.nanoTime());
        note.put("ordStas", "6");
        // signedAnswer wraps the data in an encrypted, signed envelope, so orderNotify must
        // decrypt and verify it before returning the payOrdId.
        JSONObject notice = InsuranceHost.signedAnswer(note);
        JSONObject res = mk.orderNotify(notice);
        assertEquals(Boolean.TRUE, res.getBoolean("flag"));
        assertEquals(note.getString("payOrdId"), res.getJSONObject("data").getString("payOrdId"));
        logged("6204", notice.getString("signData"));

        // A fresh envelope for the settle notice, logged separately under its own signData.
        notice = InsuranceHost.signedAnswer(note);
        JSONObject ack = mk.SettleNotify(notice);
        assertEquals(0, ack.getIntValue("code"));
        // The acknowledgement is encrypted and signed in turn, and its decrypted body must say
        // success.
        assertEquals(Boolean.TRUE, SignAndEncodeUtil.decryptSm4ECB(ack.getString("encData")).getBoolean("success"));
        assertNotNull(ack.getString("signData"));
        logged("6302", notice.getString("signData"));
    }

    // J58 [6205] bank-card pay order
    @Test
    void medBankPay() throws Exception {
        JSONObject data = upload(fee("12", "1"));
        JSONObject res = mk.medBankPay(order(data));
        assertEquals("1", res.getJSONObject("data").getString("ordStas"));
        // With acctUsedFlag "1" the 12 left after the fund share comes from the personal account.
        assertEquals(0, res.getJSONObject("data").getBigDecimal("psnAcctPay").compareTo(new java.math.BigDecimal("12")));
        logged("6205", data.getString("payOrdId"));
    }

    // J59 [6301] unsettled, then settled (ordStas 6 with setlinfo) and written on the order
    @Test
    void queryOrderInfo() throws Exception {
        JSONObject fee = fee("12", "1");
        JSONObject data = upload(fee);
        String id = data.getString("payOrdId");
        mk.payOrder(order(data));
        // Waits until the pay step has written ordstas 1 before querying.
        payRow(id, "1");
        assertEquals("1", mk.queryOrderInfo(order(data)).getJSONObject("data").getString("ordStas"));
        InsuranceHost.ORDERS.get(id).put("ordStas", "6");
        JSONObject res = mk.queryOrderInfo(order(data)).getJSONObject("data");
        assertEquals("6", res.getString("ordStas"));
        // Once the platform reports ordStas 6, the answer carries settlement details. The
        // settlement id equals the hospital's medOrgOrd, and the fund sum is given as text with
        // two decimals, "18.00".
        JSONObject setl = res.getJSONObject("extData").getJSONObject("setlinfo");
        assertEquals(fee.getString("medOrgOrd"), setl.getString("medinsSetlId"));
        assertEquals("13040200000000000001", setl.getString("psnNo"));
        assertEquals("18.00", setl.getString("fundPaySumamt"));
        assertEquals("130402", res.getJSONObject("extData").getString("insuplcAdmdvs"));
        // The query also updates the stored order to ordstas 6.
        assertNotNull(payRow(id, "6"));
        logged("6301", id);
    }

    // J61 [6401] a revoked upload is gone from the platform
    @Test
    void revokeOrder() throws Exception {
        JSONObject data = upload(fee("12", "1"));
        assertEquals("0", mk.revokeOrder(order(data)).getString("code"));
        logged("6401", data.getString("payOrdId"));
        // After revoking, the platform no longer knows the order, so a query answers -1.
        assertEquals("-1", mk.queryOrderInfo(order(data)).getString("code"));
    }

    // J62 [6201] then [6202]: merged answer, payToken returned, amounts written on the order
    @Test
    void uldFeeInfoPayOrder() throws Exception {
        JSONObject fee = fee("12", "0");
        String requestid = "REQ" + System.nanoTime();
        // requestid is what the 6202 log row is later found by, and orgBizSer reuses the hospital
        // order number.
        fee.put("requestid", requestid);
        fee.put("orgBizSer", fee.getString("medOrgOrd"));
        JSONObject res = mk.uldFeeInfoPayOrder(fee);
        JSONObject data = res.getJSONObject("data");
        assertEquals("1", data.getString("ordStas"));
        // The merged answer repeats the payToken at top level and also inside data.
        assertEquals(data.getString("payToken"), res.getString("payToken"));
        Map<String, Object> pay = payRow(data.getString("payOrdId"), "1");
        // feesumamt holds the full 30 from medfeeSumamt, of which 12 is own pay.
        assertEquals(30.0, ((Number) pay.get("feesumamt")).doubleValue());
        assertEquals(12.0, ((Number) pay.get("ownpayamt")).doubleValue());
        logged("6202", requestid);
    }

    // J65 requests built at the same time: each envelope is signed and encrypted with its own data
    @Test
    void concurrentRequests() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> own = new ArrayList<>();
        // 200 tasks on 4 threads, each with its own payload. If envelope building shared state
        // across threads, a decrypted medOrgOrd would differ from the one sent.
        for (int i = 0; i < 200; i++) {
            own.add(pool.submit(() -> {
                JSONObject fee = fee("12", "1");
                // before() gets a clone, so the original fee stays as the value to compare
                // against.
                JSONObject envelope = hs.before(fee.clone(), new MkAppletRequest());
                return fee.getString("medOrgOrd").equals(SignAndEncodeUtil.decryptSm4ECB(envelope.getString("encData")).getString("medOrgOrd"));
            }));
        }
        for (Future<Boolean> f : own) {
            // get() rethrows any task exception wrapped in ExecutionException, which also fails
            // the test.
            assertTrue(f.get());
        }
        pool.shutdown();
    }

    // J63 9001 sign-in, Alipay card-auth and info-share, 1101: the insurance in force, the person's id number and name
    // kept out of the log; a person not insured -> BaseException
    @Test
    void getPersonInsuranceInfo(CapturedOutput log) {
        JSONObject p = new JSONObject();
        // The auth code is exchanged for an Alipay access token, which getPersonInsuranceInfo uses
        // to identify the person.
        p.put("accessToken", alipay.getOauthToken("ali-code-zhaoming", null).getAccessToken());
        JSONObject info = mk.getPersonInsuranceInfo(p);
        assertEquals("13040200000000000001", info.getString("psn_no"));
        assertEquals("310", info.getString("insutype"));
        assertEquals("130402", info.getString("insuplc_admdvs"));
        // Captured output must contain neither the id number nor the name that fee() uses for this
        // person.
        assertFalse(log.getAll().contains("110101199001011234") || log.getAll().contains("赵明"));
        p.put("accessToken", alipay.getOauthToken("ali-code-lina", null).getAccessToken());
        // A second user without insurance makes the 1101 lookup throw, and the exception message
        // starts with that code.
        assertTrue(assertThrows(BaseException.class, () -> mk.getPersonInsuranceInfo(p)).getMessage().startsWith("1101"));
    }

    // J64 visit id from 9001 + 2201
    @Test
    void getMdtrtID() {
        assertTrue(mk.getMdtrtID(fee("11", "1")).startsWith("MDFE"));
    }

    // J65 the one-argument calls with the template builders; after() drops the data of a badly signed answer
    @Test
    void healthInsuranceService() throws Exception {
        JSONObject p = fee("12", "1");
        // getRegistInfo is given the fee time in addition to the fee() fields.
        p.put("feeOcurTime", "2024-07-01 09:10:00");
        JSONObject regist = hs.getRegistInfo(p);
        // The built registration payload carries the configured hospital code.
        assertEquals(AlipayAppletConfig.org_no, regist.getString("orgCodg"));
        JSONObject data = hs.uldFeeInfo(regist).getJSONObject("data");
        // One uploaded order goes through pay, bank pay, query and revoke in sequence through the
        // one-argument calls.
        assertEquals("1", hs.payOrder(order(data)).getJSONObject("data").getString("ordStas"));
        assertEquals("1", hs.medBankPay(order(data)).getJSONObject("data").getString("ordStas"));
        assertEquals("1", hs.queryOrderInfo(order(data)).getJSONObject("data").getString("ordStas"));
        assertEquals("0", hs.revokeOrder(order(data)).getString("code"));

        // The clinic payload takes its visit id from the caller, and that id comes back in the
        // platform's extData.
        p.put("mdtrtId", "MDCLINIC" + System.nanoTime());
        JSONObject clinic = hs.getClinicInfo(p);
        assertEquals("11", clinic.getString("medType"));
        data = hs.uldFeeInfo(clinic).getJSONObject("data");
        assertEquals(p.getString("mdtrtId"), data.getJSONObject("extData").getString("mdtrtId"));
        InsuranceHost.ORDERS.get(data.getString("payOrdId")).put("ordStas", "6");
        assertEquals("SUCC", hs.refundOrder(order(data)).getJSONObject("data").getString("refStatus"));

        // A signed notice built from the order's ids; SettleNotify and orderNotify are static.
        JSONObject note = InsuranceHost.signedAnswer(order(data));
        assertEquals(Boolean.TRUE, HealthInsuranceService.SettleNotify(note).getBoolean("flag"));
        // Changing a field after signing breaks verification, so orderNotify answers flag false
        // and drops the decrypted data.
        note.put("message", "篡改");
        JSONObject res = HealthInsuranceService.orderNotify(note);
        assertEquals(Boolean.FALSE, res.getBoolean("flag"));
        assertNull(res.get("data"));
    }

    // J66 SM2 sign / verify and SM4 encrypt / decrypt, configured keys and explicit keys
    @Test
    void signAndEncode() throws Exception {
        // The nested keys are out of order, so signing has to produce the same result regardless
        // of insertion order.
        JSONObject json = JSON.parseObject("{'appId':'A','data':{'b':'2','a':'1'},'version':'2.0.1'}");
        json.put("signData", SignAndEncodeUtil.createSignEncoderBase64(json));
        // A signature made with the configured key verifies only against the hospital public key
        // passed here; the one-argument check rejects it.
        assertTrue(SignAndEncodeUtil.validateSign(json, AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret, InsuranceHost.HOSPITAL_PUBLIC_KEY));
        assertFalse(SignAndEncodeUtil.validateSign(json));
        // Signing explicitly with the platform private key gives a signature that the one-argument
        // validateSign accepts.
        json.put("signData", SignAndEncodeUtil.createSignEncoderBase64(json, AlipayAppletConfig.in_app_secret, InsuranceHost.PLATFORM_PRIVATE_KEY));
        assertTrue(SignAndEncodeUtil.validateSign(json));
        // version is part of the signed content, so changing it after signing fails verification.
        json.put("version", "2.0.2");
        assertFalse(SignAndEncodeUtil.validateSign(json));

        String text = "{\"name\":\"赵明\",\"sum\":\"30\"}";
        // Encrypting with the configured key and decrypting with in_appid and in_app_secret passed
        // explicitly, then the reverse, shows the two forms use the same key.
        assertEquals("赵明", SignAndEncodeUtil.decryptSm4ECB(SignAndEncodeUtil.encryptSm4ECB(text),
                AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret).getString("name"));
        assertEquals("30", SignAndEncodeUtil.decryptSm4ECB(SignAndEncodeUtil.encryptSm4ECB(text,
                AlipayAppletConfig.in_appid, AlipayAppletConfig.in_app_secret)).getString("sum"));
    }
}
