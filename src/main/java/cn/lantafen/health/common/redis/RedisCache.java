/*
 * Thin wrapper over the injected RedisTemplate's value operations. One method stores an object
 * under a key with an expiry, and the other reads it back cast to the caller's type.
 */
package cn.lantafen.health.common.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * redis 缓存
 */
@Component
public class RedisCache {

	@Autowired
	private RedisTemplate<Object, Object> redisTemplate;

	public <T> void setCacheObject(final String key, final T value, final Integer timeout, final TimeUnit timeUnit) {
		redisTemplate.opsForValue().set(key, value, timeout, timeUnit);
	}

	@SuppressWarnings("unchecked")
	public <T> T getCacheObject(final String key) {
		// The cast is unchecked, so a type mismatch only appears as ClassCastException at the
		// caller. A missing or expired key gives null.
		return (T) redisTemplate.opsForValue().get(key);
	}
}
