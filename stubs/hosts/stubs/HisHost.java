/*
 * Stands in for the hospital information system (HIS): serves POST /his/{method} with a JSON body
 * and answers {returnCode (0 = success), returnMsg, retData, listData}. It answers from the data in
 * his-data.json (departments, doctors, schedules, members, bills, inpatients, reports, nucleic-acid
 * items) and keeps in memory what the write calls change: cards, bookings and locks, card balance
 * and charges, bills paid, deposits. Tests may read or change DATA.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Each request is handled as follows: the method name is cut from the path after /his/, the body
 * is parsed as JSON (an empty body becomes an empty object), and the request is dispatched through
 * answer while holding the lock on DATA, so write calls never interleave. A Refused thrown along
 * the way becomes a returnCode 1 reply, sent with HTTP 200 like a success. Any other exception
 * leaves handle before a response is sent. Ids for cards, bookings, receipts and charges all come
 * from the one SEQ counter.
 */
public class HisHost implements HttpHandler {

    /** The HIS data; the write calls change it in place. */
    public static final JSONObject DATA = load();
    private static final AtomicInteger SEQ = new AtomicInteger(1000);

    static JSONObject load() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/hosts/stubs/his-data.json")),
                    StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A refusal: answered with returnCode 1 and the message. */
    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/his/".length());
        JSONObject q = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        synchronized (DATA) {
            try {
                answer = answer(method, q == null ? new JSONObject() : q).toJSONString();
            } catch (Refused e) {
                answer = new JSONObject(true).fluentPut("returnCode", 1).fluentPut("returnMsg", e.getMessage()).toJSONString();
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject answer(String method, JSONObject q) {
        // callers spell these two keys either way
        for (String key : new String[] {"memberId", "visitId"}) {
            if (q.get(key) == null && q.get(key.toLowerCase()) != null) {
                q.put(key, q.get(key.toLowerCase()));
            }
        }
        switch (method) {
            // patients
            case "registPatientInfo": {
                String name = q.getString("patientName"), idcard = q.getString("cardno");
                check(!empty(name) && !empty(idcard), "姓名和身份证号不能为空");
                check(one("members", "idcard", idcard) == null, "该身份证号已建卡");
                String id = "M" + SEQ.incrementAndGet();
                JSONObject m = new JSONObject(true).fluentPut("memberId", id).fluentPut("name", name).fluentPut("idcard", idcard)
                        .fluentPut("birthday", idcard.length() == 18 ? idcard.replaceAll("^.{6}(\\d{4})(\\d\\d)(\\d\\d).*$", "$1-$2-$3 00:00:00") : "")
                        .fluentPut("balance", "0.00").fluentPut("psn_no", "1304" + id).fluentPut("insutype", "310");
                table("members").add(m);
                return ok(new JSONObject().fluentPut("memberId", id));
            }
            case "getPatientInfo":
                return ok(need(one("members", "idcard", q.getString("idcard")), "未找到患者信息"));
            case "updatePatient": {
                JSONObject m = need(one("members", "memberId", q.getString("memberId")), "就诊卡不存在");
                q.keySet().stream().filter(k -> !k.equalsIgnoreCase("memberId")).forEach(k -> m.put(k, q.get(k)));
                return ok(m);
            }
            case "getPsnInfo": {
                JSONObject m = need(one("members", "idcard", q.getString("mdtrt_cert_no")), "未找到参保人员");
                JSONObject dept = one("depts", "deptId", q.getString("dept_code"));
                return ok(new JSONObject(true).fluentPut("psn_no", m.get("psn_no")).fluentPut("psn_name", m.get("name"))
                        .fluentPut("insutype", m.get("insutype")).fluentPut("caty", dept == null ? "" : dept.get("caty"))
                        .fluentPut("mdtrt_id", "MDHIS" + SEQ.incrementAndGet()));
            }
            // departments, doctors, schedules
            case "getDeptList":
            case "getDeptInfo":
                return list(find("depts", q));
            case "getDoctorList":
            case "getDoctorInfo":
                return list(find("doctors", q));
            case "getDoctorRegScheduleListByDept":
            case "getDoctorRegScheduleListByDr":
                return list(find("schedules", q));
            case "getDoctorRegTimeList": {
                JSONObject s = one("schedules", "scheduleId", q.getString("scheduleId"));
                return list(s == null ? new JSONArray() : s.getJSONArray("slots"));
            }
            // appointment: booked (and paid from the card balance) in one call
            case "payPreRegOrder": {
                JSONObject m = need(one("members", "memberId", q.getString("memberId")), "就诊卡不存在");
                JSONObject s = slot(q.getString("doctorId"), q.getString("taskdate"));
                BigDecimal pay = money(q.getString("memberPay")), balance = money(m.getString("balance"));
                check(balance.compareTo(pay) >= 0, "就诊卡余额不足");
                m.put("balance", yuan(balance.subtract(pay)));
                JSONObject b = book(s, m, "R", "REG").fluentPut("memberPay", yuan(pay)).fluentPut("cashPay", q.getString("cashPay"))
                        .fluentPut("ybpay", q.getString("ybpay"));
                return ok(new JSONObject(true).fluentPut("regid", b.get("regid")).fluentPut("balance", m.get("balance")));
            }
            case "cancelPreRegOrder":
                if (!empty(q.getString("hisOrderid"))) {
                    need(release(q.getString("hisOrderid"), "REG", "CANCEL"), "挂号记录不存在或已取消");
                }
                return ok(new JSONObject().fluentPut("orderno", q.get("orderno")));
            case "getRegOrderInfo":
                return list(find("bookings", q));
            case "refundPreReg": {
                JSONObject b = need(release(q.getString("regid"), "REG", "REFUND"), "挂号记录不存在或已退号").fluentPut("refund", q);
                JSONObject m = one("members", "memberId", b.getString("memberId"));
                m.put("balance", yuan(money(m.getString("balance")).add(money(b.getString("memberPay")))));
                return ok(new JSONObject().fluentPut("regid", b.get("regid")));
            }
            // same-day registration: lock, then pay (addRegOrder) or unlock
            case "lockRegSeqToday": {
                JSONObject m = need(one("members", "memberId", q.getString("hisPatientid")), "就诊卡不存在");
                String date = empty(q.getString("regdate")) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : q.getString("regdate");
                JSONObject b = book(slot(q.getString("doctorno"), date), m, "L", "LOCK");
                return ok(new JSONObject().fluentPut("hisOrderId", b.get("regid")));
            }
            case "unlockRegSeqToday":
                need(release(lockId(q), "LOCK", "UNLOCK"), "锁号记录不存在");
                return ok(new JSONObject().fluentPut("hisOrderId", lockId(q)));
            case "addRegOrder": {
                JSONObject b = need(one("bookings", "regid", lockId(q)), "锁号记录不存在");
                check("LOCK".equals(b.getString("state")), "锁号记录已失效");
                b.fluentPut("state", "REG").fluentPut("receiptId", "RC" + SEQ.incrementAndGet());
                return ok(new JSONObject(true).fluentPut("hisOrderId", b.get("regid")).fluentPut("receiptId", b.get("receiptId")));
            }
            // nucleic-acid test
            case "getNucl":
                return ok(need(one("nucls", "hisCode", q.getString("hisCode")), "无此检测项目"));
            case "createNucl": {
                JSONObject n = need(one("nucls", "hisCode", q.getString("hisCode")), "无此检测项目");
                table("nuclOrders").add(new JSONObject(true).fluentPut("orderId", q.get("orderId")).fluentPut("hisCode", n.get("hisCode"))
                        .fluentPut("patId", q.get("patId")).fluentPut("orderPayId", q.get("orderPayId")).fluentPut("price", n.get("price")));
                return ok(new JSONObject().fluentPut("orderId", q.get("orderId")));
            }
            // card top-up
            case "cardCharge": {
                JSONObject m = need(one("members", "memberId", q.getString("memberId")), "就诊卡不存在");
                BigDecimal cash = money(q.getString("cashPay"));
                check(cash.signum() > 0, "充值金额有误");
                m.put("balance", yuan(money(m.getString("balance")).add(cash)));
                JSONObject c = new JSONObject(true).fluentPut("orderid", "C" + SEQ.incrementAndGet()).fluentPut("memberId", m.get("memberId"))
                        .fluentPut("cashPay", yuan(cash)).fluentPut("balance", m.get("balance")).fluentPut("chargeTime", now());
                table("charges").add(c);
                return ok(c);
            }
            case "chargeList":
                need(one("members", "memberId", q.getString("memberId")), "就诊卡不存在");
                return list(find("charges", q));
            // outpatient bills
            case "getWaitClinicList":
                return list(find("waitBills", q));
            case "getWaitClinicDetail": {
                JSONObject bill = need(one("waitBills", "visitId", q.getString("visitId")), "未查到缴费项");
                return ok(bill).fluentPut("listData", bill.get("details"));
            }
            case "getPayClinicInfo":
                return ok(new JSONObject(true).fluentPut("memberId", q.get("memberId")).fluentPut("bills", find("paidBills", q)));
            case "getPayClinicDetail":
                return list(need(one("paidBills", "visitId", q.getString("visitId")), "未查到缴费项").getJSONArray("details"));
            case "lockClinicOrder":
                return ok(need(one("waitBills", "visitId", q.getString("visitId")), "未查到缴费项").fluentPut("lockTime", now()));
            case "payClinicOrder": {
                JSONObject bill = need(one("waitBills", "visitId", q.getString("visitId")), "未查到缴费项");
                check(bill.getString("payAmount").equals(q.getString("payAmount")), "缴费金额不符");
                table("waitBills").remove(bill);
                table("paidBills").add(bill.fluentPut("hisOrderId", "H" + SEQ.incrementAndGet())
                        .fluentPut("receiptId", "RC" + SEQ.incrementAndGet()).fluentPut("payTime", now()));
                return ok(new JSONObject(true).fluentPut("hisOrderId", bill.get("hisOrderId")).fluentPut("receiptId", bill.get("receiptId")));
            }
            // inpatients: expense amounts in yuan, deposit payAmount in cents
            case "getInPatientInfo":
                return ok(patient(inpatient(q)));
            case "getIpDayExpenseList": {
                JSONObject ip = inpatient(q);
                List<Object> days = ip.getJSONArray("days").stream()
                        .filter(d -> empty(q.getString("date")) || q.getString("date").equals(((JSONObject) d).getString("date")))
                        .collect(Collectors.toList());
                return ok(new JSONObject(true).fluentPut("visitId", ip.get("visitId")).fluentPut("totalFee", yuan(fee(days))).fluentPut("days", days));
            }
            case "getIpDayExpenseItemTotal": {
                Map<String, BigDecimal> totals = inpatient(q).getJSONArray("days").stream()
                        .flatMap(d -> ((JSONObject) d).getJSONArray("items").stream()).map(i -> (JSONObject) i)
                        .collect(Collectors.groupingBy(i -> i.getString("itemType"), java.util.LinkedHashMap::new,
                                Collectors.reducing(BigDecimal.ZERO, i -> money(i.getString("amount")), BigDecimal::add)));
                return list(totals.entrySet().stream().map(e -> new JSONObject(true).fluentPut("itemType", e.getKey())
                        .fluentPut("amount", yuan(e.getValue()))).collect(Collectors.toList()));
            }
            case "getIpChgInfo002": {
                JSONObject ip = inpatient(q);
                BigDecimal fee = fee(ip.getJSONArray("days"));
                BigDecimal deposit = ip.getJSONArray("deposits").stream().map(d -> money(((JSONObject) d).getString("payAmount")))
                        .reduce(BigDecimal.ZERO, BigDecimal::add).movePointLeft(2);
                return list(List.of(new JSONObject(true).fluentPut("visitId", ip.get("visitId")).fluentPut("totalFee", yuan(fee))
                        .fluentPut("depositTotal", yuan(deposit)).fluentPut("balance", yuan(deposit.subtract(fee)))));
            }
            case "getIpDepositDetail001":
                return list(inpatient(q).getJSONArray("deposits"));
            case "payIpDeposit": {
                JSONObject ip = inpatient(q);
                check(money(q.getString("payAmount")).signum() > 0, "预交金额有误");
                JSONObject d = new JSONObject(true).fluentPut("receiptId", "DP" + SEQ.incrementAndGet()).fluentPut("payAmount", q.getString("payAmount"))
                        .fluentPut("payMode", "ALIPAY").fluentPut("payTime", now()).fluentPut("orderId", q.get("orderId")).fluentPut("orderPayId", q.get("orderPayId"));
                ip.getJSONArray("deposits").add(d);
                return ok(new JSONObject(true).fluentPut("visitId", ip.get("visitId")).fluentPut("receiptId", d.get("receiptId")));
            }
            // reports
            case "getNuclReportList":
                return list(find("nuclReports", q).stream().filter(r -> empty(q.getString("month"))
                        || r.getString("reportDate").startsWith(q.getString("month"))).collect(Collectors.toList()));
            case "getPacsReportList":
                return list(find("pacsReports", q));
            case "getPacsReportDetail":
                return ok(need(one("pacsReports", "reportId", q.getString("reportId")), "报告不存在"));
            case "getLisReportList":
                return list(find("lisReports", q).stream()
                        .filter(r -> empty(q.getString("begdate")) || r.getString("reportDate").compareTo(q.getString("begdate")) >= 0)
                        .filter(r -> empty(q.getString("enddate")) || r.getString("reportDate").compareTo(q.getString("enddate")) <= 0)
                        .collect(Collectors.toList()));
            case "getLisReportDetail":
                return list(need(one("lisReports", "chkAppId", q.getString("chkAppId")), "报告不存在").getJSONArray("items"));
            case "getIpPatientInfo": {
                JSONObject ip = one("inpatients", "patIdCard", q.getString("idNumber"));
                check(ip != null && ip.getString("patName").equals(q.getString("patName")), "未找到住院信息");
                return ok(patient(ip));
            }
            default:
                throw new Refused("未知接口 " + method);
        }
    }

    static JSONArray table(String name) {
        return DATA.getJSONArray(name);
    }

    /** The rows of the table that agree with every non-empty request value whose key they hold. */
    static List<JSONObject> find(String name, JSONObject q) {
        return table(name).stream().map(o -> (JSONObject) o).filter(row -> q.entrySet().stream()
                .allMatch(e -> e.getValue() == null || "".equals(e.getValue()) || !row.containsKey(e.getKey())
                        || String.valueOf(e.getValue()).equals(row.getString(e.getKey()))))
                .collect(Collectors.toList());
    }

    static JSONObject one(String name, String key, String value) {
        return table(name).stream().map(o -> (JSONObject) o).filter(row -> value != null && value.equals(row.getString(key)))
                .findFirst().orElse(null);
    }

    /** The doctor's schedule on the date (a text starting with yyyy-MM-dd), with a place left. */
    static JSONObject slot(String doctorId, String date) {
        JSONObject s = need(find("schedules", new JSONObject()).stream().filter(r -> r.getString("doctorId").equals(doctorId)
                && date != null && date.startsWith(r.getString("regDate"))).findFirst().orElse(null), "无此排班");
        check(s.getIntValue("left") > 0, "号源已满");
        return s;
    }

    /** Takes a place of the schedule for the member. */
    static JSONObject book(JSONObject schedule, JSONObject member, String prefix, String state) {
        schedule.put("left", schedule.getIntValue("left") - 1);
        JSONObject b = new JSONObject(true).fluentPut("regid", prefix + SEQ.incrementAndGet()).fluentPut("memberId", member.get("memberId"))
                .fluentPut("patName", member.get("name"));
        schedule.keySet().stream().filter(k -> !k.equals("slots") && !k.equals("left")).forEach(k -> b.put(k, schedule.get(k)));
        table("bookings").add(b.fluentPut("state", state).fluentPut("isarchives", "01").fluentPut("bookTime", now()));
        return b;
    }

    /** Moves a booking from one state to another and gives its place back; null when there is none in that state. */
    static JSONObject release(String regid, String from, String to) {
        JSONObject b = one("bookings", "regid", regid);
        if (b == null || !from.equals(b.getString("state"))) {
            return null;
        }
        JSONObject s = one("schedules", "scheduleId", b.getString("scheduleId"));
        s.put("left", s.getIntValue("left") + 1);
        return b.fluentPut("state", to);
    }

    static String lockId(JSONObject orderRegist) {
        JSONObject order = orderRegist.getJSONObject("ycOrder");
        return order != null && order.getString("hisOrderId") != null ? order.getString("hisOrderId") : orderRegist.getString("hisOrderid");
    }

    /** The inpatient by visitId, else by memberId. */
    static JSONObject inpatient(JSONObject q) {
        String visitId = q.getString("visitId");
        return need(empty(visitId) ? one("inpatients", "memberId", q.getString("memberId")) : one("inpatients", "visitId", visitId),
                "未找到住院信息");
    }

    static BigDecimal fee(List<Object> days) {
        return days.stream().flatMap(d -> ((JSONObject) d).getJSONArray("items").stream())
                .map(i -> money(((JSONObject) i).getString("amount"))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The inpatient without the expense and deposit lists. */
    static JSONObject patient(JSONObject ip) {
        JSONObject p = new JSONObject(true);
        ip.keySet().stream().filter(k -> !k.equals("days") && !k.equals("deposits")).forEach(k -> p.put(k, ip.get(k)));
        return p;
    }

    static JSONObject ok(Object retData) {
        return new JSONObject(true).fluentPut("returnCode", 0).fluentPut("returnMsg", "成功").fluentPut("retData", retData);
    }

    static JSONObject list(List<?> listData) {
        return new JSONObject(true).fluentPut("returnCode", 0).fluentPut("returnMsg", "成功").fluentPut("listData", listData);
    }

    static <T> T need(T value, String msg) {
        check(value != null, msg);
        return value;
    }

    static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Refused(msg);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static BigDecimal money(String s) {
        return empty(s) ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static String yuan(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
