/*
 * Serializable bean for a user account. It holds an id, a name, a type, a password, an activation
 * key and an activation flag, and its accessors only store and return values with no validation.
 */
package cn.lantafen.health.bean.user;

import java.io.Serializable;

public class YcUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so it stays null until assigned.
	 */
	private Long userid;
	private String username;
	private String userType;
	private String password;
	private String activeKey;
	/**
	 * Boxed Boolean, so besides true and false it can be null when never set.
	 */
	private Boolean activated;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getActiveKey() {
		return activeKey;
	}

	public void setActiveKey(String activeKey) {
		this.activeKey = activeKey;
	}

	public Boolean getActivated() {
		return activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}
}
