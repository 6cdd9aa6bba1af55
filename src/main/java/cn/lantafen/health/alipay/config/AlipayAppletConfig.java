/*
 * Holds connection settings for an Alipay mini-program and for a medical-insurance platform, bound
 * from the alipay.applet.* properties. Spring's property binding calls the instance setters on
 * this component, and each setter writes into a static field. Any code can therefore read a value
 * such as AlipayAppletConfig.appid without injecting the bean. Every field stays null until the
 * component has been created and bound, so a read made before the context has started sees null.
 */
package cn.lantafen.health.alipay.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 支付宝小程序及医保平台配置，由 alipay.applet.* 绑定，setter 写入静态字段
 */
@ConfigurationProperties(prefix = "alipay.applet")
@Component
public class AlipayAppletConfig {

    /**
     * The fields are static rather than instance fields, so the values set by the most recently
     * bound instance are shared across the whole process.
     */
    public static String appid;
    public static String private_key;
    public static String alipay_public_key;
    public static String server_url;
    /** 医保平台 */
    public static String in_appid;
    public static String in_app_secret;
    public static String in_app_private_key;
    public static String in_app_public_key;
    public static String in_url;
    /** 定点医药机构编号 */
    public static String org_no;
    /** 医保前置机 */
    public static String insure_url;

    /**
     * Each setter is non-static but assigns the static field of the same name, and these setters
     * are the only code here that fills the values.
     */
    public void setAppid(String appid) {
        AlipayAppletConfig.appid = appid;
    }

    public void setPrivate_key(String private_key) {
        AlipayAppletConfig.private_key = private_key;
    }

    public void setAlipay_public_key(String alipay_public_key) {
        AlipayAppletConfig.alipay_public_key = alipay_public_key;
    }

    public void setServer_url(String server_url) {
        AlipayAppletConfig.server_url = server_url;
    }

    public void setIn_appid(String in_appid) {
        AlipayAppletConfig.in_appid = in_appid;
    }

    public void setIn_app_secret(String in_app_secret) {
        AlipayAppletConfig.in_app_secret = in_app_secret;
    }

    public void setIn_app_private_key(String in_app_private_key) {
        AlipayAppletConfig.in_app_private_key = in_app_private_key;
    }

    public void setIn_app_public_key(String in_app_public_key) {
        AlipayAppletConfig.in_app_public_key = in_app_public_key;
    }

    public void setIn_url(String in_url) {
        AlipayAppletConfig.in_url = in_url;
    }

    public void setOrg_no(String org_no) {
        AlipayAppletConfig.org_no = org_no;
    }

    public void setInsure_url(String insure_url) {
        AlipayAppletConfig.insure_url = insure_url;
    }
}
