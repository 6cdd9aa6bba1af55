/*
 * Drives the hospital order services against the data held in HisHost and AlipayHost: same-day and
 * advance registration, nucleic-acid orders, outpatient bills, inpatient deposits, card top-ups
 * and payment callbacks. It checks the order tables and the HIS data afterwards. A static block
 * seeds one schedule and one inpatient visit into HisHost.DATA when the class loads, and login()
 * runs before every test so services see USER as the caller. Helpers make fresh patients, HIS
 * members and orders with uid()-based numbers, so tests do not depend on each other's rows.
 * notification() and notify() build signed Alipay notifications for an order's serial-pay row, and
 * await() polls for statuses that a background job sets.
 */
package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderClinic;
import cn.lantafen.health.bean.order.YcOrderInhosp;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.bean.order.YcPayCallback;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.framework.service.HisCardService;
import cn.lantafen.health.framework.service.HisClinicHealthService;
import cn.lantafen.health.framework.service.HisInPatientService;
import cn.lantafen.health.framework.service.RegistHealthService;
import cn.lantafen.health.framework.service.ThreadOrderService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.service.order.IYcOrderInhospService;
import cn.lantafen.health.service.order.IYcOrderRegistService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.order.IYcPayCallbackService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.lantafen.health.service.user.IYcUserService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.AlipayHost;
import stubs.HisHost;

/** Same-day registration, nucleic-acid test, outpatient bills, inpatient deposits, card top-up, payment callbacks. */
class OrdersTest extends TestBase {

