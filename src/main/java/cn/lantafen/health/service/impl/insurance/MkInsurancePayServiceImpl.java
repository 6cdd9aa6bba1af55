/*
 * Service for MkInsurancePay records that forwards each call to MkInsurancePayMapper without added
 * logic. Reads fetch by mkId, as a list, or as one record via selectMkInsurancePayInfo; writes
 * cover insert, update, and delete by one or many ids. Two update methods run the same mapper
 * statement: one returns its int and the other returns nothing.
 */
package cn.lantafen.health.service.impl.insurance;

import cn.lantafen.health.bean.insurance.MkInsurancePay;
import cn.lantafen.health.mapper.insurance.MkInsurancePayMapper;
import cn.lantafen.health.service.insurance.IMkInsurancePayService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 医保支付Service业务层处理
 * 
 */
@Service
public class MkInsurancePayServiceImpl implements IMkInsurancePayService 
{
    @Autowired
    private MkInsurancePayMapper mkInsurancePayMapper;

    /**
     * 查询医保支付
     * 
     * @param mkId 医保支付ID
     * @return 医保支付
     */
    @Override
    public MkInsurancePay selectMkInsurancePayByMkId(Long mkId)
    {
        return mkInsurancePayMapper.selectMkInsurancePayByMkId(mkId);
    }

    /**
     * 查询医保支付列表
     * 
     * @param mkInsurancePay 医保支付
     * @return 医保支付
     */
    @Override
    public List<MkInsurancePay> selectMkInsurancePayList(MkInsurancePay mkInsurancePay)
    {
        return mkInsurancePayMapper.selectMkInsurancePayList(mkInsurancePay);
    }

	@Override
	public MkInsurancePay selectMkInsurancePayInfo(MkInsurancePay mkInsurancePay) {
		// Returns a single MkInsurancePay matching the example object, using a mapper statement
		// separate from the list query.
		return mkInsurancePayMapper.selectMkInsurancePayInfo(mkInsurancePay);
	}

    /**
     * 新增医保支付
     * 
     * @param mkInsurancePay 医保支付
     * @return 结果
     */
    @Override
    public int insertMkInsurancePay(MkInsurancePay mkInsurancePay)
    {
        return mkInsurancePayMapper.insertMkInsurancePay(mkInsurancePay);
    }
    
    /**
     * 修改医保支付
     * 
     * @param mkInsurancePay 医保支付
     * @return 结果
     */
    @Override
    public int updateMkInsurancePay(MkInsurancePay mkInsurancePay)
    {
        return mkInsurancePayMapper.updateMkInsurancePay(mkInsurancePay);
    }

    /**
     * 修改医保支付，不返回结果
     * 
     * @param mkInsurancePay 医保支付
     */
    @Override
    public void updateMkInsurancePayAsyc(MkInsurancePay mkInsurancePay)
    {
            // Runs the same mapper update as updateMkInsurancePay but drops its int result, so the
            // caller cannot see how many rows changed.
            mkInsurancePayMapper.updateMkInsurancePay(mkInsurancePay);
    }
    /**
     * 删除医保支付对象
     * 
     * @param mkIds 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteMkInsurancePayByMkIds(Long[] mkIds)
    {
        // Passes the ID array in a single mapper call; batch deletes and single deletes use
        // different mapper statements.
        return mkInsurancePayMapper.deleteMkInsurancePayByMkIds(mkIds);
    }

    /**
     * 删除医保支付信息
     * 
     * @param mkId 医保支付ID
     * @return 结果
     */
    @Override
    public int deleteMkInsurancePayByMkId(Long mkId)
    {
        return mkInsurancePayMapper.deleteMkInsurancePayByMkId(mkId);
    }
}
