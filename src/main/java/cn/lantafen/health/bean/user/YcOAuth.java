/*
 * Plain data holder that links a local user id to an external authorization identity made of an
 * auth type, an openid and an appid. Its accessors only store and return values, with no checks.
 */
package cn.lantafen.health.bean.user;

public class YcOAuth {
	private Long id;
	private Long userid;
	private String authType;
	private String openid;
	private String appid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
