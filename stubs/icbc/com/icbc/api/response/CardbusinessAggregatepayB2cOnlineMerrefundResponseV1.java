/*
 * Stands in for the ICBC open-API SDK's CardbusinessAggregatepayB2cOnlineMerrefundResponseV1:
 * the merchant-refund answer; only the return code and message.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 extends IcbcResponse {
}
