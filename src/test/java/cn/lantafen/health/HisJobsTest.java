/*
 * Calls the patient, registration, outpatient, inpatient, report and card services, which reach
 * the HisHost data through the hdzxy HIS client, and checks both the mapped results and the shape
 * of each failure. Failures take several forms depending on the call: a JSON envelope with code -1
 * or a msg, a zero return with the reason written onto the argument, null, or an empty list. The
 * mocked second client shows that a request's hisid chooses the client for that one call only.
 * Some tests add rows to the shared HisHost.DATA or read yc_order through JDBC, using ids that no
 * other test uses.
 */
package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.framework.service.HisCardService;
import cn.lantafen.health.framework.service.HisClinicHealthService;
import cn.lantafen.health.framework.service.HisInPatientService;
import cn.lantafen.health.framework.service.HisReportService;
import cn.lantafen.health.framework.service.RegistHealthService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.service.user.IYcPatientService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.HisHost;

/**
 * The jobs that read or write the hospital information system (served by stubs.HisHost), in a context that holds a
 * second HIS client, otherHisCallService, as a deployment for several hospitals does.
 */
class HisJobsTest extends TestBase {

    @Autowired IYcPatientService patientService;
    @Autowired RegistHealthService registService;
    @Autowired HisClinicHealthService clinicService;
    @Autowired HisInPatientService inPatientService;
    @Autowired HisReportService reportService;
    @Autowired HisCardService cardService;
    /**
     * The real client, used directly in registrationOrdersFromHis to create a member and a booking
     * in HIS before the service reads them back.
     */
    @Autowired @Qualifier("hdzxyHisCallService") IHisCallService his;
    /**
     * Replaces the bean named otherHisCallService with a Mockito mock; its methods return Mockito
     * defaults, null for objects, unless a test stubs them.
     */
    @MockBean(name = "otherHisCallService") IHisCallService otherHis;
    /**
     * Reads yc_order directly to see the status that lockClinicOrder leaves behind.
     */
    @Autowired JdbcTemplate jdbc;

    /**
     * Twelve fixed characters plus six digits from the microsecond count, e.g. nanoTime 5123456789
     * gives 5123456 microseconds, 123456 after the modulo, and "110101199001123456", 18
     * characters.
     */
    static String idcard() {
        return "110101199001" + String.format("%06d", System.nanoTime() / 1000 % 1000000);
    }

