/*
 * Serves Spring Security as the userDetailsService bean. The username it receives is treated as an
 * openid and looked up through IYcUserService inside a transaction. The found YcUser is then
 * wrapped in a LoginUser keyed by the user's id.
 */
package cn.lantafen.health.oauth.security;

import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.bean.user.YcUser;
import cn.lantafen.health.service.user.IYcUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Authenticate a user from the database.
 */
@Component("userDetailsService")
public class UserDetailsServiceImpl implements UserDetailsService {

    private final Logger log = LoggerFactory.getLogger(UserDetailsServiceImpl.class);
    @Autowired
    private IYcUserService userService;

    @Transactional
    @Override
    public UserDetails loadUserByUsername(final String openid) {

        log.debug("Authenticating {}", openid);		
        YcUser userFromDatabase = userService.loadUserByUsername(openid);
        return createLoginUser(userFromDatabase);
    }
    
    public UserDetails createLoginUser(YcUser user) {
        // LoginUser gets both the user id and the full YcUser. Because user.getUserid() is read
        // directly, the lookup must have found a user.
        return new LoginUser(user.getUserid(), user);
    }
}
