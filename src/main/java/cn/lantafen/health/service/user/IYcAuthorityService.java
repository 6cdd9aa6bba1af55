package cn.lantafen.health.service.user;

import cn.lantafen.health.bean.user.YcAuthority;

import java.util.List;

/**
 * 功能权限Service接口
 *
 */
public interface IYcAuthorityService 
{
    /**
     * 新增功能权限
     *
     * @param ycAuthority 功能权限
     * @return 结果
     */
    public int insertYcAuthority(YcAuthority ycAuthority);

    /**
     * 删除功能权限
     *
     * @param {id}[id] 功能权限ID
     * @return 结果
     */
    public int deleteYcAuthority(Long id);

    /**
     * 修改功能权限
     *
     * @param ycAuthority 功能权限
     * @return 结果
     */
    public int updateYcAuthority(YcAuthority ycAuthority);

    /**
     * 查询功能权限
     *
     * @param {id}[id] 功能权限ID
     * @return 功能权限
     */
    public YcAuthority selectYcAuthorityById(Long id);

    /**
     * 查询功能权限
     *
     * @param ycAuthority 功能权限
     * @return 功能权限
     */
    public YcAuthority selectYcAuthority(YcAuthority ycAuthority);
    /**
     * 查询功能权限列表
     *
     * @param ycAuthority 功能权限
     * @return 功能权限集合
     */
    public List<YcAuthority> selectListYcAuthority(YcAuthority ycAuthority);
}
