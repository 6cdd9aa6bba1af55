/*
 * Stands in for the common part of the ICBC open-API SDK's request classes: the service URL and
 * the biz-content object that BankService sets on every request.
 */
package com.icbc.api;

public class IcbcRequest<B> {

    private String serviceUrl;
    private B bizContent;

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public B getBizContent() {
        return bizContent;
    }

    public void setBizContent(B bizContent) {
        this.bizContent = bizContent;
    }
}
