package cn.lantafen.health.mapper.insurance;

import cn.lantafen.health.bean.insurance.MkAppletRequest;

import java.util.List;

/**
 * 医保小程序三方请求日志Mapper接口
 */
public interface MkAppletRequestMapper {
    /**
     * 查询医保小程序三方请求日志
     *
     * @param mkId 医保小程序三方请求日志主键
     * @return 医保小程序三方请求日志
     */
    MkAppletRequest selectMkAppletRequestByMkId(Long mkId);

    /**
     * 查询医保小程序三方请求日志列表
     *
     * @param mkAppletRequest 医保小程序三方请求日志
     * @return 医保小程序三方请求日志集合
     */
    List<MkAppletRequest> selectMkAppletRequestList(MkAppletRequest mkAppletRequest);

    /**
     * 新增医保小程序三方请求日志
     *
     * @param mkAppletRequest 医保小程序三方请求日志
     * @return 结果
     */
    Integer insertMkAppletRequest(MkAppletRequest mkAppletRequest);

    /**
     * 修改医保小程序三方请求日志
     *
     * @param mkAppletRequest 医保小程序三方请求日志
     * @return 结果
     */
    int updateMkAppletRequest(MkAppletRequest mkAppletRequest);

    /**
     * 删除医保小程序三方请求日志
     *
     * @param mkId 医保小程序三方请求日志主键
     * @return 结果
     */
    int deleteMkAppletRequestByMkId(Long mkId);

    /**
     * 批量删除医保小程序三方请求日志
     *
     * @param mkIds 需要删除的数据主键集合
     * @return 结果
     */
    int deleteMkAppletRequestByMkIds(Long[] mkIds);
}
