package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.*;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.common.redis.RedisCache;
import cn.lantafen.health.framework.service.RegistHealthService;
import cn.lantafen.health.service.order.IYcOrderRegistService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.lantafen.health.service.user.IYcUserService;

import com.alibaba.fastjson.JSONObject;
import com.icbc.api.DefaultIcbcClient;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.AlipayHost;
import stubs.HisHost;
import stubs.InsuranceHost;

/** Appointment registration (RegistHealthService, ThreadOrderService) against the stand-ins. */
class RegistrationTest extends TestBase {

    /** The user of auth code ali-code-sunli in alipay-data.json (insured in 130403). */
    static final String ALI = "2088101000000002";
    static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    @Autowired RegistHealthService regist;
    @Autowired IYcUserService users;
    @Autowired IYcPatientService patients;
    @Autowired IYcOrderService orders;
    @Autowired IYcOrderRegistService regists;
    @Autowired RedisCache redis;
    @Autowired JdbcTemplate jdbc;

    static List<Object> l(Object... values) {
        return Arrays.asList(values);
    }

    /** A new HIS member with that card balance (yuan). */
    static JSONObject member(String balance) {
        long n = SEQ.incrementAndGet();
        JSONObject m = new JSONObject().fluentPut("memberId", "RG" + n).fluentPut("name", "挂号" + n).fluentPut("balance", balance)
                .fluentPut("idcard", String.format("1304021990%08d", n % 100000000)).fluentPut("psn_no", "PS" + n).fluentPut("insutype", "310");
        synchronized (HisHost.DATA) {
            HisHost.DATA.getJSONArray("members").add(m);
        }
        return m;
    }

    static JSONObject booking(String regid) {
        synchronized (HisHost.DATA) {
            return HisHost.DATA.getJSONArray("bookings").stream().map(o -> (JSONObject) o)
                    .filter(b -> b.getString("regid").equals(regid)).findFirst().orElse(null);
        }
    }

    /** A new WeChat user, logged in. */
    String wechat() {
        LoginUser u = new LoginUser();
        u.setUsername("wx-reg-" + SEQ.incrementAndGet());
        users.login(u);
        loginAs(u.getUsername());
        return u.getUsername();
    }

    /** The Alipay user logged in, its access token cached. */
    String alipay() {
        LoginUser u = new LoginUser();
        u.setCode("ali-code-sunli");
        assertTrue(users.alipayLogin(u));
        loginAs(ALI);
        return ALI;
    }

    /** J15 path: a new patient of the user, locked with DR01 on 2030-01-10 for 30 yuan. */
    YcOrderRegist lock(String openid, JSONObject member) {
        YcPatient p = new YcPatient();
        p.setOpenid(openid);
        p.setCardno(member.getString("idcard"));
        p.setPatientName(member.getString("name"));
        p.setCardid(member.getString("memberId"));
        p.setDelFlag(0);
        patients.insertYcPatient(p);
        YcOrderRegist r = new YcOrderRegist();
        r.setPatientid(p.getPatientid());
        r.setDeptno("D01");
        r.setDeptname("内科");
        r.setDoctorno("DR01");
        r.setDoctorname("刘建国");
        r.setRegdate("2030-01-10");
        r.setHisPatientid(member.getString("memberId"));
        r.setTotalmoney(3000);
        r.setOpenid(openid);
        assertEquals(true, regist.lockPreRegOrder(r).get("success"));
        return reload(r.getOrderid());
    }

    /** The stored registration with its order, as the web layer hands it on. */
    YcOrderRegist reload(Long orderid) {
        YcOrderRegist q = new YcOrderRegist();
        q.setOrderid(orderid);
        YcOrderRegist r = regists.selectYcOrderRegist(q);
        r.setYcOrder(orders.selectYcOrderById(orderid));
        return r;
    }

    Map<String, Object> row(String table, Long orderid) {
        List<Map<String, Object>> rows = jdbc.queryForList("select * from " + table + " where orderid = ? order by 1 desc", orderid);
        return rows.isEmpty() ? Map.of() : rows.get(0);
    }

    /** order_status, his_status, pay_status, insure_status of yc_order. */
    List<Object> statuses(Long orderid) {
        Map<String, Object> o = row("yc_order", orderid);
        return l(o.get("order_status"), o.get("his_status"), o.get("pay_status"), o.get("insure_status"));
    }

