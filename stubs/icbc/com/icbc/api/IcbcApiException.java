/*
 * Stands in for the ICBC open-API SDK's IcbcApiException: the checked exception that
 * DefaultIcbcClient.execute declares. This replacement throws it for a request without an
 * out_trade_no.
 */
package com.icbc.api;

public class IcbcApiException extends Exception {

    public IcbcApiException(String message) {
        super(message);
    }
}
