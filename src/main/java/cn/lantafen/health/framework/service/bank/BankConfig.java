/*
 * Holds the merchant credentials and settings that BankService reads on every gateway call. Spring
 * binds properties under the alipay.bank prefix through the setters, so each setter name must
 * match its property key, and a key left unset keeps its field initializer. The class holds no
 * other logic.
 */
package cn.lantafen.health.framework.service.bank;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "alipay.bank")
@Component
public class BankConfig {

    public  String appid="YOUR_APP_ID";
    public  String my_private_key="YOUR_PRIVATE_KEY";
    /**
     * BankService passes this as the fourth argument to DefaultIcbcClient, together with the
     * private key; toPay trims both keys, while the query and refund methods pass them unchanged.
     */
    public  String apigw_public_key="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMpjaWjngB4E3ATh+G1DVAmQnIpiPEFAEDqRfNGAVvvH35yDetqewKi0l7OEceTMN1C6NPym3zStvSoQayjYV+eIcZERkx31KhtFu9clZKgRTyPjdKMIth/wBtPKjL/5+PYalLdomM4ONthrPgnkN4x4R0+D4+EBpXo8gNiAFsNwIDAQAB";
  
    public  String aes_key="YOUR_AES_KEY";
    public String mer_id="YOUR_MER_ID";
    /**
     * toPay sends this value to the gateway as mer_url.
     */
    public String notify_url="YOUR_MER_ID";


    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMy_private_key() {
        return my_private_key;
    }

    public void setMy_private_key(String my_private_key) {
        this.my_private_key = my_private_key;
    }

    public String getApigw_public_key() {
        return apigw_public_key;
    }

    public void setApigw_public_key(String apigw_public_key) {
        this.apigw_public_key = apigw_public_key;
    }

    public String getAes_key() {
        return aes_key;
    }

    public void setAes_key(String aes_key) {
        this.aes_key = aes_key;
    }

    public String getMer_id() {
        return mer_id;
    }

    public void setMer_id(String mer_id) {
        this.mer_id = mer_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
