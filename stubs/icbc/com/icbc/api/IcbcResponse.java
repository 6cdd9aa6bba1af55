/*
 * Stands in for the common part of the ICBC open-API SDK's response classes: the return code and
 * message. fastjson writes them as "returnCode", "returnMsg" and "success" (return code 0).
 */
package com.icbc.api;

public class IcbcResponse {

    private int returnCode;
    private String returnMsg;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public boolean isSuccess() {
        return returnCode == 0;
    }
}
