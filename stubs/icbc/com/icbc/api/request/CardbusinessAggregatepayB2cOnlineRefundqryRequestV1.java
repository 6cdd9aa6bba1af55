/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineRefundqryRequestV1: a
 * refund query (refundqry) on the aggregate-pay online gateway. Its biz content holds the fields
 * that BankService sets, as public fields so that DefaultIcbcClient can read them and fastjson
 * writes them into the audit row.
 */
package com.icbc.api.request;

import com.icbc.api.IcbcRequest;

public class CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz> {

    public static class CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz {

        public String mer_id, out_trade_no, outtrx_serial_no, mer_prtcl_no;

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setOuttrx_serial_no(String outtrx_serial_no) {
            this.outtrx_serial_no = outtrx_serial_no;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }
    }
}
