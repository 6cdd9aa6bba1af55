/*
 * Service for YcOAuth records that forwards calls to YcOAuthMapper. It adds one overload that
 * looks up a record by openid and auth type.
 */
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
	private YcOAuthMapper ycOAuthMapper;

	@Override
	public int insertYcOAuth(YcOAuth ycOAuth) {
		return ycOAuthMapper.insertYcOAuth(ycOAuth);
	}

	@Override
	public int deleteYcOAuth(Long id) {
		return ycOAuthMapper.deleteYcOAuth(id);
	}

	@Override
	public int updateYcOAuth(YcOAuth ycOAuth) {
		return ycOAuthMapper.updateYcOAuth(ycOAuth);
	}

	@Override
	public YcOAuth selectYcOAuthById(Long id) {
		return ycOAuthMapper.selectYcOAuthById(id);
	}

	@Override
	public YcOAuth selectYcOAuth(YcOAuth ycOAuth) {
		// Returns a single YcOAuth, so the example should match at most one record.
		return ycOAuthMapper.selectYcOAuth(ycOAuth);
	}

	@Override
	public YcOAuth selectYcOAuth(String openid, String authType) {
		// Builds an example object with openid and authType set and sends it through
		// selectYcOAuth, so this overload uses the same mapper statement as the example-based
		// lookup.
		YcOAuth auth = new YcOAuth();
		auth.setOpenid(openid);
		auth.setAuthType(authType);
		YcOAuth oauth = this.selectYcOAuth(auth);
		return oauth;
	}

	@Override
	public List<YcOAuth> selectListYcOAuth(YcOAuth ycOAuth) {
		return ycOAuthMapper.selectListYcOAuth(ycOAuth);
	}

}
