/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineOrderqryResponseV1:
 * the order-query answer with pay_status ("0" paid, "-1" failed, anything else pending) and the
 * bank's order_id.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 extends IcbcResponse {

    private String pay_status;
    private String order_id;

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
