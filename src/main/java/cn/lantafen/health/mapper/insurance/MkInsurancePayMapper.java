package cn.lantafen.health.mapper.insurance;

import cn.lantafen.health.bean.insurance.MkInsurancePay;

import java.util.List;

/**
 * 医保支付数据Mapper接口
 */
public interface MkInsurancePayMapper {
    /**
     * 查询医保支付数据
     *
     * @param mkId 医保支付数据主键
     * @return 医保支付数据
     */
    MkInsurancePay selectMkInsurancePayByMkId(Long mkId);

    /**
     * 查询医保支付数据列表
     *
     * @param mkInsurancePay 医保支付数据
     * @return 医保支付数据集合
     */
    List<MkInsurancePay> selectMkInsurancePayList(MkInsurancePay mkInsurancePay);

    /**
     * 新增医保支付数据
     *
     * @param mkInsurancePay 医保支付数据
     * @return 结果
     */
    int insertMkInsurancePay(MkInsurancePay mkInsurancePay);

    /**
     * 修改医保支付数据
     *
     * @param mkInsurancePay 医保支付数据
     * @return 结果
     */
    int updateMkInsurancePay(MkInsurancePay mkInsurancePay);

    /**
     * 删除医保支付数据
     *
     * @param mkId 医保支付数据主键
     * @return 结果
     */
    int deleteMkInsurancePayByMkId(Long mkId);

    /**
     * 批量删除医保支付数据
     *
     * @param mkIds 需要删除的数据主键集合
     * @return 结果
     */
    int deleteMkInsurancePayByMkIds(Long[] mkIds);

    /**
     * 查询医保支付信息
     *
     * @param mkInsurancePay 医保支付数据
     * @return 结果
     */
    MkInsurancePay selectMkInsurancePayInfo(MkInsurancePay mkInsurancePay);
}
