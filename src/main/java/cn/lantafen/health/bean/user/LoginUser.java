/*
 * Spring Security UserDetails for a user who has no password: it grants no authorities, returns an
 * empty password, and reports the account as never expired, locked or disabled. Extra fields carry
 * a token, a code, hisid and hospitalid alongside the YcUser.
 */
package cn.lantafen.health.bean.user;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户身份（openid 登录，无密码）
 */
public class LoginUser implements UserDetails {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private YcUser user;
	private String token;
	/** 支付宝授权码 */
	private String code;
	private String hisid;
	private Long hospitalid;
	/** 支付宝 user id 或微信 openid */
	private String username;

	public LoginUser() {
	}

	public LoginUser(Long userId, YcUser user) {
		this.userId = userId;
		this.user = user;
		// Copies the username once at construction, so a later change to the user's name is not
		// reflected here, and a null user throws NullPointerException.
		this.username = user.getUsername();
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		// Collections.emptyList() is immutable, so callers cannot add roles to the returned list.
		return Collections.emptyList();
	}

	@Override
	public String getPassword() {
		// Returns an empty string rather than null, so any code calling getPassword() receives a
		// non-null value.
		return "";
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public YcUser getUser() {
		return user;
	}

	public void setUser(YcUser user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHisid() {
		return hisid;
	}

	public void setHisid(String hisid) {
		this.hisid = hisid;
	}

	public Long getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(Long hospitalid) {
		this.hospitalid = hospitalid;
	}
}
