/*
 * Declares data access for YcAuthority records. Writes return an int; reads fetch one record by
 * id, one matching an example object, or a filtered list.
 */
package cn.lantafen.health.mapper.user;

import cn.lantafen.health.bean.user.YcAuthority;

import java.util.List;

public interface YcAuthorityMapper {
    public int insertYcAuthority(YcAuthority ycAuthority);

    public int deleteYcAuthority(Long id);
    
    public int updateYcAuthority(YcAuthority ycAuthority);

    public YcAuthority selectYcAuthorityById(Long id);

    public YcAuthority selectYcAuthority(YcAuthority ycAuthority);

    public List<YcAuthority> selectListYcAuthority(YcAuthority ycAuthority);

}
