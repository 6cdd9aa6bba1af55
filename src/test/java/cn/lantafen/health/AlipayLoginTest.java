/*
 * Checks the login paths end to end against the application context and its Redis: Alipay
 * auth-code login, WeChat openid login, login by openid through UserLoginService, and reading a
 * cached Alipay access token. The Alipay case reuses one fixed Alipay user id, so its one-row
 * checks must also hold across repeated runs on the same database. The other cases build fresh ids
 * from System.nanoTime for each run. Results are read back through the services and Redis rather
 * than trusted from return values alone.
 */
package cn.lantafen.health;

import static org.junit.jupiter.api.Assertions.*;

import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.bean.user.YcOAuth;
import cn.lantafen.health.bean.user.YcUser;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.common.exception.base.ServiceException;
import cn.lantafen.health.common.redis.RedisCache;
import cn.lantafen.health.framework.UserLoginService;
import cn.lantafen.health.service.user.IYcOAuthService;
import cn.lantafen.health.service.user.IYcUserService;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

class AlipayLoginTest extends TestBase {

    /** The user of auth code ali-code-zhoujie in alipay-data.json, kept for this test. */
    static final String ALIPAY_USER = "2088101000000004";

    @Autowired IYcUserService userService;
    @Autowired IYcOAuthService oauthService;
    @Autowired UserLoginService userLoginService;
    @Autowired RedisCache redisCache;
    /**
     * Used only to read the remaining lifetime of a key; RedisCache is used here just to get and
     * set values.
     */
    @Autowired RedisTemplate<Object, Object> redis;

    /**
     * alipayLogin reads the code from this object and writes its results, username, user and
     * token, back onto the same object.
     */
    static LoginUser withCode(String code) {
        LoginUser loginUser = new LoginUser();
        loginUser.setCode(code);
        return loginUser;
    }

    // J1 Alipay login: user and yc_oauth row once, access token cached 3 days, session token set
    @Test
    void alipayLogin() {
        LoginUser first = withCode("ali-code-zhoujie");
        assertTrue(userService.alipayLogin(first));
        assertEquals(ALIPAY_USER, first.getUsername());
        // The access token cached under the Alipay user id is the same string that is stored as
        // the user's password.
        assertEquals(first.getUser().getPassword(), redisCache.getCacheObject(ALIPAY_USER));
        // Three days is 72 hours, but read in whole hours a moment after being set, the remaining
        // time can show as 71, so 71 is the lower bound.
        assertTrue(redis.getExpire(ALIPAY_USER, TimeUnit.HOURS) >= 71);
        assertNotNull(first.getToken());

        // again: password refreshed to the new access token, no second yc_oauth row
        LoginUser again = withCode("ali-code-zhoujie");
        assertTrue(userService.alipayLogin(again));
        YcUser user = userService.loadUserByUsername(ALIPAY_USER);
        // The stored password changes between the two logins, so each code exchange yields a new
        // token and the existing user row is overwritten rather than duplicated.
        assertNotEquals(first.getUser().getPassword(), user.getPassword());
        assertEquals(again.getUser().getPassword(), user.getPassword());
        YcOAuth oauth = new YcOAuth();
        oauth.setOpenid(ALIPAY_USER);
        oauth.setAuthType("alipay");
        // Still one row after two logins, and after any earlier runs, because the openid and auth
        // type are fixed.
        assertEquals(1, oauthService.selectListYcOAuth(oauth).size());
        assertEquals(user.getUserid(), oauthService.selectYcOAuth(ALIPAY_USER, "alipay").getUserid());

        // a code the gateway refuses: false, its message in token
        LoginUser refused = withCode("ali-code-unknown");
        assertFalse(userService.alipayLogin(refused));
        // On refusal the token field holds the gateway's error text instead of a session token.
        assertEquals("授权码code无效", refused.getToken());
    }

    // J2 WeChat openid login: the user is created once, a token each time
    @Test
    void wechatLogin() {
        // The nanoTime suffix gives a new openid on each run, so the count of one checked below is
        // not affected by earlier runs.
        String openid = "wx-login-" + System.nanoTime();
        LoginUser first = new LoginUser();
        first.setUsername(openid);
        String token = userService.login(first);
        assertNotNull(token);
        LoginUser again = new LoginUser();
        again.setUsername(openid);
        // Same openid, different token: each login issues its own session while resolving to the
        // same user id.
        assertNotEquals(token, userService.login(again));
        assertEquals(first.getUser().getUserid(), again.getUser().getUserid());
        YcUser query = new YcUser();
        query.setUsername(openid);
        assertEquals(1, userService.selectListYcUser(query).size());
        assertEquals("wechat", userService.loadUserByUsername(openid).getUserType());
    }

    // J3 Spring Security login by openid -> token with the LoginUser kept in Redis
    @Test
    void loginByOpenid() {
        String openid = "wx-auth-" + System.nanoTime();
        YcUser user = new YcUser();
        user.setUsername(openid);
        user.setUserType("wechat");
        user.setActivated(true);
        // Inserted directly and activated, so login finds an existing user; insertYcUser fills
        // userid on this object, which the userid check below relies on.
        userService.insertYcUser(user);
        String token = userLoginService.login(openid);
        // Session entries live under the key prefix "login_tokens:" followed by the token string.
        LoginUser cached = redisCache.getCacheObject("login_tokens:" + token);
        assertEquals(openid, cached.getUsername());
        assertEquals(user.getUserid(), cached.getUserId());

        // An openid with no user makes login throw BaseException or one of its subclasses, since
        // assertThrows accepts subtypes.
        assertThrows(BaseException.class, () -> userLoginService.login("wx-nobody-" + System.nanoTime()));
    }

    // J4 the cached Alipay access token; nothing cached -> ServiceException 403
    @Test
    void accessToken() {
        // Example: nanoTime 123456789012345 leaves 456789012345 after the modulo, giving
        // "2088456789012345", 16 characters in the same shape as ALIPAY_USER.
        String userid = String.format("2088%012d", System.nanoTime() % 1_000_000_000_000L);
        // The one-minute lifetime lets the key expire on its own after the test.
        redisCache.setCacheObject(userid, "authusrB-cached", 1, TimeUnit.MINUTES);
        assertEquals("authusrB-cached", userLoginService.getAccessToken(userid));
        // Appending "0" gives a key that was never set, so nothing is cached for it and the call
        // must fail with code 403.
        ServiceException e = assertThrows(ServiceException.class, () -> userLoginService.getAccessToken(userid + "0"));
        assertEquals(403, e.getCode());
    }
}
