package cn.lantafen.health.service.user;

import cn.lantafen.health.bean.user.YcInhospPatient;

import java.util.List;

/**
 * 住院患者Service接口
 *
 */
public interface IYcInhospPatientService 
{
    /**
     * 新增住院患者
     *
     * @param ycInhospPatient 住院患者
     * @return 结果
     */
    public int insertYcInhospPatient(YcInhospPatient ycInhospPatient);

    /**
     * 删除住院患者
     *
     * @param {id}[id] 住院患者ID
     * @return 结果
     */
    public int deleteYcInhospPatient(Long id);

    /**
     * 修改住院患者
     *
     * @param ycInhospPatient 住院患者
     * @return 结果
     */
    public int updateYcInhospPatient(YcInhospPatient ycInhospPatient);

    /**
     * 查询住院患者
     *
     * @param {id}[id] 住院患者ID
     * @return 住院患者
     */
    public YcInhospPatient selectYcInhospPatientById(Long id);

    /**
     * 查询住院患者
     *
     * @param ycInhospPatient 住院患者
     * @return 住院患者
     */
    public YcInhospPatient selectYcInhospPatient(YcInhospPatient ycInhospPatient);
    /**
     * 查询住院患者列表
     *
     * @param ycInhospPatient 住院患者
     * @return 住院患者集合
     */
    public List<YcInhospPatient> selectListYcInhospPatient(YcInhospPatient ycInhospPatient);
}
