package cn.lantafen.health.service.insurance;

import cn.lantafen.health.bean.insurance.MkInsurancePay;

import java.util.List;

/**
 * 医保缴费Service接口
 *
 */
public interface IMkInsurancePayService 
{
    /**
     * 查询医保缴费
     *
     * @param mkId 医保缴费ID
     * @return 医保缴费
     */
    public MkInsurancePay selectMkInsurancePayByMkId(Long mkId);

    /**
     * 查询医保缴费列表
     *
     * @param mkInsurancePay 医保缴费
     * @return 医保缴费集合
     */
    public List<MkInsurancePay> selectMkInsurancePayList(MkInsurancePay mkInsurancePay);

    MkInsurancePay selectMkInsurancePayInfo(MkInsurancePay mkInsurancePay);

    /**
     * 新增医保缴费
     *
     * @param mkInsurancePay 医保缴费
     * @return 结果
     */
    public int insertMkInsurancePay(MkInsurancePay mkInsurancePay);

    /**
     * 修改医保缴费
     *
     * @param mkInsurancePay 医保缴费
     * @return 结果
     */
    public int updateMkInsurancePay(MkInsurancePay mkInsurancePay);

    void updateMkInsurancePayAsyc(MkInsurancePay mkInsurancePay);

    /**
     * 批量删除医保缴费
     *
     * @param mkIds 需要删除的医保缴费ID
     * @return 结果
     */
    public int deleteMkInsurancePayByMkIds(Long[] mkIds);

    /**
     * 删除医保缴费信息
     *
     * @param mkId 医保缴费ID
     * @return 结果
     */
    public int deleteMkInsurancePayByMkId(Long mkId);
}
