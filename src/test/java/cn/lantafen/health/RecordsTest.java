/*
 * Integration tests that write records through the service layer and read them back against the
 * live database and Redis. Each test fills beans, saves them, reads them back through the same or
 * another service, and asserts the stored fields. Keys such as openids and order numbers get a
 * nanoTime suffix, so repeated runs on one shared database do not match rows left over from
 * earlier runs. Besides plain record writes, the tests cover partial updates, newest-row
 * selection, the soft delete of patients, and the pay and register locks.
 */
package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.*;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.bean.insurance.MkInsurancePay;
import cn.lantafen.health.bean.order.YcMsg;
import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcPayCallback;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.bean.user.YcAuthority;
import cn.lantafen.health.bean.user.YcInhospPatient;
import cn.lantafen.health.bean.user.YcOAuth;
import cn.lantafen.health.bean.user.YcUser;
import cn.lantafen.health.common.core.ApplicationContextUtil;
import cn.lantafen.health.framework.service.bank.BankConfig;
import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.oauth.security.UserDetailsServiceImpl;
import cn.lantafen.health.service.HealthCardApptokenService;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;
import cn.lantafen.health.service.insurance.IMkInsurancePayService;
import cn.lantafen.health.service.order.IYcMsgService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.order.IYcPayCallbackService;
import cn.lantafen.health.service.user.IYcAuthorityService;
import cn.lantafen.health.service.user.IYcInhospPatientService;
import cn.lantafen.health.service.user.IYcOAuthService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.lantafen.health.service.user.IYcUserService;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

class RecordsTest extends TestBase {

    @Autowired JdbcTemplate jdbc;
    @Autowired RedisTemplate<Object, Object> redis;
    @Autowired BankConfig bankConfig;
    @Autowired IYcUserService userService;
    @Autowired IYcOAuthService oauthService;
    @Autowired IYcAuthorityService authorityService;
    @Autowired IYcInhospPatientService inhospPatientService;
    @Autowired IYcMsgService msgService;
    @Autowired UserDetailsServiceImpl userDetailsService;
    @Autowired HealthCardApptokenService apptokenService;
    @Autowired IMkAppletRequestService requestService;
    @Autowired IMkInsurancePayService insurancePayService;
    @Autowired IYcPayCallbackService callbackService;
    @Autowired IYcPatientService patientService;
    @Autowired IYcOrderService orderService;

