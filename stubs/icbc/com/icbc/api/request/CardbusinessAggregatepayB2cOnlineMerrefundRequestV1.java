/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineMerrefundRequestV1: a
 * merchant refund (merrefund) on the aggregate-pay online gateway. Its biz content holds the
 * fields that BankService sets, as public fields so that DefaultIcbcClient can read them and
 * fastjson writes them into the audit row.
 */
package com.icbc.api.request;

import com.icbc.api.IcbcRequest;

public class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz> {

    public static class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz {

        public String mer_id, out_trade_no, outtrx_serial_no, ret_total_amt, trnsc_ccy,
            order_apd_inf, icbc_appid, mer_acct, mer_prtcl_no;

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setOuttrx_serial_no(String outtrx_serial_no) {
            this.outtrx_serial_no = outtrx_serial_no;
        }

        public void setRet_total_amt(String ret_total_amt) {
            this.ret_total_amt = ret_total_amt;
        }

        public void setTrnsc_ccy(String trnsc_ccy) {
            this.trnsc_ccy = trnsc_ccy;
        }

        public void setOrder_apd_inf(String order_apd_inf) {
            this.order_apd_inf = order_apd_inf;
        }

        public void setIcbc_appid(String icbc_appid) {
            this.icbc_appid = icbc_appid;
        }

        public void setMer_acct(String mer_acct) {
            this.mer_acct = mer_acct;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }
    }
}
