/*
 * Carries the outcome of an Alipay token exchange as filled by getOauthToken. It holds a success
 * flag, a code and message, the Alipay user id, and the access and refresh tokens, all behind
 * plain accessors.
 */
package cn.lantafen.health.framework.service.alipay.domain;

/**
 * 支付宝授权换取令牌结果
 */
public class AlipayOAuthTokenDto {

    /**
     * Primitive boolean defaulting to false, so a DTO filled only on the exception path reads as
     * failed.
     */
    private boolean success;
    private String code;
    private String msg;
    private String userid;
    private String accessToken;
    private String refreshToken;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