    /**
     * Appends System.nanoTime() to the prefix, so "wx" gives something like "wx123456789"; two
     * calls in one run get different suffixes.
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    // J0 the application starts: beans wired, settings bound, schema, MariaDB and Redis reached
    @Test
    void applicationStarts() {
        assertNotNull(ApplicationContextUtil.getBean("hdzxyHisCallService"));
        assertEquals("020001000001", bankConfig.getMer_id());
        assertTrue(AlipayAppletConfig.server_url.startsWith(BASE));
        assertNotNull(AlipayAppletConfig.in_appid);
        // The count is 1 only if yc_pay_lock exists in the schema the connection uses; database()
        // stops a table of that name in another schema from counting.
        assertEquals(1, jdbc.queryForObject("select count(*) from information_schema.tables where table_schema = database() and table_name = 'yc_pay_lock'", Integer.class));
        // A set followed by a get of the same key shows that Redis is reachable and that the value
        // reads back as the same string.
        redis.opsForValue().set("ping-key", "pong");
        assertEquals("pong", redis.opsForValue().get("ping-key"));
    }

    // J5 users, OAuth records, authorities, inpatients, messages; loadUserByUsername
    @Test
    void userRecords() {
        String openid = unique("wx");
        YcUser user = new YcUser();
        user.setUsername(openid);
        user.setUserType("wechat");
        user.setPassword("p1");
        user.setActivated(true);
        userService.insertYcUser(user);
        // The insert writes the generated id back into the bean; the later steps all key on that
        // id.
        assertNotNull(user.getUserid());
        YcUser change = new YcUser();
        change.setUserid(user.getUserid());
        change.setPassword("p2");
        userService.updateYcUser(change);
        YcUser read = userService.selectYcUserById(user.getUserid());
        assertEquals("p2", read.getPassword());
        assertEquals("wechat", read.getUserType());
        // The cast relies on this UserDetailsService returning LoginUser, which carries the user
        // id checked next.
        LoginUser login = (LoginUser) userDetailsService.loadUserByUsername(openid);
        assertEquals(user.getUserid(), login.getUserId());
        assertEquals(openid, login.getUsername());

        YcOAuth oauth = new YcOAuth();
        oauth.setUserid(user.getUserid());
        oauth.setOpenid(openid);
        oauth.setAuthType("alipay");
        oauthService.insertYcOAuth(oauth);
        assertEquals(oauth.getId(), oauthService.selectYcOAuth(openid, "alipay").getId());
        assertNull(oauthService.selectYcOAuth(openid, "wechat"));

        YcAuthority authority = new YcAuthority();
        authority.setUserid(user.getUserid());
        authority.setAuthority("ROLE_USER");
        authorityService.insertYcAuthority(authority);
        // Selecting by example with the same userid and authority returns just the row inserted
        // above; after the delete by id, the lookup gives null.
        assertEquals(1, authorityService.selectListYcAuthority(authority).size());
        authorityService.deleteYcAuthority(authority.getId());
        assertNull(authorityService.selectYcAuthorityById(authority.getId()));

        YcInhospPatient inpatient = new YcInhospPatient();
        inpatient.setOpenid(openid);
        inpatient.setPatientName("张三");
        inhospPatientService.insertYcInhospPatient(inpatient);
        assertEquals("张三", inhospPatientService.selectYcInhospPatient(inpatient).getPatientName());

        YcMsg msg = new YcMsg();
        msg.setOpenid(openid);
        msg.setContent("挂号成功");
        msgService.insertYcMsg(msg);
        assertEquals("挂号成功", msgService.selectYcMsgById(msg.getMsgId()).getContent());
    }

    // Data layer: a select matches every non-null field and returns the newest row
    @Test
    void selectMatchesAllFieldsAndReturnsNewest() {
        String openid = unique("wx");
        // Three orders share one openid and are inserted in the order 1, 2, 1, so ids rise a < b <
        // c and c is the newest status-1 row.
        for (int status : new int[] {1, 2, 1}) {
            YcOrder order = new YcOrder();
            order.setOpenid(openid);
            order.setOrderStatus(status);
            order.setOrderno(unique("o"));
            orderService.insertYcOrder(order);
        }
        YcOrder probe = new YcOrder();
        probe.setOpenid(openid);
        probe.setOrderStatus(1);
        // The probe matches on openid and status. Status 1 must return c, the newest of a and c.
        // Status 2 returns b, whose id is below c. Status 9 matches nothing and gives null.
        YcOrder newest = orderService.selectYcOrder(probe);
        assertEquals(1, newest.getOrderStatus());
        probe.setOrderStatus(2);
        assertTrue(orderService.selectYcOrder(probe).getOrderid() < newest.getOrderid());
        probe.setOrderStatus(9);
        assertNull(orderService.selectYcOrder(probe));
    }

    // J6 the health-card app token (row id 1)
    @Test
    void healthCardApptoken() {
        // Row id 1 is seeded when no token can be found, so the update on the next line has a row
        // to change.
        if (apptokenService.findHealthCardApptoken() == null) {
            jdbc.update("insert into yc_healthCard_apptoken (id, apptoken, expiresIn) values (1, 't0', 0)");
        }
        apptokenService.updateHealthCardApptoken("token-1", 7200L);
        assertEquals("token-1", apptokenService.findHealthCardApptoken());
        assertEquals(7200L, apptokenService.findHealthCardExpiresIn());
        // The insert reports one affected row even though row id 1 already holds token-1.
        assertEquals(1, apptokenService.insertHealthCardApptoken("token-2", 60L));
    }

    // J7 request log and insurance-payment records
    @Test
    void insuranceRecords() {
        JSONObject params = new JSONObject();
        params.put("idNo", "130402199001011234");
        params.put("userName", "李四");
        params.put("medfeeSumamt", "25.5");
        MkAppletRequest request = new MkAppletRequest(params);
        // A method name made unique lets awaitRequest find this test's row by method alone.
        request.setMkRequestMethod(unique("[6201] "));
        requestService.insertMkAppletRequest(request);
        MkAppletRequest stored = awaitRequest(requestService, request.getMkRequestMethod());
        assertNotNull(stored.getCreateTime());
        assertEquals("李四", JSONObject.parseObject(stored.getMkAppletRequestData()).getString("userName"));

        MkInsurancePay pay = new MkInsurancePay(params);
        pay.setOrderid(System.nanoTime());
        pay.setOrdstas("1");
        insurancePayService.insertMkInsurancePay(pay);
        // The change holds only mkId and the new status; the select by orderid right after expects
        // "6".
        MkInsurancePay change = new MkInsurancePay();
        change.setMkId(pay.getMkId());
        change.setOrdstas("6");
        insurancePayService.updateMkInsurancePayAsyc(change);
        MkInsurancePay probe = new MkInsurancePay();
        probe.setOrderid(pay.getOrderid());
        MkInsurancePay info = insurancePayService.selectMkInsurancePayInfo(probe);
        assertEquals("6", info.getOrdstas());
        assertEquals(25.5f, info.getFeesumamt());
        assertEquals("130402199001011234", info.getIdno());
    }

    // J8 pay callback records and the pay lock (err: the same order locked twice fails)
    @Test
    void payCallbackRecordsAndLock() {
        String orderno = unique("lock");
        assertTrue(callbackService.insertYcPayCallback("{\"a\":1}", "alipay", orderno));
        YcPayCallback probe = new YcPayCallback();
        probe.setPaytype(orderno);
        YcPayCallback stored = callbackService.selectYcPayCallback(probe);
        assertEquals("alipay", stored.getPayname());
        // The first lock on an order number affects one row; a second lock on the same number must
        // throw, and any exception type passes.
        assertEquals(1, callbackService.payLock(orderno, "PAY", new Date()));
        assertThrows(Exception.class, () -> callbackService.payLock(orderno, "PAY", new Date()));
    }

    // J12 patient records; J13 register lock per id number (err: second lock gives 0)
    @Test
    void patientRecordsAndRegisterLock() {
        String openid = unique("wx");
        YcPatient patient = new YcPatient();
        patient.setOpenid(openid);
        patient.setCardno(unique("id"));
        patient.setPatientName("王五");
        // delFlag starts at 1; removeYcPatientByMap marks the row with 2 instead of deleting it,
        // so the name is still readable afterwards.
        patient.setDelFlag(1);
        patientService.insertYcPatient(patient);
        assertEquals(1, patientService.selectListYcPatient(patient).size());
        assertEquals(patient.getPatientid(), patientService.selectYcPatientByMap(Map.of("openid", openid)).getPatientid());
        assertEquals(1, patientService.removeYcPatientByMap(Map.of("openid", openid)));
        assertEquals(2, patientService.selectYcPatientById(patient.getPatientid()).getDelFlag());
        assertEquals("王五", patientService.selectYcPatientById(patient.getPatientid()).getPatientName());

        String idNumber = patient.getCardno();
        // Lock, relock, unlock and lock again give 1, 0, 1, 1: a second lock on the same id number
        // changes nothing until the unlock.
        assertEquals(1, patientService.registerLock(idNumber));
        assertEquals(0, patientService.registerLock(idNumber));
        assertEquals(1, patientService.registerUnlock(idNumber));
        assertEquals(1, patientService.registerLock(idNumber));
    }
}
