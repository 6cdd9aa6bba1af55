/*
 * Defines the application's AuthenticationManager as a ProviderManager that holds a single
 * DaoAuthenticationProvider. That provider loads users through the injected UserDetailsService and
 * compares the submitted credential with the stored one without encoding.
 */
package cn.lantafen.health.framework.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;

/**
 * 认证管理：按 openid 从数据库加载用户，凭证为空（支付宝/微信授权即为凭证）
 */
@Configuration
public class SecurityConfig {

	@Bean
	@SuppressWarnings("deprecation")
	public AuthenticationManager authenticationManager(UserDetailsService userDetailsService) {
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(userDetailsService);
		// NoOpPasswordEncoder matches by plain string equality, so the stored password must equal
		// exactly what the login request submits.
		provider.setPasswordEncoder(NoOpPasswordEncoder.getInstance());
		return new ProviderManager(provider);
	}
}
