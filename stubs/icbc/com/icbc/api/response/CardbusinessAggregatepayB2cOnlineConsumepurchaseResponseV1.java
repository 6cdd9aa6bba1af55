/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1:
 * the purchase answer; zfb_data_package carries the order's data package for the Alipay payment
 * that follows.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 extends IcbcResponse {

    private String zfb_data_package;

    public String getZfb_data_package() {
        return zfb_data_package;
    }

    public void setZfb_data_package(String zfb_data_package) {
        this.zfb_data_package = zfb_data_package;
    }
}
