/*
 * Service for YcInhospPatient records that passes each call straight to YcInhospPatientMapper.
 * Reads go by id, by example object, or as a list, and writes return the mapper's int.
 */
package cn.lantafen.health.service.impl.user;

import cn.lantafen.health.bean.user.YcInhospPatient;
import cn.lantafen.health.mapper.user.YcInhospPatientMapper;
import cn.lantafen.health.service.user.IYcInhospPatientService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YcInhospPatientServiceImpl implements IYcInhospPatientService {
	@Autowired
	private YcInhospPatientMapper ycInhospPatientMapper;

	@Override
	public int insertYcInhospPatient(YcInhospPatient ycInhospPatient) {
		return ycInhospPatientMapper.insertYcInhospPatient(ycInhospPatient);
	}

	@Override
	public int deleteYcInhospPatient(Long id) {
		// Hands the id to the mapper's delete statement; unlike
		// YcPatientServiceImpl.deleteYcPatient, no delete flag is set here in the service.
		return ycInhospPatientMapper.deleteYcInhospPatient(id);
	}

	@Override
	public int updateYcInhospPatient(YcInhospPatient ycInhospPatient) {
		return ycInhospPatientMapper.updateYcInhospPatient(ycInhospPatient);
	}

	@Override
	public YcInhospPatient selectYcInhospPatientById(Long id) {
		return ycInhospPatientMapper.selectYcInhospPatientById(id);
	}

	@Override
	public YcInhospPatient selectYcInhospPatient(YcInhospPatient ycInhospPatient) {
		// Returns one record for the example; use selectListYcInhospPatient when several may
		// match.
		return ycInhospPatientMapper.selectYcInhospPatient(ycInhospPatient);
	}
	
	@Override
	public List<YcInhospPatient> selectListYcInhospPatient(YcInhospPatient ycInhospPatient) {
		return ycInhospPatientMapper.selectListYcInhospPatient(ycInhospPatient);
	}

}
