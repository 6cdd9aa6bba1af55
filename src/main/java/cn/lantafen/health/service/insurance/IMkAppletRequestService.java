package cn.lantafen.health.service.insurance;

import cn.lantafen.health.bean.insurance.MkAppletRequest;

import java.util.List;

import org.springframework.scheduling.annotation.Async;

/**
 * 接口请求Service接口
 *
 */
public interface IMkAppletRequestService 
{
    /**
     * 查询接口请求
     *
     * @param mkId 接口请求ID
     * @return 接口请求
     */
    public MkAppletRequest selectMkAppletRequestByMkId(Long mkId);

    /**
     * 查询接口请求列表
     *
     * @param mkAppletRequest 接口请求
     * @return 接口请求集合
     */
    public List<MkAppletRequest> selectMkAppletRequestList(MkAppletRequest mkAppletRequest);

    /**
     * 新增接口请求
     *
     * @param mkAppletRequest 接口请求
     * @return 结果
     */
    @Async
    public Integer insertMkAppletRequest(MkAppletRequest mkAppletRequest);

    /**
     * 修改接口请求
     *
     * @param mkAppletRequest 接口请求
     * @return 结果
     */
    public int updateMkAppletRequest(MkAppletRequest mkAppletRequest);

    /**
     * 批量删除接口请求
     *
     * @param mkIds 需要删除的接口请求ID
     * @return 结果
     */
    public int deleteMkAppletRequestByMkIds(Long[] mkIds);

    /**
     * 删除接口请求信息
     *
     * @param mkId 接口请求ID
     * @return 结果
     */
    public int deleteMkAppletRequestByMkId(Long mkId);
}
