/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1:
 * a purchase (consumepurchase) on the aggregate-pay online gateway. Its biz content holds the
 * fields that BankService sets, as public fields so that DefaultIcbcClient can read them and
 * fastjson writes them into the audit row.
 */
package com.icbc.api.request;

import com.icbc.api.IcbcRequest;

/**
 * Unlike the SDK's request class, this one declares no response class, method or encryption flag.
 * DefaultIcbcClient tells the calls apart only by overloading on the request type.
 */
public class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz> {

    public static class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz {

        public String mer_id, out_trade_no, pay_mode, access_type, mer_prtcl_no, orig_date_time,
            decive_info, body, fee_type, spbill_create_ip, total_fee, mer_url, shop_appid,
            icbc_appid, open_id, union_id, mer_acct, expire_time, notify_type, result_type,
            pay_limit, order_apd_inf, detail, return_url, quit_url, cust_name, cust_cert_type,
            cust_cert_no, goods_tag, acq_addn_data;

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setPay_mode(String pay_mode) {
            this.pay_mode = pay_mode;
        }

        public void setAccess_type(String access_type) {
            this.access_type = access_type;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }

        public void setOrig_date_time(String orig_date_time) {
            this.orig_date_time = orig_date_time;
        }

        public void setDecive_info(String decive_info) {
            this.decive_info = decive_info;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setFee_type(String fee_type) {
            this.fee_type = fee_type;
        }

        public void setSpbill_create_ip(String spbill_create_ip) {
            this.spbill_create_ip = spbill_create_ip;
        }

        public void setTotal_fee(String total_fee) {
            this.total_fee = total_fee;
        }

        public void setMer_url(String mer_url) {
            this.mer_url = mer_url;
        }

        public void setShop_appid(String shop_appid) {
            this.shop_appid = shop_appid;
        }

        public void setIcbc_appid(String icbc_appid) {
            this.icbc_appid = icbc_appid;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }

        public void setMer_acct(String mer_acct) {
            this.mer_acct = mer_acct;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public void setNotify_type(String notify_type) {
            this.notify_type = notify_type;
        }

        public void setResult_type(String result_type) {
            this.result_type = result_type;
        }

        public void setPay_limit(String pay_limit) {
            this.pay_limit = pay_limit;
        }

        public void setOrder_apd_inf(String order_apd_inf) {
            this.order_apd_inf = order_apd_inf;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setReturn_url(String return_url) {
            this.return_url = return_url;
        }

        public void setQuit_url(String quit_url) {
            this.quit_url = quit_url;
        }

        public void setCust_name(String cust_name) {
            this.cust_name = cust_name;
        }

        public void setCust_cert_type(String cust_cert_type) {
            this.cust_cert_type = cust_cert_type;
        }

        public void setCust_cert_no(String cust_cert_no) {
            this.cust_cert_no = cust_cert_no;
        }

        public void setGoods_tag(String goods_tag) {
            this.goods_tag = goods_tag;
        }

        public void setAcq_addn_data(String acq_addn_data) {
            this.acq_addn_data = acq_addn_data;
        }
    }
}
