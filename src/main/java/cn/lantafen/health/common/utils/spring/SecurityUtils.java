/*
 * Casts the current thread's authenticated principal to LoginUser. It fails with an exception if
 * no authentication is set or if the principal has another type.
 */
package cn.lantafen.health.common.utils.spring;

import cn.lantafen.health.bean.user.LoginUser;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 安全服务工具类
 */
public class SecurityUtils {

	public static LoginUser getLoginUser() {
		return (LoginUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}
}
