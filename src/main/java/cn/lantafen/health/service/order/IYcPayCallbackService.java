package cn.lantafen.health.service.order;

import cn.lantafen.health.bean.order.YcPayCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 支付回调记录Service接口
 *
 */
public interface IYcPayCallbackService 
{
    /**
     * 新增支付回调记录
     *
     * @param ycPayCallback 支付回调记录
     * @return 结果
     */
    public int insertYcPayCallback(YcPayCallback ycPayCallback);
    /**
     * 医院余额支付
     *
     * @param ycPayCallback 支付回调记录
     * @return 结果
     */
    int insertYcPayCallbackInsurance(YcPayCallback ycPayCallback, Map<String, String> params);
    /**
     * 充值支付回调记录
     *
     * @param ycPayCallback 支付回调记录
     * @return 结果
     */
    int insertYcPayCallback(YcPayCallback ycPayCallback, Map<String, String> params);

    /**
     * 银行支付回调
     *
     * @param ycPayCallback 支付回调记录
     * @return 结果
     */
    int insertYcPayCallbackBank(YcPayCallback ycPayCallback, Map<String, String> params);

    /**
     * 删除支付回调记录
     *
     * @param {id}[id] 支付回调记录ID
     * @return 结果
     */
    public int deleteYcPayCallback(Long id);

    /**
     * 修改支付回调记录
     *
     * @param ycPayCallback 支付回调记录
     * @return 结果
     */
    public int updateYcPayCallback(YcPayCallback ycPayCallback);

    /**
     * 查询支付回调记录
     *
     * @param {id}[id] 支付回调记录ID
     * @return 支付回调记录
     */
    public YcPayCallback selectYcPayCallbackById(Long id);

    /**
     * 查询支付回调记录
     *
     * @param ycPayCallback 支付回调记录
     * @return 支付回调记录
     */
    public YcPayCallback selectYcPayCallback(YcPayCallback ycPayCallback);
    /**
     * 按查询支付回调记录列表
     *
     * @param ycPayCallback 支付回调记录
     * @return 支付回调记录集合
     */
    public List<YcPayCallback> selectListYcPayCallback(YcPayCallback ycPayCallback);

    /**
     * 支付宝 支付回调记录
     * @param orderno
     */
    void insertAlipayCallback(String orderno);

    Integer payLock(String orderno, String payType, Date createTime);

    boolean updateSerialPay(String orderno, String tradeNo, String userId, String payType);

    boolean insertYcPayCallback(String content, String payName, String payType);
}
