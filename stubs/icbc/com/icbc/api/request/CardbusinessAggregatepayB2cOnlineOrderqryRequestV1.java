/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineOrderqryRequestV1: an
 * order query (orderqry) on the aggregate-pay online gateway. Its biz content holds the fields
 * that BankService sets, as public fields so that DefaultIcbcClient can read them and fastjson
 * writes them into the audit row.
 */
package com.icbc.api.request;

import com.icbc.api.IcbcRequest;

public class CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz> {

    public static class CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz {

        public String mer_id, out_trade_no, deal_flag, icbc_appid, mer_prtcl_no;

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setDeal_flag(String deal_flag) {
            this.deal_flag = deal_flag;
        }

        public void setIcbc_appid(String icbc_appid) {
            this.icbc_appid = icbc_appid;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }
    }
}
