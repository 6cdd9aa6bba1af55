package cn.lantafen.health.entity;

public class Unbing {
	private String qrText;

	public String getCode() {
		return qrText;
	}

	public void setCode(String code) {
		this.qrText = code;
	}

}
