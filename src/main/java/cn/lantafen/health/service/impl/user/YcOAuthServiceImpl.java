package cn.lantafen.health.service.impl.user;

import cn.lantafen.health.bean.user.YcOAuth;
import cn.lantafen.health.mapper.user.YcOAuthMapper;
import cn.lantafen.health.service.user.IYcOAuthService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcOAuthServiceImpl implements IYcOAuthService {
	@Autowired
	private YcOAuthMapper YcOAuthMapper;

	@Override
	public int insertYcOAuth(YcOAuth YcOAuth) {
		return YcOAuthMapper.insertYcOAuth(YcOAuth);
	}

	@Override
	public int deleteYcOAuth(Long id) {
		return YcOAuthMapper.deleteYcOAuth(id);
	}

	@Override
	public int updateYcOAuth(YcOAuth YcOAuth) {
		return YcOAuthMapper.updateYcOAuth(YcOAuth);
	}

	@Override
	public YcOAuth selectYcOAuthById(Long id) {
		return YcOAuthMapper.selectYcOAuthById(id);
	}

	@Override
	public YcOAuth selectYcOAuth(YcOAuth YcOAuth) {
		return YcOAuthMapper.selectYcOAuth(YcOAuth);
	}

	@Override
	public YcOAuth selectYcOAuth(String openid, String authType) {
		YcOAuth auth = new YcOAuth();
		auth.setOpenid(openid);
		auth.setAuthType(authType);
		YcOAuth oauth = this.selectYcOAuth(auth);
		return oauth;
	}

	@Override
	public List<YcOAuth> selectListYcOAuth(YcOAuth YcOAuth) {
		return YcOAuthMapper.selectListYcOAuth(YcOAuth);
	}

}
