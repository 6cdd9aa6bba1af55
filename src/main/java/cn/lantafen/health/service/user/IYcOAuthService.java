package cn.lantafen.health.service.user;

import cn.lantafen.health.bean.user.YcOAuth;

import java.util.List;

/**
 * 授权信息Service接口
 *
 */
public interface IYcOAuthService 
{
    /**
     * 新增授权信息
     *
     * @param ycOAuth 授权信息
     * @return 结果
     */
    public int insertYcOAuth(YcOAuth ycOAuth);

    /**
     * 删除授权信息
     *
     * @param {id}[id] 授权信息ID
     * @return 结果
     */
    public int deleteYcOAuth(Long id);

    /**
     * 修改授权信息
     *
     * @param ycOAuth 授权信息
     * @return 结果
     */
    public int updateYcOAuth(YcOAuth ycOAuth);

    /**
     * 查询授权信息
     *
     * @param {id}[id] 授权信息ID
     * @return 授权信息
     */
    public YcOAuth selectYcOAuthById(Long id);

    /**
     * 查询授权信息
     *
     * @param ycOAuth 授权信息
     * @return 授权信息
     */
    public YcOAuth selectYcOAuth(YcOAuth ycOAuth);
    /**
     * 查询授权信息列表
     *
     * @param ycOAuth 授权信息
     * @return 授权信息集合
     */
    public List<YcOAuth> selectListYcOAuth(YcOAuth ycOAuth);

    YcOAuth selectYcOAuth(String openid, String authType);
}