    List<Map<String, Object>> refunds(Long orderid) {
        return jdbc.queryForList("select paytype, refundstatus, money from yc_order_refundpay where orderid = ? order by refundpayid", orderid);
    }

    /** The request log (written asynchronously) holds that many rows of the method mentioning the text. */
    void logged(int count, String method, String text) throws InterruptedException {
        BooleanSupplier found = () -> count == jdbc.queryForObject("select count(*) from mk_applet_request where mk_request_method = ? and concat("
                + "ifnull(mk_applet_request_data, ''), ifnull(mk_applet_response_data, ''), ifnull(mk_insurance_response_data, '')) like ?",
                Integer.class, method, "%" + text + "%");
        await(found);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** J18 path: confirmed by the Alipay user, the trade paid in the gateway, booked in HIS by the poll. */
    YcOrderRegist alipayBooked() throws InterruptedException {
        YcOrderRegist r = lock(alipay(), member("0.00"));
        JSONObject res = regist.confirmPreRegOrder(r);
        Map<String, Object> serial = row("yc_order_serialpay", r.getOrderid());
        assertEquals(l(true, "ALIPAY", 1), l(res.get("isAlipay"), serial.get("paytype"), serial.get("paystatus")));
        JSONObject trade = AlipayHost.TRADES.get(serial.get("outtradeno"));
        assertEquals(res.getString("tradeNo"), trade.getString("trade_no"));
        trade.put("trade_status", "TRADE_SUCCESS");
        await(() -> Integer.valueOf(5).equals(row("yc_order", r.getOrderid()).get("order_status")));
        return reload(r.getOrderid());
    }

    /** J19 path: a locked appointment of the Alipay user, pre-settled with the insurance platform. */
    YcOrderRegist insured(String acctUsedFlag) {
        YcOrderRegist r = lock(alipay(), member("0.00"));
        assertEquals(1, regist.preRegOrderInsurance(r, acctUsedFlag).getIntValue("isAuth"));
        return reload(r.getOrderid());
    }

    /** J20 path with an own part: the test pays the bank purchase, the poll records it. */
    void payInsured(YcOrderRegist r) throws InterruptedException {
        assertEquals(1, regist.preRegOrderInsurancePay(r.getYcOrder()).getIntValue("result"));
        DefaultIcbcClient.LEDGER.get(row("yc_order_serialpay", r.getOrderid()).get("outtradeno")).pay_status = "0";
        await(() -> Integer.valueOf(3).equals(row("yc_order_serialpay", r.getOrderid()).get("paystatus")));
    }

    /** J22 path: the test settles the order in the platform, the [6301] query books it in HIS. */
    YcOrderRegist settle(YcOrderRegist r) {
        InsuranceHost.ORDERS.get(row("mk_insurance_pay", r.getOrderid()).get("payordid")).put("ordStas", "6");
        regist.preRegOrderInsurance(orders.selectYcOrderById(r.getOrderid()));
        return reload(r.getOrderid());
    }

    // J15 lock: order and registration rows for the user's own patient; another's or an unknown patient -> BaseException
    @Test
    void lockPreRegOrder() {
        String openid = wechat();
        YcOrderRegist r = lock(openid, member("0.00"));
        Map<String, Object> o = row("yc_order", r.getOrderid());
        assertEquals(l("PREREGIST", 3000, openid, r.getPatientid(), users.loadUserByUsername(openid).getUserid()),
                l(o.get("ordertype"), o.get("totalmoney"), o.get("openid"), o.get("patientid"), o.get("userid")));
        assertEquals(l(1, 1, 1, 0), statuses(r.getOrderid()));
        assertEquals(l("1", o.get("orderno"), "D01"), l(r.getOrderstatus(), r.getOrderno(), r.getDeptno()));

        wechat();
        YcOrderRegist other = new YcOrderRegist();
        other.setPatientid(r.getPatientid());
        assertThrows(BaseException.class, () -> regist.lockPreRegOrder(other));
        other.setPatientid(-1L);
        assertThrows(BaseException.class, () -> regist.lockPreRegOrder(other));
    }

    // J16 cancel: HIS cancel, statuses 2; an order not in status 1 -> error
    @Test
    void cancelLockPreRegOrder() {
        YcOrderRegist r = lock(wechat(), member("0.00"));
        r.setRemark("行程有变");
        assertEquals(0, regist.cancelLockPreRegOrder(r).getIntValue("code"));
        assertEquals(l(2, "行程有变", "2"), l(row("yc_order", r.getOrderid()).get("order_status"),
                row("yc_order", r.getOrderid()).get("reason"), reload(r.getOrderid()).getOrderstatus()));
        assertEquals("订单状态不符合取消条件", regist.cancelLockPreRegOrder(r).getString("msg"));
    }

    // J17 paid from the card balance (WeChat user): booked and charged in HIS, statuses 5/3; booked already -> code 1,
    // not charged again; balance too low -> code -1, statuses -5/2. J26 getRegOrderInfo finds the booking.
    @Test
    void confirmPreRegOrderFromBalance() {
        String openid = wechat();
        JSONObject m = member("100.00");
        YcOrderRegist r = lock(openid, m);
        JSONObject res = regist.confirmPreRegOrder(r);
        assertEquals(l(1, false), l(res.get("code"), res.get("isAlipay")));
        assertEquals("70.00", m.getString("balance"));
        assertEquals(l(5, 3, 1, 0), statuses(r.getOrderid()));
        YcOrderRegist stored = reload(r.getOrderid());
        assertEquals(l("5", res.getString("regid"), res.getString("regid")),
                l(stored.getOrderstatus(), stored.getHisOrderid(), stored.getYcOrder().getHisOrderId()));
        Map<String, Object> serial = row("yc_order_serialpay", r.getOrderid());
        assertEquals(l("ACCOUNT", 3, stored.getYcOrder().getOrderno(), 3000),
                l(serial.get("paytype"), serial.get("paystatus"), serial.get("outtradeno"), serial.get("paymoney")));
        assertEquals("REG", regist.getRegOrderInfo(Map.of("regid", res.getString("regid"))).get(0).get("state"));

        assertEquals(1, regist.confirmPreRegOrder(stored).getIntValue("code"));
        assertEquals("70.00", m.getString("balance"));

        YcOrderRegist low = lock(openid, member("5.00"));
        res = regist.confirmPreRegOrder(low);
        assertEquals(l(-1, "就诊卡余额不足"), l(res.get("code"), res.get("msg")));
        assertEquals(l(-5, 2, 1, 0), statuses(low.getOrderid()));
        assertEquals("2", reload(low.getOrderid()).getOrderstatus());
        assertEquals(1, row("yc_order_serialpay", low.getOrderid()).get("paystatus"));
    }

    // J18 paid by Alipay: trade and serial-pay row, then the poll sees the trade paid and books in HIS; booked -> code 1
    @Test
    void confirmPreRegOrderByAlipay() throws InterruptedException {
        YcOrderRegist r = alipayBooked();
        assertEquals(l(5, 3, 3, 0), statuses(r.getOrderid()));
        Map<String, Object> serial = row("yc_order_serialpay", r.getOrderid());
        assertEquals(l(3, 3000, AlipayHost.TRADES.get(serial.get("outtradeno")).getString("trade_no")),
                l(serial.get("paystatus"), serial.get("money"), serial.get("transactionid")));
        JSONObject b = booking(r.getHisOrderid());
        assertEquals(l("5", "REG", "0.00", "30.0"), l(r.getOrderstatus(), b.get("state"), b.get("memberPay"), b.get("cashPay")));
        assertEquals(1, regist.confirmPreRegOrder(r).getIntValue("code"));
    }

    // J19 pre-settlement of a fee with cents: auth, person, [6201], [6202] -> amounts and rows; not authorised -> auth_url;
    // again -> stored amounts
    @Test
    void preRegOrderInsurance() throws InterruptedException {
        YcOrderRegist r = lock(alipay(), member("0.00"));
        redis.setCacheObject(ALI, "no-such-token", 1, TimeUnit.MINUTES);
        JSONObject res = regist.preRegOrderInsurance(r, "0");
        assertEquals(0, res.getIntValue("isAuth"));
        assertTrue(res.getString("auth_url").contains("/alipay/medical/auth?user_id=" + ALI));

        alipay();
        YcOrderRegist cents = reload(r.getOrderid());
        cents.setTotalmoney(3050);
        res = regist.preRegOrderInsurance(cents, "0");
        assertEquals(l(1, new BigDecimal("30.50"), new BigDecimal("18.30"), new BigDecimal("12.20"), "Z00.001"),
                l(res.get("isAuth"), res.get("feeSumamt"), res.get("fundPay"), res.get("ownPayAmt"), res.get("diseCodg")));
        assertEquals(l(2, 1, 1, 2), statuses(r.getOrderid()));
        assertEquals(l(5L, "INS"), l(row("yc_order", r.getOrderid()).get("hospid"), row("yc_order", r.getOrderid()).get("receipt_id")));
        Map<String, Object> pay = row("mk_insurance_pay", r.getOrderid());
        assertEquals(l(res.getString("payOrdId"), "1", new BigDecimal("12.20"), "MC1304030000000002"),
                l(pay.get("payordid"), pay.get("ordstas"), pay.get("ownpayamt"), pay.get("mdtrtcerttype")));
        assertTrue(((String) pay.get("pay_auth_no")).startsWith("AUTH"));
        assertEquals(1220, row("yc_order_serialpay", r.getOrderid()).get("totalmoney"));
        logged(1, "[6201] 费用明细上传", res.getString("payOrdId"));
        logged(1, "[6202] 支付下单", res.getString("payOrdId"));

        res = regist.preRegOrderInsurance(reload(r.getOrderid()), "0");
        assertEquals(l(1, 12.2f), l(res.get("isAuth"), res.get("ownPayAmt")));
        assertEquals(1, jdbc.queryForObject("select count(*) from mk_insurance_pay where orderid = ?", Integer.class, r.getOrderid()));
    }

    // J20 own part through the bank purchase (paid by the test) and Alipay's medical payment; own part 0: medical payment only
    @Test
    void preRegOrderInsurancePay() throws InterruptedException {
        YcOrderRegist r = insured("0");
        payInsured(r);
        Map<String, Object> serial = row("yc_order_serialpay", r.getOrderid());
        assertEquals(l(1200, "ICBC" + serial.get("outtradeno")), l(serial.get("money"), serial.get("prepayid")));
        Map<String, Object> pay = row("mk_insurance_pay", r.getOrderid());
        assertEquals(serial.get("transactionid"), pay.get("tradeno"));
        logged(1, "医保支付", (String) pay.get("payordid"));

        YcOrderRegist zero = insured("1");
        JSONObject res = regist.preRegOrderInsurancePay(zero.getYcOrder());
        assertEquals(l(1, false), l(res.get("result"), res.containsKey("data")));
        assertNull(DefaultIcbcClient.LEDGER.get(row("yc_order_serialpay", zero.getOrderid()).get("outtradeno")));
        logged(1, "医保支付", (String) row("mk_insurance_pay", zero.getOrderid()).get("payordid"));
    }

    // J21 settlement amounts once insureStatus is 3
    @Test
    void preRegOrderInsuranceInfo() {
        YcOrderRegist r = settle(insured("1"));
        JSONObject data = regist.preRegOrderInsuranceInfo(r.getYcOrder());
        assertEquals(l("6", 30.0f, 18.0f, 12.0f, 0.0f), l(data.get("ordStas"), data.get("feeSumamt"), data.get("fundPay"),
                data.get("psnAcctPay"), data.get("ownPayAmt")));
    }

    // J22 [6301]: unsettled -> no HIS booking (insureStatus -5); settled in the platform -> HIS booking with ybpay Y and
    // the own part (none here, the account pays it) as cash
    @Test
    void preRegOrderInsuranceSettled() throws InterruptedException {
        YcOrderRegist r = insured("1");
        regist.preRegOrderInsurance(r.getYcOrder());
        assertEquals(l(2, 1, 1, -5), statuses(r.getOrderid()));
        assertNull(reload(r.getOrderid()).getHisOrderid());

        r = settle(r);
        assertEquals(l(5, 3, 1, 3), statuses(r.getOrderid()));
        JSONObject b = booking(r.getHisOrderid());
        assertEquals(l("5", "REG", "Y", "0.00"), l(r.getOrderstatus(), b.get("state"), b.get("ybpay"), b.get("memberPay")));
        assertEquals("0.0", b.get("cashPay"));
        Map<String, Object> pay = row("mk_insurance_pay", r.getOrderid());
        assertEquals(l("6", pay.get("medorgord")), l(pay.get("ordstas"), pay.get("medins_setl_id")));
        logged(2, "6301 医保结算查询", (String) pay.get("payordid"));
    }

    // J23 refund of an Alipay-paid appointment: HIS refund, Alipay refund row; called already in HIS -> error
    @Test
    void refundPreRegAlipay() throws InterruptedException {
        YcOrderRegist r = alipayBooked();
        JSONObject b = booking(r.getHisOrderid());
        b.put("isarchives", "00");
        assertTrue(regist.refundPreReg(r).getString("msg").startsWith("已叫号"));
        b.put("isarchives", "01");
        assertEquals(0, regist.refundPreReg(r).getIntValue("code"));
        assertEquals(l(5, 33, 33, 0), statuses(r.getOrderid()));
        assertEquals(l("7", "REFUND"), l(reload(r.getOrderid()).getOrderstatus(), b.get("state")));
        assertEquals(l(Map.of("paytype", "ALIPAY", "refundstatus", 1, "money", 3000)), refunds(r.getOrderid()));
        assertEquals("30.00", AlipayHost.TRADES.get(row("yc_order_serialpay", r.getOrderid()).get("outtradeno")).get("refund_fee"));
    }

    // J23 refund of an insured appointment: [6203] insurance refund, HIS refund with the settlement, bank refund of the own part
    @Test
    void refundPreRegInsured() throws InterruptedException {
        YcOrderRegist r = insured("0");
        payInsured(r);
        r = settle(r);
        JSONObject res = regist.refundPreReg(r);
        assertEquals(l(0, null), l(res.get("code"), res.get("data")), res.toJSONString());
        assertEquals(l(5, 33, 4, 33), statuses(r.getOrderid()));
        assertEquals(l(Map.of("paytype", "INSURE", "refundstatus", 1, "money", 1200), Map.of("paytype", "BANK", "refundstatus", 3, "money", 1200)),
                refunds(r.getOrderid()));
        Map<String, Object> pay = row("mk_insurance_pay", r.getOrderid());
        assertEquals(l("8", "7"), l(pay.get("ordstas"), InsuranceHost.ORDERS.get(pay.get("payordid")).get("ordStas")));
        JSONObject refund = booking(r.getHisOrderid()).getJSONObject("refund");
        assertEquals(l("Y", "130403", "0.00", "SETL" + pay.get("payordid")),
                l(refund.get("ybpay"), refund.get("clrOptins"), refund.get("cvlservPay"), refund.get("setlId")));
        String outtradeno = (String) row("yc_order_serialpay", r.getOrderid()).get("outtradeno");
        assertEquals("R" + outtradeno, DefaultIcbcClient.LEDGER.get(outtradeno).outtrx_serial_no);
    }

    // J23 insured, HIS refuses the refund after the insurance refunded: the order keeps both states
    @Test
    void refundPreRegInsuredHisRefuses() throws InterruptedException {
        YcOrderRegist r = settle(insured("1"));
        JSONObject refunded = booking(r.getHisOrderid()).clone();
        synchronized (HisHost.DATA) {
            HisHost.DATA.getJSONArray("bookings").add(0, refunded.fluentPut("state", "REFUND").fluentPut("memberId", "OTHER"));
        }
        assertTrue(regist.refundPreReg(r).getString("msg").startsWith("his退费失败"));
        assertEquals(l(5, 23, 1, 33), statuses(r.getOrderid()));
    }

    // J23 Alipay payment whose HIS booking failed: refunded once, the order saved; again -> no second refund
    @Test
    void refundPreRegUnbooked() throws InterruptedException {
        YcOrderRegist r = alipayRefused();
        assertEquals(0, regist.refundPreReg(r).getIntValue("code"));
        assertEquals(33, row("yc_order", r.getOrderid()).get("pay_status"));
        regist.refundPreReg(reload(r.getOrderid()));
        assertEquals(1, refunds(r.getOrderid()).size());
    }

    // J24 refund of a payment whose HIS booking failed (account); hisStatus not 2 -> error
    @Test
    void refundUnFitAccount() {
        String openid = wechat();
        YcOrderRegist r = lock(openid, member("5.00"));
        regist.confirmPreRegOrder(r);
        assertEquals(0, regist.refundUnFitAccount(reload(r.getOrderid())).getIntValue("code"));
        assertEquals("7", reload(r.getOrderid()).getOrderstatus());
        assertEquals(l(Map.of("paytype", "ACCOUNT", "refundstatus", 1, "money", 3000)), refunds(r.getOrderid()));

        YcOrderRegist booked = lock(openid, member("50.00"));
        regist.confirmPreRegOrder(booked);
        assertEquals("非单边帐退费", regist.refundUnFitAccount(reload(booked.getOrderid())).getString("msg"));
    }

    /** J18 path where HIS refuses the booking once the trade is paid (hisStatus 2). */
    YcOrderRegist alipayRefused() throws InterruptedException {
        JSONObject m = member("0.00");
        YcOrderRegist r = lock(alipay(), m);
        regist.confirmPreRegOrder(r);
        m.put("memberId", "GONE" + m.getString("memberId"));
        AlipayHost.TRADES.get(row("yc_order_serialpay", r.getOrderid()).get("outtradeno")).put("trade_status", "TRADE_SUCCESS");
        await(() -> Integer.valueOf(2).equals(row("yc_order", r.getOrderid()).get("his_status")));
        return reload(r.getOrderid());
    }

    // J24 on an Alipay payment that HIS refused to book: one refund at the gateway and one refund row, the order saved
    @Test
    void refundUnFitAccountAlipay() throws InterruptedException {
        YcOrderRegist r = alipayRefused();
        assertEquals(0, regist.refundUnFitAccount(r).getIntValue("code"));
        assertEquals("30.00", AlipayHost.TRADES.get(row("yc_order_serialpay", r.getOrderid()).get("outtradeno")).getString("refund_fee"));
        assertEquals(l(Map.of("paytype", "ALIPAY", "refundstatus", 1, "money", 3000)), refunds(r.getOrderid()));
        assertEquals(l(33, "7"), l(row("yc_order", r.getOrderid()).get("pay_status"), reload(r.getOrderid()).getOrderstatus()));
    }

    // J25 refund of the payment by its pay type: Alipay (refunded in the gateway; again -> error), account
    @Test
    void refundPreRegOrder() throws InterruptedException {
        YcOrderRegist r = alipayBooked();
        assertEquals(0, regist.refundPreRegOrder(r.getOrderid()).getIntValue("code"));
        assertEquals("30.00", AlipayHost.TRADES.get(row("yc_order_serialpay", r.getOrderid()).get("outtradeno")).get("refund_fee"));
        assertEquals(-1, regist.refundPreRegOrder(r.getOrderid()).getIntValue("code"));
        assertEquals("ALIPAY", refunds(r.getOrderid()).get(0).get("paytype"));

        YcOrderRegist account = lock(wechat(), member("50.00"));
        regist.confirmPreRegOrder(account);
        assertEquals(0, regist.refundPreRegOrder(account.getOrderid()).getIntValue("code"));
        assertEquals(l(Map.of("paytype", "ACCOUNT", "refundstatus", 1, "money", 3000)), refunds(account.getOrderid()));
    }

    // J26 [6202] on its own: request logged, amounts written back; an order the platform does not know -> its message logged
    @Test
    void payOrder() throws InterruptedException {
        YcOrderRegist r = insured("0");
        Map<String, Object> pay = row("mk_insurance_pay", r.getOrderid());
        jdbc.update("update mk_insurance_pay set ordstas = null, fundpay = null where mk_id = ?", pay.get("mk_id"));
        JSONObject p = new JSONObject().fluentPut("payOrdId", pay.get("payordid")).fluentPut("payToken", pay.get("paytoken"))
                .fluentPut("mdtrtId", pay.get("mdtrtid"));
        assertEquals("0", regist.payOrder(p).getString("code"));
        pay = row("mk_insurance_pay", r.getOrderid());
        assertEquals(l("1", new BigDecimal("18.00")), l(pay.get("ordstas"), pay.get("fundpay")));
        logged(2, "[6202] 支付下单", (String) pay.get("payordid"));

        p.put("payOrdId", "ORD-NONE-" + SEQ.incrementAndGet());
        assertEquals("-1", regist.payOrder(p).getString("code"));
        logged(1, "[6202] 支付下单", "订单不存在: " + p.getString("payOrdId"));
    }
}
