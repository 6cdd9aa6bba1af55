/*
 * Logs a user in by username alone and returns a token, and reads a cached access token for a user
 * id. login passes the username with an empty-string credential to the Spring Security
 * AuthenticationManager, takes the LoginUser principal from the result and has TokenService build
 * the token string. getAccessToken reads the value cached in Redis under the user id as the whole
 * key.
 */
package cn.lantafen.health.framework;

import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.common.exception.base.ServiceException;
import cn.lantafen.health.common.redis.RedisCache;
import cn.lantafen.health.framework.service.alipay.TokenService;
import cn.lantafen.health.service.user.IYcUserService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * 登录校验方法
 * 
 */
@Service
public class UserLoginService
{
    @Autowired
    private TokenService tokenService;

    @Resource
    private AuthenticationManager authenticationManager;

    @Autowired
    private IYcUserService userService;

    @Autowired
    private RedisCache redisCache;
    /**
     * 登录验证
     * 
     * @param username 用户名
     * @return 结果
     */
    public String login(String username)
    {
        // 用户验证
        Authentication authentication = null;
        try
        {
            // Any authentication failure, bad credentials included, is caught and rethrown as a
            // BaseException that carries only the message, so callers never see the original
            // exception type.
            authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, ""));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new BaseException(e.getMessage());
        }
        // The principal must be a LoginUser; any other type makes this cast throw
        // ClassCastException.
        LoginUser loginUser = (LoginUser) authentication.getPrincipal();
        return tokenService.createToken(loginUser);
    }

    public String getAccessToken(String userid){
        String accessToken = redisCache.getCacheObject(userid);
        // A missing or expired Redis entry comes back as null and is reported as a 403
        // ServiceException.
        if(accessToken==null){
            throw new ServiceException("支付宝token过期", 403);
        }
        return accessToken;
    }
}
