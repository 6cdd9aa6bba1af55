/*
 * Service for YcAuthority records that forwards each call to YcAuthorityMapper and returns its
 * result unchanged. It adds no checks, so null ids or sparse examples reach the mapper as given.
 */
package cn.lantafen.health.service.impl.user;

import cn.lantafen.health.bean.user.YcAuthority;
import cn.lantafen.health.mapper.user.YcAuthorityMapper;
import cn.lantafen.health.service.user.IYcAuthorityService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcAuthorityServiceImpl implements IYcAuthorityService {
	@Autowired
	private YcAuthorityMapper ycAuthorityMapper;

	@Override
	public int insertYcAuthority(YcAuthority ycAuthority) {
		return ycAuthorityMapper.insertYcAuthority(ycAuthority);
	}

	@Override
	public int deleteYcAuthority(Long id) {
		return ycAuthorityMapper.deleteYcAuthority(id);
	}

	@Override
	public int updateYcAuthority(YcAuthority ycAuthority) {
		return ycAuthorityMapper.updateYcAuthority(ycAuthority);
	}

	@Override
	public YcAuthority selectYcAuthorityById(Long id) {
		return ycAuthorityMapper.selectYcAuthorityById(id);
	}

	@Override
	public YcAuthority selectYcAuthority(YcAuthority ycAuthority) {
		// A single YcAuthority comes back, so the example should pick out at most one record;
		// selectListYcAuthority returns every match.
		return ycAuthorityMapper.selectYcAuthority(ycAuthority);
	}
	
	@Override
	public List<YcAuthority> selectListYcAuthority(YcAuthority ycAuthority) {
		return ycAuthorityMapper.selectListYcAuthority(ycAuthority);
	}

}
