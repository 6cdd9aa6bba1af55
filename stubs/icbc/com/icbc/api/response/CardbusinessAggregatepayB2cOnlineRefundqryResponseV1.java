/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineRefundqryResponseV1:
 * the refund-query answer with the recorded refund's serial number and amount.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 extends IcbcResponse {

    private String outtrx_serial_no;
    private String ret_total_amt;

    public String getOuttrx_serial_no() {
        return outtrx_serial_no;
    }

    public void setOuttrx_serial_no(String outtrx_serial_no) {
        this.outtrx_serial_no = outtrx_serial_no;
    }

    public String getRet_total_amt() {
        return ret_total_amt;
    }

    public void setRet_total_amt(String ret_total_amt) {
        this.ret_total_amt = ret_total_amt;
    }
}
