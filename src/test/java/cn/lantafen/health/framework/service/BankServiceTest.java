package cn.lantafen.health.framework.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lantafen.health.TestBase;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.framework.service.bank.BankService;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;

import com.alibaba.fastjson.JSONObject;
import com.icbc.api.DefaultIcbcClient;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** In this package because ThreadOrderService.checkBankPay is package-private. */
class BankServiceTest extends TestBase {

    @Autowired
    BankService bankService;
    @Autowired
    ThreadOrderService threadOrderService;
    @Autowired
    IYcOrderSerialpayService serialpayService;
    @Autowired
    IMkAppletRequestService appletRequestService;

    // J67: purchase, order query, refund and refund query answered from the bank ledger, each
    // call leaving an audit row; a refund is refused until the purchase is paid.
    @Test
    void bankCallsFollowTheLedgerAndAreAudited() throws Exception {
        String no = YcOrderSerialpay.getOuttradeno("bank", "regist");
        JSONObject pay = bankService.toPay(no, "医保支付", 100, "2088000000000067");
        assertEquals("0", pay.getString("returnCode"));
        assertEquals(no, JSONObject.parseObject(pay.getString("zfb_data_package")).getString("out_trade_no"));
        assertEquals(DefaultIcbcClient.UNPAID, bankService.queryPay(no).getString("pay_status"));
        assertEquals("1", bankService.toRefund(no, "R" + no, 100).getString("returnCode"));
        assertEquals("1", bankService.queryRefund(no).getString("returnCode"));
        assertNotEquals("0", bankService.queryPay("x" + no).getString("returnCode"));
        // no trade number: the client throws IcbcApiException and BankService answers {}
        assertTrue(bankService.toPay(null, "医保支付", 100, "u").isEmpty());

        DefaultIcbcClient.LEDGER.get(no).pay_status = "0";
        JSONObject paid = bankService.queryPay(no);
        assertEquals("0", paid.getString("pay_status"));
        assertEquals("ICBC" + no, paid.getString("order_id"));
        // refunds add up, never beyond the purchase
        assertEquals("0", bankService.toRefund(no, "R" + no, 60).getString("returnCode"));
        assertEquals("1", bankService.toRefund(no, "R2" + no, 60).getString("returnCode"));
        assertEquals("0", bankService.toRefund(no, "R3" + no, 40).getString("returnCode"));
        assertEquals("100", bankService.queryRefund(no).getString("ret_total_amt"));

        assertEquals(List.of("工商银行-支付", "工商银行-查询", "工商银行-查询", "工商银行-退费", "工商银行-退费",
                "工商银行-退费", "工商银行-退费", "工商银行-退费查询", "工商银行-退费查询"), audit(no, 9));
    }

    // J53: the bank poller settles the serial-pay row: paid -> 3 with the bank's order id (after
    // one pending answer), failed -> 2.
    @Test
    void checkBankPaySettlesTheSerialPayRow() throws Exception {
        YcOrderSerialpay paid = pendingSerialpay();
        YcOrderSerialpay failed = pendingSerialpay();
        YcOrderRegist regist = new YcOrderRegist();
        threadOrderService.checkBankPay(regist, paid);
        threadOrderService.checkBankPay(regist, failed);
        DefaultIcbcClient.LEDGER.get(failed.getOuttradeno()).pay_status = "-1";
        // toPay and the poller's first query, answered pending
        assertEquals(List.of("工商银行-支付", "工商银行-查询"), audit(paid.getOuttradeno(), 2));
        DefaultIcbcClient.LEDGER.get(paid.getOuttradeno()).pay_status = "0";

        YcOrderSerialpay paidRow = settled(paid);
        assertEquals(3, paidRow.getPaystatus());
        assertEquals("ICBC" + paid.getOuttradeno(), paidRow.getPrepayid());
        assertEquals(100, paidRow.getMoney());
        assertEquals(2, settled(failed).getPaystatus());
    }

    private YcOrderSerialpay pendingSerialpay() {
        YcOrderSerialpay serialpay = new YcOrderSerialpay();
        serialpay.setOuttradeno(YcOrderSerialpay.getOuttradeno("bank", "regist"));
        serialpay.setPaytype("BANK");
        serialpay.setPaystatus(1);
        serialpay.setTotalmoney(100);
        serialpayService.insertYcOrderSerialpay(serialpay);
        bankService.toPay(serialpay.getOuttradeno(), "医保支付", 100, "2088000000000053");
        return serialpay;
    }

    /** The methods of the audit rows of trade no, sorted; waits up to 10 s for count rows (async inserts). */
    private List<String> audit(String no, int count) throws InterruptedException {
        String field = "\"out_trade_no\":\"" + no + "\"";
        Supplier<List<String>> rows = () -> appletRequestService.selectMkAppletRequestList(new MkAppletRequest())
                .stream().filter(r -> String.valueOf(r.getMkAppletRequestData()).contains(field))
                .map(MkAppletRequest::getMkRequestMethod).sorted().collect(Collectors.toList());
        for (int i = 0; i < 50 && rows.get().size() < count; i++) {
            Thread.sleep(200);
        }
        return rows.get();
    }

    /** Reads the row until its pay status leaves 1, for at most 15 s. */
    private YcOrderSerialpay settled(YcOrderSerialpay serialpay) throws InterruptedException {
        YcOrderSerialpay key = new YcOrderSerialpay();
        key.setSerialpayid(serialpay.getSerialpayid());
        YcOrderSerialpay row = serialpayService.selectYcOrderSerialpay(key);
        for (int i = 0; i < 75 && row.getPaystatus() == 1; i++) {
            Thread.sleep(200);
            row = serialpayService.selectYcOrderSerialpay(key);
        }
        return row;
    }
}
