/*
 * Links one authority string to a user id under its own id, as a plain holder with no checks.
 */
package cn.lantafen.health.bean.user;

public class YcAuthority {
	private Long id;
	private Long userid;
	private String authority;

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

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}
}
