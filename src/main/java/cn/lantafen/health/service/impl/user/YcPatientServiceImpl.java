/*
 * Combines local YcPatient records with calls to a HIS service chosen by the hdzxyHisCallService
 * qualifier. addPatient registers the patient in HIS first and inserts locally only on success,
 * saving the returned member id as cardid. Deletes are soft: they write delFlag 2 by update.
 * updateHISPatient and checkPatient only call HIS, and the lock methods pass through to the
 * mapper.
 */
package cn.lantafen.health.service.impl.user;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.mapper.user.YcPatientMapper;
import cn.lantafen.health.service.user.IYcPatientService;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @ClassName YcPatientServiceImpl
 * @Description 前端就诊人（家庭医生）
 */
@Service
public class YcPatientServiceImpl implements IYcPatientService {
	private Logger logger = LoggerFactory.getLogger(YcPatientServiceImpl.class);
	private IHisCallService hisCallService;
	@Autowired
	private YcPatientMapper ycPatientMapper;

	@Autowired
	public YcPatientServiceImpl(@Qualifier("hdzxyHisCallService") IHisCallService hisCallService) {
		this.hisCallService = hisCallService;
	}

	@Override
	public int insertYcPatient(YcPatient ycPatient) {
		return ycPatientMapper.insertYcPatient(ycPatient);
	}

	@Override
	public int deleteYcPatient(Long patientid) {
		// Only the id and delFlag 2 are set, so the row is flagged by an update rather than
		// removed.
		YcPatient patient = new YcPatient();
		patient.setPatientid(patientid);
		patient.setDelFlag(2);
		return ycPatientMapper.updateYcPatient(patient);
	}

	@Override
	public int updateYcPatient(YcPatient patient) {
		return ycPatientMapper.updateYcPatient(patient);
	}

	@Override
	public int updateHISPatient(JSONObject params) {
		// 调用HIS更新
		logger.info("==YcPatientServiceImpl.addPatient  开始修改患者信息{}==", params.toJSONString());
		// Only HIS is updated here, not the local YcPatient row. The result is 1 on HIS success
		// and 0 otherwise.
		HisResult result = hisCallService.updatePatient(params);
		// 返回结果
		if (result.isSucess()) {
			logger.info("====YcPatientServiceImpl.addPatient调用HIS服务，有患者记录修改{} ===", params.toJSONString());
			return 1;
		}
		return 0;
	}

	@Override
	public YcPatient selectYcPatientById(Long patientid) {
		return ycPatientMapper.selectYcPatientById(patientid);
	}

	@Override
	public YcPatient selectYcPatient(YcPatient ycPatient) {
		return ycPatientMapper.selectYcPatient(ycPatient);
	}

	@Override
	public List<YcPatient> selectListYcPatient(YcPatient ycPatient) {
		return ycPatientMapper.selectListYcPatient(ycPatient);
	}
	
	@Override
	public int addPatient(YcPatient patient) {
		YcPatient pat = new YcPatient();
		pat.setCardno(patient.getCardno());
		pat.setDelFlag(1);
		pat = this.selectYcPatient(pat);
		// 调用HIS
		logger.info("====YcPatientServiceImpl.addMemberInfo调用HIS服务，{} {}建卡", patient.getCardno(),
				patient.getPatientName());
		// Registration in HIS comes before any local write, so a HIS failure leaves the local
		// table unchanged.
		HisResult result = hisCallService.registPatientInfo(patient);
		if (result.isSucess()) {
			String memberid = "";
			// The member id comes from listData when present, joined with commas; otherwise it
			// comes from the memberId key of retData. For example, list ids 101 and 102 build
			// ",101,102", and substring(1) drops the leading comma to give "101,102".
			if (result.getListData() != null) {
				List<Map<String, Object>> list = result.getListData();
				for (Map<String, Object> map : list) {
					memberid += "," + map.get("id");
				}
				memberid = memberid.substring(1);
			} else if (result.getRetData() != null) {
				memberid = result.getRetData().get("memberId") + "";
			}
			patient.setCardid(memberid);
			patient.setDelFlag(1);
			logger.info("====YcPatientServiceImpl.addPatient调用HIS服务，{}  {}建卡成功", patient.getCardno(),
					patient.getPatientName());
			// Returns the local insert's int, and the saved record carries delFlag 1.
			return this.insertYcPatient(patient);
		} else {
			// On failure, the HIS return message is stored in the channel field of the caller's
			// patient object, so the caller can read it after a 0 result.
			patient.setChannel(result.getReturnMsg());
			logger.info("====YcPatientServiceImpl.addPatient调用HIS服务，{}  {}建卡失败", patient.getCardno(),
					patient.getPatientName());
			return 0;
		}
	}

	@Override
	public Object checkPatient(String cardidno) {
		HisResult result = hisCallService.getPatientInfo(cardidno);
		if (result.isSucess()) {
			return result.getRetData();
		} else {
			return null;
		}
	}

	@Override
	public int removeYcPatientByMap(Map<String, String> params) {
		YcPatient patient = this.selectYcPatientByMap(params);
		if (patient == null) {
			logger.info("====YcPatientServiceImpl.removeYcPatientByMap 未查询到患者信息{}", params);
			return 0;
		}
		patient.setDelFlag(2);
		this.updateYcPatient(patient);
		// Returns 1 once the record was found, whatever count the update reports.
		return 1;
	}

	@Override
	public YcPatient selectYcPatientByMap(Map<String, String> params) {
		return ycPatientMapper.selectYcPatientByMap(params);
	}

	@Override
	public int registerLock(String idNumber) {
		// A result of 1 means this call took the lock for idNumber, and 0 means a row already
		// existed. registerUnlock deletes that row so the number can be locked again.
		return ycPatientMapper.registerLock(idNumber);
	}

	@Override
	public int registerUnlock(String idNumber) {
		return ycPatientMapper.registerUnlock(idNumber);
	}


}
