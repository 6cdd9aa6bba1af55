/*
 * Service for YcMsg records. Each of its six methods delegates directly to YcMsgMapper and returns
 * the mapper's result unchanged, with no validation added here.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.order.YcMsg;
import cn.lantafen.health.mapper.order.YcMsgMapper;
import cn.lantafen.health.service.order.IYcMsgService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcMsgServiceImpl implements IYcMsgService {
	@Autowired
	private YcMsgMapper ycMsgMapper;

	@Override
	public int insertYcMsg(YcMsg ycMsg) {
		return ycMsgMapper.insertYcMsg(ycMsg);
	}

	@Override
	public int deleteYcMsg(Long id) {
		return ycMsgMapper.deleteYcMsg(id);
	}

	@Override
	public int updateYcMsg(YcMsg ycMsg) {
		return ycMsgMapper.updateYcMsg(ycMsg);
	}

	@Override
	public YcMsg selectYcMsgById(Long id) {
		return ycMsgMapper.selectYcMsgById(id);
	}

	@Override
	public YcMsg selectYcMsg(YcMsg ycMsg) {
		// Returns one YcMsg matched by the example object, whereas selectListYcMsg returns every
		// match as a list.
		return ycMsgMapper.selectYcMsg(ycMsg);
	}

	@Override
	public List<YcMsg> selectListYcMsg(YcMsg ycMsg) {
		return ycMsgMapper.selectListYcMsg(ycMsg);
	}

}
