/*
 * Keeps a single app token and its expiresIn value in yc_healthCard_apptoken through MyBatis
 * annotations. The insert supplies no id, whereas the update and both finds touch only the row
 * with id 1. The int results are affected-row counts.
 */
package cn.lantafen.health.mapper;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface HealthCardApptokenMapper {
    @Insert("INSERT INTO yc_healthCard_apptoken ( apptoken, expiresIn ) values(#{apptoken}, #{expiresIn}) ")
    int insertHealthCardApptoken(@Param("apptoken") String apptoken, @Param("expiresIn") Long expiresIn);
    /**
     * Changes nothing and returns 0 until a row with id 1 exists.
     */
    @Update("UPDATE yc_healthCard_apptoken SET apptoken=#{apptoken},expiresIn=#{expiresIn} where id=1")
    int updateHealthCardApptoken(@Param("apptoken") String apptoken, @Param("expiresIn") Long expiresIn);
    /**
     * MyBatis returns null here when row 1 is absent.
     */
    @Select("SELECT apptoken  FROM yc_healthCard_apptoken where id=1")
    String findHealthCardApptoken();
    @Select("SELECT expiresIn  FROM yc_healthCard_apptoken where id=1")
    Long findHealthCardExpiresIn();
}
