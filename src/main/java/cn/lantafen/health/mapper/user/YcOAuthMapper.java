/*
 * MyBatis mapper for YcOAuth records, picked up through @Mapper. Writes return an int; reads fetch
 * by id, by an example object, or as a list.
 */
package cn.lantafen.health.mapper.user;

import cn.lantafen.health.bean.user.YcOAuth;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface YcOAuthMapper {
    public int insertYcOAuth(YcOAuth ycOauth);

    public int deleteYcOAuth(Long id);
    
    public int updateYcOAuth(YcOAuth ycOauth);

    public YcOAuth selectYcOAuthById(Long id);

    public YcOAuth selectYcOAuth(YcOAuth ycOauth);

    public List<YcOAuth> selectListYcOAuth(YcOAuth ycOauth);

}
