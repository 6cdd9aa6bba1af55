/*
 * Typed form of a HIS response, mapped from JSON by field name. retData holds a single-object
 * payload, listData holds a list of rows, and isSucess derives success from returnCode.
 */
package cn.lantafen.health.his.service;

import java.util.List;
import java.util.Map;

/**
 * HIS 接口应答 {returnCode, returnMsg, retData, listData}, returnCode 0 为成功
 */
public class HisResult {
    private Integer returnCode;
    private String returnMsg;
    private Map<String, Object> retData;
    private List<Map<String, Object>> listData;

    public boolean isSucess() {
        // Only the value 0 counts as success. A missing code, such as a response without
        // returnCode, gives false rather than an unboxing error.
        return returnCode != null && returnCode == 0;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public Map<String, Object> getRetData() {
        return retData;
    }

    public void setRetData(Map<String, Object> retData) {
        this.retData = retData;
    }

    public List<Map<String, Object>> getListData() {
        return listData;
    }

    public void setListData(List<Map<String, Object>> listData) {
        this.listData = listData;
    }
}
