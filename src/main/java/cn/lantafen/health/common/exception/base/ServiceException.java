/*
 * Unchecked business exception that carries a message plus an integer code, both fixed at
 * construction; the code is read back through getCode.
 */
package cn.lantafen.health.common.exception.base;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Integer code;

	public ServiceException(String message, Integer code) {
		super(message);
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
