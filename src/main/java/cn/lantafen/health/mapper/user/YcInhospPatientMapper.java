/*
 * Declares data access for YcInhospPatient records. Insert, update and delete by id return an int;
 * reads fetch one record by id, one matching an example object, or a matching list.
 */
package cn.lantafen.health.mapper.user;

import cn.lantafen.health.bean.user.YcInhospPatient;

import java.util.List;

public interface YcInhospPatientMapper {
    public int insertYcInhospPatient(YcInhospPatient ycInhospPatient);

    public int deleteYcInhospPatient(Long id);
    
    public int updateYcInhospPatient(YcInhospPatient ycInhospPatient);

    public YcInhospPatient selectYcInhospPatientById(Long id);

    public YcInhospPatient selectYcInhospPatient(YcInhospPatient ycInhospPatient);

    public List<YcInhospPatient> selectListYcInhospPatient(YcInhospPatient ycInhospPatient);

}
