/*
 * Service for MkAppletRequest records that hands each call to MkAppletRequestMapper. Only insert
 * adds logic: it stamps the creation time before writing, so callers need not set it. Lookups go
 * by mkId or by an example object, and deletes work on a single mkId or on a batch.
 */
package cn.lantafen.health.service.impl.insurance;

import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.mapper.insurance.MkAppletRequestMapper;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 申请禁忌认证Service业务层处理
 * 
 */
@Service
public class MkAppletRequestServiceImpl implements IMkAppletRequestService 
{
    @Autowired
    private MkAppletRequestMapper mkAppletRequestMapper;

    /**
     * 查询申请禁忌认证
     * 
     * @param mkId 申请禁忌认证ID
     * @return 申请禁忌认证
     */
    @Override
    public MkAppletRequest selectMkAppletRequestByMkId(Long mkId)
    {
        return mkAppletRequestMapper.selectMkAppletRequestByMkId(mkId);
    }

    /**
     * 查询申请禁忌认证列表
     * 
     * @param mkAppletRequest 申请禁忌认证
     * @return 申请禁忌认证
     */
    @Override
    public List<MkAppletRequest> selectMkAppletRequestList(MkAppletRequest mkAppletRequest)
    {
        return mkAppletRequestMapper.selectMkAppletRequestList(mkAppletRequest);
    }

    /**
     * 新增申请禁忌认证
     * 
     * @param mkAppletRequest 申请禁忌认证
     * @return 结果
     */
    @Override
    public Integer insertMkAppletRequest(MkAppletRequest mkAppletRequest)
    {
        // Sets createTime to the current date on the passed object before the insert. This
        // replaces any value the caller set and changes the caller's object as a side effect.
        mkAppletRequest.setCreateTime(DateUtils.getNowDate());
        Integer i =mkAppletRequestMapper.insertMkAppletRequest(mkAppletRequest);
        
        return i;
    }

    /**
     * 修改申请禁忌认证
     * 
     * @param mkAppletRequest 申请禁忌认证
     * @return 结果
     */
    @Override
    public int updateMkAppletRequest(MkAppletRequest mkAppletRequest)
    {
        // Unlike insert, no time field is set here; the object goes to the mapper exactly as
        // given.
        return mkAppletRequestMapper.updateMkAppletRequest(mkAppletRequest);
    }

    /**
     * 删除申请禁忌认证对象
     * 
     * @param mkIds 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteMkAppletRequestByMkIds(Long[] mkIds)
    {
        // The whole ID array goes to the mapper in one call, and the int returned is the mapper's
        // result for the batch.
        return mkAppletRequestMapper.deleteMkAppletRequestByMkIds(mkIds);
    }

    /**
     * 删除申请禁忌认证信息
     * 
     * @param mkId 申请禁忌认证ID
     * @return 结果
     */
    @Override
    public int deleteMkAppletRequestByMkId(Long mkId)
    {
        return mkAppletRequestMapper.deleteMkAppletRequestByMkId(mkId);
    }
}
