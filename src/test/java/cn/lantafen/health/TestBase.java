package cn.lantafen.health;

import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.Hosts;

/**
 * Starts the application against MariaDB and Redis, with the stand-ins of stubs/hosts running
 * in this JVM on a free port; every outside address points at them.
 */
@SpringBootTest
public abstract class TestBase {

    protected static final HttpServer HOSTS;
    protected static final String BASE;

    static {
        // Port 0 makes the OS pick a free port; the probe socket is closed so that Hosts.start can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            int port = socket.getLocalPort();
            socket.close();
            HOSTS = Hosts.start(port);
            BASE = "http://127.0.0.1:" + port;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    protected AuthenticationManager authenticationManager;

    /** Authenticates a known openid and sets the security context, as the web layer does. */
    protected LoginUser loginAs(String openid) {
        // The password is empty, so this succeeds only if the configured provider accepts the
        // openid alone; otherwise authenticate throws.
        Authentication auth = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(openid, ""));
        SecurityContextHolder.getContext().setAuthentication(auth);
        return (LoginUser) auth.getPrincipal();
    }

    /** The request log is written asynchronously: waits for the row with that method name. */
    protected static MkAppletRequest awaitRequest(IMkAppletRequestService service, String method) {
        MkAppletRequest probe = new MkAppletRequest();
        probe.setMkRequestMethod(method);
        // Up to 50 tries 100 ms apart, about 5 s in all; when several rows match, the first one
        // listed is returned.
        for (int i = 0; i < 50; i++) {
            List<MkAppletRequest> rows = service.selectMkAppletRequestList(probe);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The flag is set again and polling goes on; each later sleep then throws at once,
                // so the remaining tries run back to back.
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no request log row " + method);
    }

    @DynamicPropertySource
    static void hostProperties(DynamicPropertyRegistry registry) {
        registry.add("his.url", () -> BASE + "/his");
        registry.add("alipay.applet.server_url", () -> BASE + "/alipay/gateway.do");
        registry.add("alipay.applet.in_url", () -> BASE + "/insurance");
        registry.add("alipay.applet.insure_url", () -> BASE + "/medical/getPsnInfo");
    }
}
