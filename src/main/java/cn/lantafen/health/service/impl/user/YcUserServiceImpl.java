/*
 * Handles user records and login for WeChat and Alipay mini-program users. The CRUD methods pass
 * straight to YcUserMapper. Both login methods find or create a YcUser, attach it to the LoginUser
 * and have TokenService issue a token. alipayLogin first trades the Alipay authorization code for
 * tokens, caches the access token in Redis and records a YcOAuth link so later logins find the
 * user through it. alipayLogin reports its outcome by writing the token or the error message onto
 * loginUser, so callers read the result there.
 */
package cn.lantafen.health.service.impl.user;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.bean.user.YcOAuth;
import cn.lantafen.health.bean.user.YcUser;
import cn.lantafen.health.common.redis.RedisCache;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.framework.service.alipay.TokenService;
import cn.lantafen.health.framework.service.alipay.domain.AlipayOAuthTokenDto;
import cn.lantafen.health.mapper.user.YcUserMapper;
import cn.lantafen.health.service.user.IYcOAuthService;
import cn.lantafen.health.service.user.IYcUserService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcUserServiceImpl implements IYcUserService {

    private Logger logger= LoggerFactory.getLogger(YcUserServiceImpl.class);

    @Autowired
    private YcUserMapper ycUserMapper;

    @Autowired
    private IYcOAuthService oauthService;

    @Autowired
    private TokenService tokenService;
    @Autowired
    private AlipayAppletService alipayAppletService;

    /**
     * Used by alipayLogin to keep each Alipay access token for three days, keyed by the Alipay
     * user id.
     */
    @Autowired
    private RedisCache redisCache;

    /**
     * 新增系统应用用户
     * 
     * @param ycUser 系统应用用户
     * @return 结果
     */
    @Override
    public int insertYcUser(YcUser ycUser){
        return ycUserMapper.insertYcUser(ycUser);
    }

    /**
     * 删除系统应用用户
     * 
     * @param {id}[id] 系统应用用户ID
     * @return 结果
     */
    @Override
    public int deleteYcUser(Long id){
        return ycUserMapper.deleteYcUser(id);
    }

    /**
     * 修改系统应用用户
     * 
     * @param ycUser 系统应用用户
     * @return 结果
     */
    @Override
    public int updateYcUser(YcUser ycUser){
        return ycUserMapper.updateYcUser(ycUser);
    }

    /**
     * 查询系统应用用户
     * 
     * @param {id}[id] 系统应用用户ID
     * @return 系统应用用户
     */
    @Override
    public YcUser selectYcUserById(Long id){
        return ycUserMapper.selectYcUserById(id);
    }

    /**
     * 查询系统应用用户
     * 
     * @param ycUser 系统应用用户
     * @return 系统应用用户
     */
    @Override
    public YcUser selectYcUser(YcUser ycUser){
        return ycUserMapper.selectYcUser(ycUser);
    }
    /**
     * 查询系统应用用户列表
     * 
     * @param ycUser 系统应用用户
     * @return 系统应用用户集合
     */
    @Override
    public List<YcUser> selectListYcUser(YcUser ycUser){
        return ycUserMapper.selectListYcUser(ycUser);
    }

    /**
     * 查询登录用户
     * @param username
     * @return
     */
    @Override
    public YcUser loadUserByUsername(String username) {
        return ycUserMapper.loadUserByUsername(username);
    }

    @Override
    public String login(LoginUser loginUser) {
        String openid=loginUser.getUsername();

        YcUser user=loadUserByUsername(openid);
        // Every WeChat login gets this same hospital id, set on loginUser before createToken is
        // called so the token service sees it.
        Long hospitalid= 33560L;//固定医院ID
        loginUser.setHospitalid(hospitalid);
        // A first-time username is registered on the spot as an activated "wechat" user with no
        // password, so login never fails for an unknown user.
        if(user==null){
            user=new YcUser();
            user.setUsername(openid);
            user.setUserType("wechat");
            user.setActivated(true);
            insertYcUser(user);
        }

        loginUser.setUser(user);
        String token=tokenService.createToken(loginUser);

        return token;
    }

    @Override
    public boolean alipayLogin(LoginUser loginUser) {
        logger.info("=====支付宝小程序授权登录=====");
        // Trades the client's one-time code for the Alipay user id plus access and refresh tokens.
        AlipayOAuthTokenDto respDto=alipayAppletService.getOauthToken(loginUser.getCode(),"");

        // On failure the Alipay message goes into loginUser's token field and false is returned
        // before any cache, user or link write.
        if(!respDto.isSuccess()){
            logger.info(respDto.getCode()+"|"+respDto.getMsg());
            loginUser.setToken(respDto.getMsg());
            return false;
        }

        String alipayUserid=respDto.getUserid();
        String access_token=respDto.getAccessToken();

        loginUser.setUsername(alipayUserid);
        logger.info("=====token obtained======");
        //将token保存到缓存中
        redisCache.setCacheObject(loginUser.getUsername(),access_token,3, TimeUnit.DAYS);

        YcOAuth oAuth= oauthService.selectYcOAuth(alipayUserid,"alipay");

        YcUser user;
        // An existing link means the user is known, so only the stored password is replaced with
        // the fresh access token.
        if(oAuth!=null){
            //已授权直接更新密码（accessToken）
            user=selectYcUserById(oAuth.getUserid());
            user.setPassword(access_token);
            updateYcUser(user);
        }else {
            // Without a link, a user already saved under this Alipay id is reused; otherwise a new
            // "alipay" user keeps the refresh token in activeKey and the access token as password.
            user=loadUserByUsername(alipayUserid);
            if(user==null){
                user=new YcUser();
                user.setUsername(alipayUserid);
                user.setUserType("alipay");
                user.setActivated(true);
                user.setActiveKey(respDto.getRefreshToken());
                user.setPassword(access_token);
                insertYcUser(user);
            }
            // The link uses the id held on user, so for a new user the insert must have set that
            // id.
            oAuth=new YcOAuth();
            oAuth.setUserid(user.getUserid());
            oAuth.setAppid(AlipayAppletConfig.appid);
            oAuth.setAuthType("alipay");
            oAuth.setOpenid(alipayUserid);
            oauthService.insertYcOAuth(oAuth);
        }
        loginUser.setUser(user);
        // The token is created after the user is attached, then kept on loginUser for the caller.
        String token=tokenService.createToken(loginUser);
        loginUser.setUser(user);
        loginUser.setToken(token);

        return true;
    }
}
