/*
 * Data access for YcPatient records, by patientid, by an example object or by a parameter map. It
 * also keeps a registration lock as rows in yc_regist_lock, one row per ID number, which
 * registerLock adds and registerUnlock removes.
 */
package cn.lantafen.health.mapper.user;

import cn.lantafen.health.bean.hospital.YcPatient;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;

public interface YcPatientMapper {
    public int insertYcPatient(YcPatient ycPatient);

    public int deleteYcPatient(Long patientid);
    
    public int updateYcPatient(YcPatient ycPatient);

    public YcPatient selectYcPatientById(Long patientid);

    public YcPatient selectYcPatient(YcPatient ycPatient);

    public List<YcPatient> selectListYcPatient(YcPatient ycPatient);
    
    public YcPatient selectYcPatientByMap(Map<String, String> params);

    /**
     * The row is inserted only when no row for this idNumber exists yet, so the result is 1 when
     * the lock was taken and 0 when another caller already holds it.
     */
    @Insert("insert into yc_regist_lock select #{idNumber} from dual where not exists (select idNumber from yc_regist_lock where idNumber=#{idNumber})")
    public Integer registerLock(@Param("idNumber") String number);
    
    @Delete("delete from yc_regist_lock where idNumber=#{idNumber}")
    public Integer registerUnlock(@Param("idNumber") String number);
}
