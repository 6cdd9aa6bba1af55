/*
 * Creates a random UUID session token and writes it into the LoginUser. It then caches that user
 * in Redis under login_tokens: plus the token for 30 minutes.
 */
package cn.lantafen.health.framework.service.alipay;

import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.common.redis.RedisCache;
import cn.hutool.core.util.IdUtil;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 会话令牌：uuid 令牌，登录用户保存在 redis 中
 */
@Component
public class TokenService {

	private static final String LOGIN_TOKEN_KEY = "login_tokens:";

	private static final int EXPIRE_MINUTES = 30;

	@Autowired
	private RedisCache redisCache;

	public String createToken(LoginUser loginUser) {
		String token = IdUtil.fastUUID();
		// Set before caching so that the stored copy carries its own token.
		loginUser.setToken(token);
		redisCache.setCacheObject(LOGIN_TOKEN_KEY + token, loginUser, EXPIRE_MINUTES, TimeUnit.MINUTES);
		return token;
	}
}
