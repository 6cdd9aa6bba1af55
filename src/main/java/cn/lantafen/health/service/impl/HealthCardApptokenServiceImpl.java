/*
 * Implements the app token service by passing each call straight to HealthCardApptokenMapper.
 * Token and expires-in are written together by insert or update, and are read back by separate
 * finders.
 */
package cn.lantafen.health.service.impl;

import cn.lantafen.health.mapper.HealthCardApptokenMapper;
import cn.lantafen.health.service.HealthCardApptokenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HealthCardApptokenServiceImpl implements HealthCardApptokenService {

	@Autowired
	private HealthCardApptokenMapper healthCardApptokenMapper;
	
	@Override
	public int insertHealthCardApptoken(String appToken, Long expiresIn) {
		return healthCardApptokenMapper.insertHealthCardApptoken(appToken, expiresIn);
	}

	@Override
	public String findHealthCardApptoken() {
		return healthCardApptokenMapper.findHealthCardApptoken();
	}

	@Override
	public Long findHealthCardExpiresIn() {
		Long l=healthCardApptokenMapper.findHealthCardExpiresIn();
		// The fetched value is printed to standard output, then returned unchanged.
		System.out.println(l);
		return l;
	}

	@Override
	public int updateHealthCardApptoken(String appToken, Long expiresIn) {
		return healthCardApptokenMapper.updateHealthCardApptoken(appToken, expiresIn);
	}

}
