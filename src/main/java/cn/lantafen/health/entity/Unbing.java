/*
 * Plain bean that carries a single code string through its getter and setter.
 */
package cn.lantafen.health.entity;

public class Unbing {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
