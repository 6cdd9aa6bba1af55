package cn.lantafen.health.service.user;

import cn.lantafen.health.bean.hospital.YcPatient;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 就诊人Service接口
 *
 */
public interface IYcPatientService 
{
    /**
     * 新增就诊人
     *
     * @param ycPatient 就诊人
     * @return 结果
     */
    public int insertYcPatient(YcPatient ycPatient);

    /**
     * 删除就诊人
     *
     * @param {id}[id] 就诊人ID
     * @return 结果
     */
    public int deleteYcPatient(Long id);

    /**
     * 修改就诊人
     *
     * @param ycPatient 就诊人
     * @return 结果
     */
    public int updateYcPatient(YcPatient ycPatient);

    public int updateHISPatient(JSONObject params);

    /**
     * 查询就诊人
     *
     * @param {id}[id] 就诊人ID
     * @return 就诊人
     */
    public YcPatient selectYcPatientById(Long id);

    /**
     * 查询就诊人
     *
     * @param ycPatient 就诊人
     * @return 就诊人
     */
    public YcPatient selectYcPatient(YcPatient ycPatient);
    YcPatient selectYcPatientByMap(Map<String, String> mp);

    /**
     * 查询就诊人列表
     *
     * @param ycPatient 就诊人
     * @return 就诊人集合
     */
    public List<YcPatient> selectListYcPatient(YcPatient ycPatient);

    int addPatient(YcPatient ycPatient);

    Object checkPatient(String cardidno);

    int removeYcPatientByMap(Map<String, String> mp);

    int registerLock(String id);

    int registerUnlock(String id);
}
