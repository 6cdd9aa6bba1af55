package cn.lantafen.health.service.user;

import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.bean.user.YcUser;

import java.util.List;

/**
 * 系统应用用户Service接口
 *
 */
public interface IYcUserService 
{
    /**
     * 新增系统应用用户
     *
     * @param ycUser 系统应用用户
     * @return 结果
     */
    public int insertYcUser(YcUser ycUser);

    /**
     * 删除系统应用用户
     *
     * @param {id}[id] 系统应用用户ID
     * @return 结果
     */
    public int deleteYcUser(Long id);

    /**
     * 修改系统应用用户
     *
     * @param ycUser 系统应用用户
     * @return 结果
     */
    public int updateYcUser(YcUser ycUser);

    /**
     * 查询系统应用用户
     *
     * @param {id}[id] 系统应用用户ID
     * @return 系统应用用户
     */
    public YcUser selectYcUserById(Long id);

    /**
     * 查询系统应用用户
     *
     * @param ycUser 系统应用用户
     * @return 系统应用用户
     */
    public YcUser selectYcUser(YcUser ycUser);
    /**
     * 查询系统应用用户列表
     *
     * @param ycUser 系统应用用户
     * @return 系统应用用户集合
     */
    public List<YcUser> selectListYcUser(YcUser ycUser);

    /**
     * 查询登录用户
     * @param username
     * @return
     */
    public YcUser loadUserByUsername(String username);

    /**
     * 登录用户
     * @param loginUser
     * @return
     */
    String login(LoginUser loginUser);

    /**
     * 支付宝授权登录
     * @param loginUser
     * @return
     */
    boolean alipayLogin(LoginUser loginUser);
}