    /** The user of auth code ali-code-qianwei in alipay-data.json. */
    static final String USER = "2088101000000003";
    /**
     * Computed once when the class loads and used both for the seeded schedule's regDate and for
     * every registration's regdate, so the two match.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Autowired RegistHealthService regist;
    @Autowired HisClinicHealthService clinic;
    @Autowired HisInPatientService inPatient;
    @Autowired HisCardService card;
    @Autowired ThreadOrderService threads;
    @Autowired IYcPayCallbackService callbacks;
    @Autowired IYcPatientService patients;
    @Autowired IYcUserService users;
    @Autowired IYcOrderService orders;
    @Autowired IYcOrderRegistService regists;
    @Autowired IYcOrderSerialpayService serialpays;
    @Autowired IYcOrderInhospService inhosps;
    @Autowired JdbcTemplate jdbc;

    static {
        // Seeds the schedule that curReg's department, doctor and date point at, and the inpatient
        // visit IPORD used by the deposit tests.
        his("schedules", "{scheduleId:'SORD',deptId:'D09',doctorId:'DRORD',doctorName:'林华',regDate:'" + TODAY + "',left:1000}");
        his("inpatients", "{visitId:'IPORD',memberId:'MORD',patName:'林平',days:[],deposits:[]}");
    }

    static void his(String table, String json) {
        // Appends under the lock on HisHost.DATA, so additions from here do not interleave with
        // other code synchronizing on the same object.
        synchronized (HisHost.DATA) {
            HisHost.DATA.getJSONArray(table).add(JSON.parseObject(json));
        }
    }

    static String uid() {
        // The nanosecond clock written in base 36, a short suffix for card numbers, order numbers,
        // visit ids and notify ids.
        return Long.toString(System.nanoTime(), 36);
    }

    /**
     * Builds a JSON object from alternating key/value arguments. For example, q("visitId",
     * "IPORD", "payMoney", 50000) gives {visitId:"IPORD", payMoney:50000}. Keys must be Strings,
     * and an odd count throws on the last key.
     */
    static JSONObject q(Object... kv) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        return json;
    }

    @BeforeEach
    void login() {
        LoginUser user = new LoginUser();
        user.setCode("ali-code-qianwei");
        // The Alipay login with this auth code must succeed before loginAs(USER), because
        // preCharge, for one, records the logged-in user's userid on the order.
        assertTrue(users.alipayLogin(user));
        loginAs(USER);
    }

    /** A HIS card with an empty balance. */
    static String member() {
        // A fresh member with balance 0.00, so a top-up of 1234 cents shows up exactly as "12.34"
        // in checkAliPay.
        String id = "MO" + uid();
        his("members", "{memberId:'" + id + "',name:'林平',balance:'0.00'}");
        return id;
    }

    YcPatient patient() {
        YcPatient p = new YcPatient();
        // A fresh card number for every patient. Callers rely on insertYcPatient setting patientid
        // on the object they passed in.
        p.setCardno("3301" + uid());
        p.setPatientName("林平");
        p.setOpenid(USER);
        patients.insertYcPatient(p);
        return p;
    }

    YcOrder order(Long orderid) {
        return orders.selectYcOrderById(orderid);
    }

    YcOrder order(String orderno) {
        YcOrder o = new YcOrder();
        o.setOrderno(orderno);
        return orders.selectYcOrder(o);
    }

    YcOrderRegist reg(Long orderid) {
        YcOrderRegist r = new YcOrderRegist();
        r.setOrderid(orderid);
        return regists.selectYcOrderRegist(r);
    }

    YcOrderSerialpay serialpay(Long orderid) {
        YcOrderSerialpay sp = new YcOrderSerialpay();
        sp.setOrderid(orderid);
        return serialpays.selectYcOrderSerialpay(sp);
    }

    YcOrderInhosp inhosp(Long orderid) {
        YcOrderInhosp ih = new YcOrderInhosp();
        ih.setOrderid(orderid);
        return inhosps.selectYcOrderInhosp(ih);
    }

    /** The row of the HIS stand-in's table with that value. */
    static JSONObject hisRow(String table, String key, String value) {
        // Linear search for the first row whose key equals value, or null if none matches. Calling
        // value.equals keeps rows lacking the key from throwing.
        return HisHost.DATA.getJSONArray(table).stream().map(b -> (JSONObject) b)
                .filter(b -> value.equals(b.getString(key))).findFirst().orElse(null);
    }

    int callbackRows(String content) {
        // Counts callback rows whose content equals the exact JSON text, which notify() expects to
        // be 1.
        return jdbc.queryForObject("select count(*) from yc_pay_callback where content = ?", Integer.class, content);
    }

    YcOrderRegist curReg(YcPatient p, String member) {
        YcOrderRegist r = new YcOrderRegist();
        r.setPatientid(p.getPatientid());
        r.setOpenid(USER);
        r.setHisPatientid(member);
        r.setDeptno("D09");
        r.setDoctorno("DRORD");
        r.setDoctorname("林华");
        r.setRegdate(TODAY);
        // The fee of 2000 plus the treatfee of 300 gives the 2300 that lockCurReg expects as the
        // order total.
        r.setFee(2000);
        r.setTreatfee(300);
        return r;
    }

    YcOrderRegist lockToday(YcPatient p) {
        Map<String, Object> locked = regist.lockCurRegOrder(curReg(p, member()));
        // Fails the calling test unless the lock succeeds, then returns the registration, which
        // carries the new orderid.
        assertEquals(true, locked.get("success"));
        return (YcOrderRegist) locked.get("result");
    }

    Long preReg(YcPatient p) {
        YcOrderRegist r = curReg(p, member());
        // An advance booking of 1550 cents, which alipayNotification later finds in HIS as a cash
        // part of "15.5" yuan.
        r.setTotalmoney(1550);
        return ((YcOrderRegist) regist.lockPreRegOrder(r).get("result")).getOrderid();
    }

    Long topUp(String member, int cents) {
        // Each top-up is placed for a new patient, with the amount in cents.
        return card.preCharge(q("patientid", patient().getPatientid(), "memberid", member, "payMoney", cents));
    }

    Long nucl(YcPatient p) {
        // Looks the order up by the order number in the answer to get its id.
        return order(regist.createNuclOrder(p.getPatientid(), "HS02", "").getJSONObject("data").getString("orderno")).getOrderid();
    }

    Long clinicOrder(YcPatient p, int cents) {
        String visit = "VO" + uid();
        // Adds a waiting bill in HIS with the total in cents. The first detail's fee is half of it
        // in yuan, so 3550 gives 3550 / 200.0 = 17.75, and the second detail has no fee at all.
        his("waitBills", "{visitId:'" + visit + "',memberId:'MORD',deptId:'D09',payAmount:'" + cents + "',"
                + "details:[{detailId:'X1',detailName:'换药',detailFee:'" + cents / 200.0 + "'},{detailId:'X2',detailName:'诊查费'}]}");
        JSONObject res = clinic.prepayClinicOrder(q("visitId", visit, "patId", p.getPatientid(), "openid", USER));
        return ((YcOrderClinic) res.get("data")).getOrderid();
    }

    /**
     * Inserts a RECORD order in status 1 for 2000 cents, with a yc_medical_record row in status 1
     * keyed by its order number. Payment tests expect that record status to reach 3.
     */
    Long record(Integer insureStatus) {
        YcOrder o = new YcOrder();
        o.setOrderno("RO" + uid());
        o.setOrdertype("RECORD");
        o.setOrderStatus(1);
        o.setTotalmoney(2000);
        o.setOpenid(USER);
        o.setInsureStatus(insureStatus);
        orders.insertYcOrder(o);
        jdbc.update("insert into yc_medical_record(order_no, status) values(?, 1)", o.getOrderno());
        return o.getOrderid();
    }

    int recordStatus(Long orderid) {
        return jdbc.queryForObject("select status from yc_medical_record where order_no = ?", Integer.class, order(orderid).getOrderno());
    }

    /** The order's Alipay serial-pay row (unpaid), made here unless the job made one. */
    YcOrderSerialpay payment(Long orderid) {
        // Reuses the serial-pay row that payCharge made, if any; otherwise inserts an unpaid
        // (paystatus 1) Alipay row for the order's full total.
        YcOrderSerialpay sp = serialpay(orderid);
        if (sp == null) {
            YcOrder o = order(orderid);
            sp = new YcOrderSerialpay();
            sp.setOrderid(orderid);
            sp.setOuttradeno("TO" + uid());
            sp.setPaytype("ALIPAY");
            sp.setUserno(USER);
            sp.setPaystatus(1);
            sp.setTotalmoney(o.getTotalmoney());
            sp.setPaymoney(o.getTotalmoney());
            sp.setPaytime(new Date());
            serialpays.insertYcOrderSerialpay(sp);
        }
        return sp;
    }

    /** The gateway's notification for the order's payment, signed with its key; tampered after signing on request. */
    Map<String, String> notification(Long orderid, String tradeStatus, boolean tampered) {
        // A modifiable copy of the fixed pairs, keyed to the order's out_trade_no.
        Map<String, String> n = new HashMap<>(Map.of("out_trade_no", payment(orderid).getOuttradeno(), "trade_no", "2030" + uid(),
                "trade_status", tradeStatus, "notify_id", uid()));
        n = AlipayHost.signNotification(n);
        if (tampered) {
            // Flips trade_status after signing, TRADE_SUCCESS to TRADE_CLOSED and anything else to
            // TRADE_SUCCESS, so the signature no longer matches the content.
            n.put("trade_status", "TRADE_SUCCESS".equals(tradeStatus) ? "TRADE_CLOSED" : "TRADE_SUCCESS");
        }
        return n;
    }

    /** Sends the notification as insertYcPayCallback(callback, params) does; the callback row is written either way. */
    int notify(Long orderid, boolean tampered) {
        Map<String, String> n = notification(orderid, "TRADE_SUCCESS", tampered);
        YcPayCallback cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(n));
        cb.setPayname("alipay");
        // The service answers 0 for an accepted notification and -1 for a tampered one, as the
        // tests expect; either way exactly one callback row must exist.
        int result = callbacks.insertYcPayCallback(cb, n);
        assertEquals(1, callbackRows(cb.getContent()));
        return result;
    }

    YcOrder await(Long orderid, int status) throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 seconds, and returns the order whatever its
        // status, leaving the check to the caller.
        for (int i = 0; i < 200 && order(orderid).getOrderStatus() != status; i++) {
            Thread.sleep(100);
        }
        return order(orderid);
    }

    // J27: same-day lock: order and registration rows (status 1), HIS lock id; err: HIS refuses -> success false, order status 2
    @Test
    void lockCurReg() {
        YcPatient p = patient();
        YcOrderRegist r = lockToday(p);
        YcOrder o = order(r.getOrderid());
        assertEquals("CURREGIST", o.getOrdertype());
        assertEquals(1, o.getOrderStatus());
        // 2000 fee plus 300 treatfee.
        assertEquals(2300, o.getTotalmoney());
        // HIS keeps the booking under the order's hisOrderId, in state LOCK.
        assertEquals("LOCK", hisRow("bookings", "regid", o.getHisOrderId()).getString("state"));
        assertEquals("1", reg(o.getOrderid()).getOrderstatus());

        // HIS has no member "NOPE", so the lock fails with HIS's message. The order row is still
        // written, but in status 2 with a fixed reason.
        Map<String, Object> refused = regist.lockCurRegOrder(curReg(p, "NOPE"));
        assertEquals(false, refused.get("success"));
        assertEquals("就诊卡不存在", refused.get("message"));
        YcOrder failed = order(((YcOrderRegist) refused.get("result")).getOrderno());
        assertEquals(2, failed.getOrderStatus());
        assertEquals("HIS锁号失败", failed.getReason());
    }

    // J28: the lock released in HIS, statuses 2; err: an order no longer in status 1
    @Test
    void cancelLockCurReg() {
        YcOrderRegist cancel = new YcOrderRegist();
        cancel.setOrderid(lockToday(patient()).getOrderid());
        cancel.setRemark("改日再来");
        // The remark becomes the order's reason, and both the order and the registration move to
        // status 2.
        assertEquals(0, regist.cancelLockCurRegOrder(cancel).getIntValue("code"));
        YcOrder o = order(cancel.getOrderid());
        assertEquals(2, o.getOrderStatus());
        assertEquals("改日再来", o.getReason());
        assertEquals("2", reg(o.getOrderid()).getOrderstatus());
        assertEquals("UNLOCK", hisRow("bookings", "regid", o.getHisOrderId()).getString("state"));
        // A second cancel finds the order no longer in status 1 and is refused with a message.
        assertEquals("订单状态不符合取消条件", regist.cancelLockCurRegOrder(cancel).getString("msg"));
    }

    // J29: HIS turns the lock into a registration: statuses 5, receipt; err: HIS refuses (lock used) -> false, statuses 2
    @Test
    void confirmCurReg() {
        YcOrderRegist r = reg(lockToday(patient()).getOrderid());
        // confirmCurRegOrder is given the registration with its order attached.
        r.setYcOrder(order(r.getOrderid()));
        assertTrue(regist.confirmCurRegOrder(r));
        YcOrder o = order(r.getOrderid());
        assertEquals(5, o.getOrderStatus());
        // After the HIS registration the order holds a receipt, its HIS id is copied to the
        // registration row, and both are in status 5.
        assertTrue(o.getReceiptId().startsWith("RC"));
        assertEquals(o.getHisOrderId(), reg(o.getOrderid()).getHisOrderid());
        assertEquals("5", reg(o.getOrderid()).getOrderstatus());
        assertEquals("REG", hisRow("bookings", "regid", o.getHisOrderId()).getString("state"));

        // Confirming the same lock again is refused by HIS; the order and the registration drop to
        // status 2 and record a reason.
        assertFalse(regist.confirmCurRegOrder(r));
        assertEquals("锁号记录已失效", order(r.getOrderid()).getReason());
        assertEquals(2, order(r.getOrderid()).getOrderStatus());
        assertEquals("2", reg(o.getOrderid()).getOrderstatus());
    }

    // J30: the nucleic-acid order priced from HIS (yuan rounded to cents), openid taken from the patient; err: unknown patient
    @Test
    void createNuclOrder() {
        YcPatient p = patient();
        his("nucls", "{hisCode:'HS1999',itemName:'新冠病毒核酸检测(加急)',price:'19.99'}");
        YcOrder o = order(regist.createNuclOrder(p.getPatientid(), "HS1999", "").getJSONObject("data").getString("orderno"));
        assertEquals("NUCL", o.getOrdertype());
        // HIS prices in yuan: "19.99" becomes 1999 cents.
        assertEquals(1999, o.getTotalmoney());
        assertEquals("HS1999", o.getHisOrderId());
        assertEquals(USER, o.getOpenid());
        // The registration's department name is the HIS item name without its bracketed suffix.
        assertEquals("新冠病毒核酸检测", reg(o.getOrderid()).getDeptname());
        // An unknown patient id gets a message and no order.
        assertEquals("患者信息不存在，请先解绑后重新绑定！", regist.createNuclOrder(-1L, "HS01", "").getString("msg"));
    }

    // J34: order, clinic order and detail rows from the HIS bill; err: unknown visit
    @Test
    void prepayClinicOrder() {
        YcPatient p = patient();
        YcOrder o = order(clinicOrder(p, 3550));
        assertEquals("CLINIC", o.getOrdertype());
        assertEquals(3550, o.getTotalmoney());
        // 3550 / 200.0 gives 17.75 for the first detail; the test expects the text "null" for the
        // detail that had no fee.
        assertEquals(List.of("17.75", "null"), jdbc.queryForList(
                "select detailfee from yc_order_clinic_detail where orderid = ? order by detailid", String.class, o.getOrderid()));
        assertEquals("缴费信息不存在！", clinic.prepayClinicOrder(q("visitId", "NOPE", "patId", p.getPatientid())).getString("msg"));
    }

    // J35: the bill paid in HIS, HIS's answer returned; err: the bill is no longer waiting
    @Test
    void payClinicOrder() {
        Long orderid = clinicOrder(patient(), 1200);
        // The HIS visit id is read from the clinic order row the prepay step wrote.
        String visit = jdbc.queryForObject("select visitid from yc_order_clinic where orderid = ?", String.class, orderid);
        JSONObject paid = clinic.payClinicOrder(q("visitId", visit, "payAmount", "1200"));
        assertTrue(paid.getJSONObject("data").getString("receiptId").startsWith("RC"));
        // Once paid, the bill is no longer waiting in HIS, so paying again answers with a message.
        assertEquals("未查到缴费项", clinic.payClinicOrder(q("visitId", visit, "payAmount", "1200")).getString("msg"));
    }

    // J39: the deposit order (order and inpatient rows), then the deposit paid in HIS; err: unknown visit
    @Test
    void inPatientDeposit() {
        // The deposit order's number is returned. The order's hisOrderId holds the visit id, and
        // the inpatient row holds the amount in cents and the same order number.
        String orderno = inPatient.payInPatientCharge(q("openid", USER, "patId", patient().getPatientid(), "visitId", "IPORD", "payMoney", 50000));
        YcOrder o = order(orderno);
        assertEquals("INHOSP", o.getOrdertype());
        assertEquals("IPORD", o.getHisOrderId());
        assertEquals(50000, inhosp(o.getOrderid()).getTotalmoney());
        assertEquals(orderno, inhosp(o.getOrderid()).getOrderno());
        HisResult paid = inPatient.pay(q("visitId", "IPORD", "payAmount", "50000", "orderId", orderno));
        assertTrue(paid.isSucess());
        // After paying, HIS lists the deposit under the visit with the order number.
        assertTrue(inPatient.getInPatientChargeList(q("visitId", "IPORD")).toJSONString().contains(orderno));
        assertFalse(inPatient.pay(q("visitId", "NOPE", "payAmount", "1")).isSucess());
    }

    // J44: the top-up order of the logged-in user (order and inpatient rows, statuses 1), the amount also as text
    @Test
    void preCharge() {
        String member = member();
        YcOrder o = order(topUp(member, 1000));
        assertEquals("INCARD", o.getOrdertype());
        assertEquals(USER, o.getOpenid());
        // The order belongs to the logged-in user, and the member id is kept in receiptId and in
        // the inpatient row's orderno.
        assertEquals(users.loadUserByUsername(USER).getUserid(), o.getUserid());
        assertEquals(member, o.getReceiptId());
        assertEquals(List.of(1, 1, 1), List.of(o.getOrderStatus(), o.getPayStatus(), o.getHisStatus()));
        assertEquals(member, inhosp(o.getOrderid()).getOrderno());
        assertEquals(1000, inhosp(o.getOrderid()).getTotalmoney());
        // An amount given as the text "1234" is stored as 1234 cents, the same as an integer.
        Long text = card.preCharge(q("patientid", patient().getPatientid(), "memberid", member, "payMoney", "1234"));
        assertEquals(List.of(1234, 1234), List.of(order(text).getTotalmoney(), inhosp(text).getTotalmoney()));
    }

    // J45: the Alipay trade for the top-up and its unpaid serial-pay row
    @Test
    void payCharge() {
        Long orderid = topUp(member(), 1000);
        JSONObject res = card.payCharge(orderid);
        YcOrderSerialpay sp = serialpay(orderid);
        assertEquals(res.getString("outTradeNo"), sp.getOuttradeno());
        assertEquals("ALIPAY", sp.getPaytype());
        assertEquals(1, sp.getPaystatus());
        assertEquals(1000, sp.getPaymoney());
        JSONObject trade = AlipayHost.TRADES.get(sp.getOuttradeno());
        // 1000 cents shows up in the trade as "10.00" yuan, waiting for USER to pay.
        assertEquals(List.of("WAIT_BUYER_PAY", "10.00", USER), List.of(trade.get("trade_status"), trade.get("total_amount"), trade.get("buyer_user_id")));
    }

    // J47: once the trade is paid the poll has HIS credit the card: serial pay 3, order 5/3; err: HIS refuses -> -5/2
    @Test
    void checkAliPay() throws InterruptedException {
        String member = member();
        Long orderid = topUp(member, 1234);
        card.payCharge(orderid);
        YcOrderSerialpay sp = serialpay(orderid);
        // The poll starts while the trade is still unpaid, so it sees the unpaid state before the
        // paid one.
        threads.checkAliPay(inhosp(orderid), sp);
        AlipayHost.TRADES.get(sp.getOuttradeno()).put("trade_status", "TRADE_SUCCESS");
        YcOrder o = await(orderid, 5);
        // Order status 5, pay status 3 and HIS status 3 once HIS has credited the card.
        assertEquals(List.of(5, 3, 3), List.of(o.getOrderStatus(), o.getPayStatus(), o.getHisStatus()));
        assertEquals(o.getHisOrderId(), inhosp(orderid).getHisOrderid());
        assertEquals(List.of(3, 1234), List.of(serialpay(orderid).getPaystatus(), serialpay(orderid).getMoney()));
        assertEquals(AlipayHost.TRADES.get(sp.getOuttradeno()).get("trade_no"), serialpay(orderid).getTransactionid());
        // The fresh member's 0.00 balance plus 1234 cents reads "12.34".
        assertEquals("12.34", hisRow("members", "memberId", member).getString("balance"));

        // A top-up for a member HIS does not know. Its trade is marked paid before the poll
        // starts; HIS refuses the credit, so the order ends in -5 with HIS status 2.
        Long refused = topUp("NOPE", 100);
        card.payCharge(refused);
        AlipayHost.TRADES.get(serialpay(refused).getOuttradeno()).put("trade_status", "TRADE_SUCCESS");
        threads.checkAliPay(inhosp(refused), serialpay(refused));
        assertEquals(2, await(refused, -5).getHisStatus());
    }

    // J48: a signed Alipay notification completes each kind of order once (an appointment booked with its cash part
    // in yuan and cents); err: a tampered one -> -1, callback still recorded
    @Test
    void alipayNotification() {
        YcPatient p = patient();
        Long inhospOrder = order(inPatient.payInPatientCharge(q("openid", USER, "patId", p.getPatientid(), "visitId", "IPORD", "payMoney", 800))).getOrderid();
        Long incard = topUp(member(), 500);
        card.payCharge(incard);
        // One order of each kind: advance booking, same-day lock, card top-up, clinic bill,
        // nucleic-acid test, inpatient deposit and record. The top-up's serial-pay row comes from
        // payCharge, and payment() makes the others.
        List<Long> paid = List.of(preReg(p), lockToday(p).getOrderid(), incard, clinicOrder(p, 900), nucl(p), inhospOrder, record(null));
        for (Long orderid : paid) {
            assertEquals(0, notify(orderid, false));
            assertEquals(5, order(orderid).getOrderStatus(), order(orderid).getOrdertype());
            assertEquals(3, serialpay(orderid).getPaystatus());
        }
        // Index 0 is the advance booking; it and the top-up both reach HIS status 3.
        assertEquals(List.of(3, 3), List.of(order(paid.get(0)).getHisStatus(), order(incard).getHisStatus()));
        // 1550 cents sent to HIS as a cash part of 15.5 yuan.
        assertEquals("15.5", hisRow("bookings", "regid", order(paid.get(0)).getHisOrderPayId()).getString("cashPay"));
        // Indexes 1 and 4, the same-day lock and the nucleic-acid order, have their registration
        // rows at status 5.
        assertEquals(List.of("5", "5"), List.of(reg(paid.get(1)).getOrderstatus(), reg(paid.get(4)).getOrderstatus()));
        assertTrue(order(paid.get(3)).getReceiptId().startsWith("RC"));
        // Index 6, the record order, moves its medical record to status 3.
        assertEquals(3, recordStatus(paid.get(6)));
        // the gateway sends the notification again: the paid bill is not paid in HIS a second time
        assertEquals(0, notify(paid.get(3), false));
        assertEquals(5, order(paid.get(3)).getOrderStatus());

        Long tampered = nucl(p);
        // A tampered notification answers -1, and the order and its payment stay at status 1.
        assertEquals(-1, notify(tampered, true));
        assertEquals(List.of(1, 1), List.of(order(tampered).getOrderStatus(), serialpay(tampered).getPaystatus()));
    }

    // J49: the notification as the callback's content completes the order, a later one leaves it paid; a trade not
    // paid marks the serial pay 2
    @Test
    void notificationAsContent() {
        Long orderid = nucl(patient());
        YcPayCallback cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(notification(orderid, "TRADE_SUCCESS", false)));
        // The one-argument call takes the notification from the callback's content.
        assertEquals(0, callbacks.insertYcPayCallback(cb));
        assertEquals(1, callbackRows(cb.getContent()));
        assertEquals(5, order(orderid).getOrderStatus());
        // a later notification of another status leaves the payment paid
        cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(notification(orderid, "TRADE_FINISHED", false)));
        callbacks.insertYcPayCallback(cb);
        // TRADE_FINISHED after TRADE_SUCCESS keeps pay status 3.
        assertEquals(3, serialpay(orderid).getPaystatus());

        Long closed = nucl(patient());
        cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(notification(closed, "TRADE_CLOSED", false)));
        assertEquals(0, callbacks.insertYcPayCallback(cb));
        // A closed trade still answers 0 but marks the serial pay 2 and leaves the order in status
        // 1.
        assertEquals(List.of(1, 2), List.of(order(closed).getOrderStatus(), serialpay(closed).getPaystatus()));
    }

    // J50: a signed insurance notification completes the order, pay status 3; err: a bad signature -> 0, order untouched
    @Test
    void insuranceNotification() {
        // A record order with insureStatus 1.
        Long orderid = record(1);
        // The insurance notification carries out_trade_no inside biz_content rather than at top
        // level.
        Map<String, String> n = AlipayHost.signNotification(Map.of("notify_id", uid(),
                "biz_content", JSON.toJSONString(Map.of("out_trade_no", payment(orderid).getOuttradeno()))));
        Map<String, String> bad = new HashMap<>(n);
        // Changing notify_id after signing breaks the signature. The call still answers 0 and
        // records the callback, but the order stays at 1.
        bad.put("notify_id", "x");
        YcPayCallback cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(bad));
        assertEquals(0, callbacks.insertYcPayCallbackInsurance(cb, bad));
        assertEquals(1, callbackRows(cb.getContent()));
        assertEquals(1, order(orderid).getOrderStatus());

        cb = new YcPayCallback();
        cb.setContent(JSON.toJSONString(n));
        assertEquals(0, callbacks.insertYcPayCallbackInsurance(cb, n));
        assertEquals(List.of(5, 3), List.of(order(orderid).getOrderStatus(), order(orderid).getPayStatus()));
        assertEquals(3, recordStatus(orderid));
    }

    // J51: the bank notification is recorded
    @Test
    void bankNotification() {
        YcPayCallback cb = new YcPayCallback();
        cb.setContent("{\"orderno\":\"" + uid() + "\"}");
        cb.setPayname("bank");
        // The params passed name a different orderno than the content; the callback is recorded
        // from the content.
        assertEquals(0, callbacks.insertYcPayCallbackBank(cb, Map.of("orderno", "x")));
        assertEquals(1, callbackRows(cb.getContent()));
    }

    // J52: the order named by its number is completed by its type, under a pay lock; a repeated call does nothing
    @Test
    void alipayCallbackByOrderno() {
        Long orderid = record(null);
        String orderno = order(orderid).getOrderno();
        callbacks.insertAlipayCallback(orderno);
        assertEquals(5, order(orderid).getOrderStatus());
        assertEquals(3, recordStatus(orderid));
        // Completing the order by its number leaves exactly one pay lock row for it.
        assertEquals(1, jdbc.queryForObject("select count(*) from yc_pay_lock where orderno = ?", Integer.class, orderno));

        Long bill = clinicOrder(patient(), 700);
        payment(bill);
        // Two callbacks for the same paid bill; the paidBills count below shows HIS was paid once.
        callbacks.insertAlipayCallback(order(bill).getOrderno());
        callbacks.insertAlipayCallback(order(bill).getOrderno());
        assertEquals(5, order(bill).getOrderStatus());
        // Finds the visit of the HIS payment made for this order by its hisOrderId.
        String visit = HisHost.DATA.getJSONArray("paidBills").stream().map(b -> (JSONObject) b)
                .filter(b -> order(bill).getHisOrderId().equals(b.getString("hisOrderId"))).findFirst().get().getString("visitId");
        assertEquals(1, HisHost.DATA.getJSONArray("paidBills").stream().filter(b -> visit.equals(((JSONObject) b).getString("visitId"))).count());
    }
}