    /**
     * Pairs alternate arguments into keys and values, e.g. q("deptId", "D01") gives
     * {"deptId":"D01"} and q() an empty object; an odd count throws ArrayIndexOutOfBoundsException
     * and a non-String key throws ClassCastException.
     */
    static JSONObject q(Object... kv) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        return json;
    }

    /**
     * Pulls one key from each row in order, with null for rows lacking it, so assertions can
     * compare ordered id lists.
     */
    static List<Object> col(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(r -> r.get(key)).collect(Collectors.toList());
    }

    static YcPatient patient(String cardno, String name) {
        YcPatient p = new YcPatient();
        p.setCardno(cardno);
        p.setPatientName(name);
        // The openid is "2088" plus the card number from index 6, e.g. "110101199001123456" gives
        // "2088199001123456"; a card number shorter than six characters throws.
        p.setOpenid("2088" + cardno.substring(6));
        return p;
    }

    // J9 J10 J11: HIS makes the card (saved on the patient), looks the person up and updates it
    @Test
    void patientCardLookUpAndUpdate() {
        String cardno = idcard();
        YcPatient p = patient(cardno, "周敏");
        // On success addPatient returns 1 and writes the HIS member id back into the patient's
        // cardid.
        assertEquals(1, patientService.addPatient(p));
        String memberId = p.getCardid();
        assertTrue(memberId.startsWith("M"));
        YcPatient saved = new YcPatient();
        saved.setCardno(cardno);
        assertEquals(memberId, patientService.selectYcPatient(saved).getCardid());
        // err: a second card for the same id card number, or none without a name
        YcPatient again = patient(cardno, "周敏");
        // A refused card returns 0 and leaves the HIS reason in the patient's channel field.
        assertEquals(0, patientService.addPatient(again));
        assertEquals("该身份证号已建卡", again.getChannel());
        // A patient with no name is also refused with 0.
        assertEquals(0, patientService.addPatient(patient(idcard(), null)));

        Map<?, ?> found = (Map<?, ?>) patientService.checkPatient(cardno);
        assertEquals(memberId, found.get("memberId"));
        // The day of month in the birthday comes from characters 12 and 13 of the card number,
        // e.g. "110101199001123456" gives day 12.
        assertEquals("1990-01-" + cardno.substring(12, 14) + " 00:00:00", found.get("birthday"));
        // An unknown card number gives null rather than an empty map.
        assertNull(patientService.checkPatient("000000000000000000"));

        // Returns 1 for a known member id and 0 for an unknown one; the second lookup shows the
        // new phone stored in HIS.
        assertEquals(1, patientService.updateHISPatient(q("memberId", memberId, "phone", "13911112222")));
        assertEquals("13911112222", ((Map<?, ?>) patientService.checkPatient(cardno)).get("phone"));
        assertEquals(0, patientService.updateHISPatient(q("memberId", "NOPE", "phone", "1")));
    }

    // J14: departments, doctors, schedules by department and by doctor, time slots, department and doctor info
    @Test
    void departmentsDoctorsAndSchedules() {
        // Lists keep the order the HIS data gives them, and the assertions depend on that order.
        assertEquals(List.of("D01", "D02", "D03"), col(registService.getDeptList(q()), "deptId"));
        assertEquals(List.of("DR01", "DR02"), col(registService.getDoctorList(q("deptId", "D01")), "doctorId"));
        assertEquals(List.of("S03"), col(registService.getDoctorRegScheduleByDept(q("deptId", "D02")), "scheduleId"));
        assertEquals(List.of("S01", "S04"), col(registService.getDoctorRegScheduleByDr(q("doctorId", "DR01")), "scheduleId"));
        assertEquals(List.of("T01", "T02", "T03"), col(registService.getDoctorRegTimeList(q("scheduleId", "S01")), "timeId"));
        // An unknown schedule gives an empty list, not null.
        assertTrue(registService.getDoctorRegTimeList(q("scheduleId", "NOPE")).isEmpty());
        // These two lookups take plain string ids rather than a JSON query.
        assertEquals(List.of("口腔科"), col(registService.getDeptInfo("D03"), "deptName"));
        assertEquals(List.of("陈静"), col(registService.getDoctorInfo("D01", "DR02"), "doctorName"));
    }

    // J26: the bookings HIS holds for a card, with state REG and isarchives
    @Test
    void registrationOrdersFromHis() {
        // The member and the booking are made through the HIS client directly, so no local patient
        // record exists for them; the ids come from each result's retData.
        String memberId = (String) his.registPatientInfo(patient(idcard(), "吴刚")).getRetData().get("memberId");
        String regid = (String) his.payPreRegOrder(q("memberId", memberId, "doctorId", "DR02", "taskdate", "2030-01-10",
                "memberPay", "0", "cashPay", "15.00")).getRetData().get("regid");
        // This call takes the key "memberid" in lower case, while getRegOrderList below takes
        // "memberId"; each method reads only its own spelling.
        Map<String, Object> reg = registService.getRegOrderInfo(q("memberid", memberId, "regid", regid)).get(0);
        assertEquals("REG", reg.get("state"));
        assertEquals("01", reg.get("isarchives"));
        assertEquals("陈静", reg.get("doctorName"));
        assertEquals(List.of(regid), col(registService.getRegOrderList(q("memberId", memberId)), "regid"));
        assertTrue(registService.getRegOrderList(q("memberId", "NOPE")).isEmpty());
    }

    // J30: the nucleic-acid item and its price (err: unknown code)
    @Test
    void nucleicAcidItem() {
        // The price comes back as a string; an unknown code gives null.
        assertEquals("40.00", registService.getNucl("HS01").get("price"));
        assertNull(registService.getNucl("NOPE"));
    }

    // J31 J32 J33: waiting bills and detail, paid bills and detail, locking a bill (err: unknown visit)
    @Test
    void outpatientBills() {
        // Adds a waiting bill to the shared static HisHost.DATA; the entry persists for later
        // tests in the same JVM, so its ids are unique to this test.
        HisHost.DATA.getJSONArray("waitBills").add(JSON.parseObject("{visitId:'VJ31',memberId:'MJ31',payAmount:'500',"
                + "details:[{detailId:'X1',detailName:'换药',detailFee:'5.00'}]}"));
        JSONObject waiting = clinicService.getWaitClinicList(q("memberId", "MJ31"));
        assertEquals(List.of("VJ31"), col(waiting.getObject("data", List.class), "visitId"));
        JSONObject detail = clinicService.getWaitClinicDetailList(q("visitId", "VJ31"));
        assertEquals("500", detail.getJSONObject("data").getString("payAmount"));
        assertEquals("换药", detail.getJSONObject("data").getJSONArray("details").getJSONObject(0).getString("detailName"));
        // An unknown visit gives an envelope with code -1 rather than an exception.
        assertEquals(-1, clinicService.getWaitClinicDetailList(q("visitId", "NOPE")).getIntValue("code"));

        JSONObject paid = clinicService.getPayClinicInfo(q("memberId", "M0001"));
        // Searches the serialized bills for the quoted id, so only a whole string value "RC0901"
        // matches.
        assertTrue(paid.getJSONObject("data").getJSONArray("bills").toJSONString().contains("\"RC0901\""));
        JSONObject paidDetail = clinicService.getPayClinicDetail(q("visitId", "V0901"));
        assertEquals("腹部彩超", paidDetail.getJSONArray("data").getJSONObject(1).getString("detailName"));
        // A visit that is still waiting has no paid detail, so this call also answers code -1.
        assertEquals(-1, clinicService.getPayClinicDetail(q("visitId", "VJ31")).getIntValue("code"));

        // Reads the status of the newest CLINIC order, so each lock attempt is checked against the
        // row written just before.
        String lastClinicStatus = "select order_status from yc_order where ordertype = 'CLINIC' order by orderid desc limit 1";
        assertEquals("VJ31", clinicService.lockClinicOrder(q("visitId", "VJ31")).getJSONObject("data").getString("visitId"));
        // A successful lock leaves the newest CLINIC order at status 3; after the failed lock
        // below, the newest one reads 2.
        assertEquals(3, jdbc.queryForObject(lastClinicStatus, Integer.class));
        assertEquals("未查到缴费项", clinicService.lockClinicOrder(q("visitId", "NOPE")).getString("msg"));
        assertEquals(2, jdbc.queryForObject(lastClinicStatus, Integer.class));
    }

    // J36 J37 J38: inpatient (birthday cut, id card removed), day expenses, item and expense totals, deposits
    @Test
    void inpatientInfoExpensesAndDeposits() {
        JSONObject info = inPatientService.getInPatientInfo(q("visitId", "IP2001"));
        assertEquals("1985-03-15", info.getJSONObject("data").getString("birthday"));
        assertFalse(info.getJSONObject("data").containsKey("patIdCard"));
        assertEquals("未找到住院信息", inPatientService.getInPatientInfo(q("visitId", "NOPE")).getString("msg"));

        // hisid "hdzxy" routes to this hospital's client; the date narrows the expenses to one
        // day.
        JSONObject day = inPatientService.getInPatientDayInfo(q("hisid", "hdzxy", "visitId", "IP2001", "date", "2030-01-02"));
        assertEquals("240.00", day.getJSONObject("data").getString("totalFee"));
        // Without a date, an unknown visit still answers code -1.
        assertEquals(-1, inPatientService.getInPatientDayInfo(q("hisid", "hdzxy", "visitId", "NOPE")).getIntValue("code"));
        JSONObject items = inPatientService.getInPatientDayItem(q("hisid", "hdzxy", "visitId", "IP2001"));
        assertEquals("120.00", items.getJSONArray("data").getJSONObject(0).getString("amount"));
        JSONObject total = inPatientService.getInPatientExpenseTotal(q("hisid", "hdzxy", "visitId", "IP2001"));
        assertEquals("428.40", total.getJSONArray("data").getJSONObject(0).getString("totalFee"));
        // the other hospital's HIS answers its own day expenses; the calls after it still go to this hospital's
        HisResult otherDay = new HisResult();
        otherDay.setReturnCode(0);
        otherDay.setRetData(Map.of("totalFee", "9.00"));
        when(otherHis.getIpDayExpenseList(any())).thenReturn(otherDay);
        // hisid "other" sends the call to the mock, whose 9.00 total shows up in the envelope.
        assertEquals("9.00", inPatientService.getInPatientDayInfo(q("hisid", "other")).getJSONObject("data").getString("totalFee"));
        // The next call carries no hisid and again reaches the hdzxy data, so the routing choice
        // does not persist between calls.
        assertEquals("1985-03-15", inPatientService.getInPatientInfo(q("visitId", "IP2001")).getJSONObject("data").getString("birthday"));

        JSONObject deposits = inPatientService.getInPatientChargeList(q("visitId", "IP2001"));
        assertEquals("200000", deposits.getJSONArray("data").getJSONObject(0).getString("payAmount"));
        assertEquals(-1, inPatientService.getInPatientChargeList(q("visitId", "NOPE")).getIntValue("code"));
    }

    // J40 J41 J42 J43: nuclear-medicine, PACS and LIS reports, inpatient by name and id number
    @Test
    void reports() {
        // Called here and again after the "other" route, to show that the route does not change
        // later calls.
        assertEquals(List.of("NR5001"), col(reportService.getNuclReportList("M0001", "2030-01").getListData(), "reportId"));

        JSONObject pacs = reportService.getPacsReportList(q("hisid", "hdzxy", "memberId", "M0001"));
        assertEquals(List.of("PA4001"), col(pacs.getObject("data", List.class), "reportId"));
        assertEquals("腹部彩超", reportService.getPacsReportDetail(q("hisid", "hdzxy", "reportId", "PA4002"))
                .getJSONObject("data").getString("examName"));
        // Routed to the mock, which is not stubbed for this method, the call still answers code 0.
        assertEquals(0, reportService.getPacsReportList(q("hisid", "other")).getIntValue("code"));
        assertEquals(List.of("NR5001"), col(reportService.getNuclReportList("M0001", "2030-01").getListData(), "reportId"));

        YcPatient p = patient("130402198503150023", "王芳");
        // insertYcPatient stores the patient locally and fills patientid, which the first report
        // lookup uses.
        patientService.insertYcPatient(p);
        assertEquals(List.of("L3001", "L3002"), col(reportService.getListReportList(q("patientid", p.getPatientid())), "chkAppId"));
        // Looking up by id card, the date range and check kind filters narrow the two reports to
        // one.
        assertEquals(List.of("L3002"), col(reportService.getListReportList(q("idcard", p.getCardno(), "begdate", "2030-01-04",
                "enddate", "2030-01-31", "chkkind", "尿液")), "chkAppId"));
        assertEquals("白细胞计数", col(reportService.getListReportInfo(q("chkAppId", "L3001")), "itemName").get(0));
        // An unknown application id gives null rather than an empty list.
        assertNull(reportService.getListReportInfo(q("chkAppId", "NOPE")));

        assertEquals("IP2002", reportService.getIpPatientInfo("赵强", "130402197011080015").get("visitId"));
        // Both name and id number must match: the same id number with a different name gives null.
        assertNull(reportService.getIpPatientInfo("王芳", "130402197011080015"));
    }

    // J46: the card's top-ups (err: unknown card -> null)
    @Test
    void cardChargeList() {
        // Uses contains rather than equals, so other top-ups on the card do not break the check.
        assertTrue(col(cardService.chargeList("M0001"), "orderid").contains("C0001"));
        // An unknown card gives null, not an empty list.
        assertNull(cardService.chargeList("NOPE"));
    }
}
