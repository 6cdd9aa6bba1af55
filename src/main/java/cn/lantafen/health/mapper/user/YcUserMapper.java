/*
 * MyBatis mapper for YcUser records with the usual insert, update, delete and lookups.
 * loadUserByUsername fetches one user by the openid passed in, not by a username.
 */
package cn.lantafen.health.mapper.user;

import cn.lantafen.health.bean.user.YcUser;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface YcUserMapper {
    public int insertYcUser(YcUser ycUser);

    public int deleteYcUser(Long id);
    
    public int updateYcUser(YcUser ycUser);

    public YcUser selectYcUserById(Long id);

    public YcUser selectYcUser(YcUser ycUser);

    public List<YcUser> selectListYcUser(YcUser ycUser);

    public YcUser loadUserByUsername(String openid);
}
