package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcPayCallback;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 支付回调Mapper接口
 *
 */
@Mapper
public interface YcPayCallbackMapper {
    /**
     * 新增支付回调
     *
     * @param ycPayCallback 支付回调
     * @return 结果
     */
    public int insertYcPayCallback(YcPayCallback ycPayCallback);

    /**
     * 删除支付回调
     *
     * @param payCallbackId 支付回调ID
     * @return 结果
     */
    public int deleteYcPayCallback(Long payCallbackId);

    /**
     * 修改支付回调
     *
     * @param ycPayCallback 支付回调
     * @return 结果
     */
    public int updateYcPayCallback(YcPayCallback ycPayCallback);

    /**
     * 根据ID查询支付回调
     *
     * @param payCallbackId 支付回调ID
     * @return 支付回调
     */
    public YcPayCallback selectYcPayCallbackById(Long payCallbackId);

    /**
     * 查询支付回调
     *
     * @param ycPayCallback 支付回调
     * @return 支付回调
     */
    public YcPayCallback selectYcPayCallback(YcPayCallback ycPayCallback);

    /**
     * 批量查询支付回调
     *
     * @param ycPayCallback 支付回调
     * @return 结果
     */
    public List<YcPayCallback> selectListYcPayCallback(YcPayCallback ycPayCallback);

    @Select("SELECT department FROM yc_department WHERE deptId=#{deptId} limit 0, 1")
    String getWechatDepartment(@Param("deptId") String deptId);

    /**
     * 获取支付锁
     * @param orderno
     * @param payType
     * @param createTime
     * @return
     */
    @Insert("insert into yc_pay_lock(orderno, pay_type, create_time) values(#{orderno}, #{payType}, #{createTime})")
    Integer payLock(String orderno, String payType, Date createTime);
}
