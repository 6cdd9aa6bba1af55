/*
 * Runs hospital registration orders across the local order tables, the HIS, Alipay, a bank service
 * and the medical-insurance service. A lock method writes a YcOrder and a linked YcOrderRegist.
 * Payment then comes from account balance, Alipay or insurance, and payPreRegOrder or addRegOrder
 * books the slot at the HIS. Insurance runs in stages: preRegOrderInsurance(YcOrderRegist, String)
 * uploads fees and places the insurance order, preRegOrderInsurancePay pays the own share,
 * preRegOrderInsurance(YcOrder) queries settlement and books the HIS, and preRegOrderInsuranceInfo
 * polls for the result. Progress is kept in orderStatus, payStatus, hisStatus and insureStatus,
 * which refunds raise by 20, 30 or 3 so a partial reversal stays visible.
 */
package cn.lantafen.health.framework.service;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;
import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.insurance.MkAppletRequest;
import cn.lantafen.health.bean.insurance.MkInsurancePay;
import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderRefundpay;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.bean.user.LoginUser;
import cn.lantafen.health.common.exception.base.BaseException;
import cn.lantafen.health.common.utils.BaseResultJSON;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.common.utils.spring.SecurityUtils;
import cn.lantafen.health.framework.UserLoginService;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.framework.service.bank.BankService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.insurance.HealthInsuranceService;
import cn.lantafen.health.service.insurance.IMkAppletRequestService;
import cn.lantafen.health.service.insurance.IMkInsurancePayService;
import cn.lantafen.health.service.order.IYcOrderRefundpayService;
import cn.lantafen.health.service.order.IYcOrderRegistService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 集成HIS挂号服务
 */
@Service
public class RegistHealthService {

	/**
	 * Assigned only in the constructor, from the bean qualified as hdzxyHisCallService; every
	 * department, doctor, schedule, lock, booking, lookup and refund call to the HIS in this class
	 * goes through this one instance.
	 */
	private IHisCallService hisCallService;

	@Autowired
	private IYcOrderRegistService ycOrderRegistService;

	@Autowired
	private IYcOrderService ycOrderService;

	@Autowired
	private IYcPatientService ycPatientService;
	
	@Autowired
	private AlipayAppletService alipayAppletService;

	@Autowired
	private IYcOrderSerialpayService orderSerialpayService;

	@Autowired
	private IYcOrderRefundpayService orderRefundpayService;
	
	@Autowired
	private HealthInsuranceService healthInsuranceService;
	
	@Autowired
	private IMkInsurancePayService insurancePayService;

	@Autowired
	private IMkAppletRequestService appletRequestService;
	
	@Autowired
	private ThreadOrderService threadService;
	
	@Autowired
	private BankService bankService;

	@Autowired
	private UserLoginService userLoginService;
	
	/**
	 * Instance logger shared by all methods; most insurance steps log the method name with the
	 * order id so one order's path can be followed across separate calls.
	 */
	private Logger logger = LoggerFactory.getLogger(RegistHealthService.class);
	
	/**
	 * Constructor injection picks the HIS implementation by qualifier, so a different
	 * implementation is chosen by changing only that name; every other collaborator is
	 * field-injected.
	 */
	@Autowired
	public RegistHealthService (@Qualifier("hdzxyHisCallService") IHisCallService hisCallService) {
		this.hisCallService = hisCallService;
	}

	/**
	 * getDeptList through getDoctorRegTimeList pass the caller's parameter map unchanged to the
	 * matching HIS query and return its list as is; nothing is filtered, cached or written
	 * locally.
	 */
	public List<Map<String, Object>> getDeptList(Map<String, Object> params) {
		return hisCallService.getDeptList(params);
	}

	public List<Map<String, Object>> getDoctorList(Map<String, Object> params) {
		return hisCallService.getDoctorList(params);
	}

	public List<Map<String, Object>> getDoctorRegScheduleByDept(Map<String, Object> params) {
		return hisCallService.getDoctorRegScheduleListByDept(params);
	}

	public List<Map<String, Object>> getDoctorRegScheduleByDr(Map<String, Object> params) {
		return hisCallService.getDoctorRegScheduleListByDr(params);
	}

	public List<Map<String, Object>> getDoctorRegTimeList(Map<String, Object> params) {
		return hisCallService.getDoctorRegTimeList(params);
	}

	/**
	 * 锁定预约挂号订单
	 * @param orderRegist
	 * @return
	 */
	public Map<String, Object> lockPreRegOrder(YcOrderRegist orderRegist) {

		// Carries success=true and the filled-in registration; the two checks below throw
		// BaseException rather than returning success=false.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// The patient must exist before anything is written; an unknown id stops the method before
		// any order row is created.
		YcPatient patient = ycPatientService.selectYcPatientById(orderRegist.getPatientid());

		if(patient == null) {
			throw new BaseException("就诊人不存在 " + orderRegist.getPatientid());
		}

		LoginUser loginUser = SecurityUtils.getLoginUser();

		logger.info("login username: " + loginUser.getUsername());
		logger.info("alipay userid: " + patient.getOpenid());

		// The logged-in user's username must equal the patient's openid, so one user cannot book
		// for a patient bound to another account; SecurityUtils must hold a login user, as the log
		// lines above already read it.
		if(!loginUser.getUsername().equals(patient.getOpenid())) {
			throw new BaseException("请使用自己的就诊人 " + orderRegist.getPatientid());
		}
		
		orderRegist.setPatient(patient);
		
		// The parent order starts at orderStatus 1, payStatus 1, hisStatus 1 and insureStatus 0;
		// confirmPreRegOrder, confirmPreRegOrderPay and the insurance flow test these starting
		// values later.
		YcOrder order = new YcOrder();
		
		order.setUserid(loginUser.getUser().getUserid());
		// Order numbers differ by lock type: this one calls DateUtils, whereas lockCurRegOrder and
		// createNuclOrder draw a snowflake id.
		order.setOrderno(DateUtils.getDateTimes());
		order.setOrdertype("PREREGIST");
		order.setOrderStatus(1);
		order.setPayStatus(1);
		order.setHisStatus(1);
		order.setInsureStatus(0);
		order.setPatientid(orderRegist.getPatientid());
		order.setOpenid(orderRegist.getOpenid());
		
		// The registration copies type and number from the order so both rows can be matched; its
		// own status is the string form of the same starting value 1.
		orderRegist.setOrdertype(order.getOrdertype());
		orderRegist.setOrderno(order.getOrderno());
		orderRegist.setOrderstatus("1");
		// Amounts are whole hundredths taken from the request; later HIS calls divide by 100, so
		// 1500 is sent as 15.0.
		order.setTotalmoney(orderRegist.getTotalmoney());
		
		// One timestamp is shared by the order and the registration so their creation times match
		// exactly.
		Date now = DateUtils.getNowDate();
		
		order.setCreatetime(now);
		
		// The order is inserted first because the registration needs its id, which is read back
		// from the same object after the insert.
		ycOrderService.insertYcOrder(order);

		orderRegist.setOrderid(order.getOrderid());
		orderRegist.setCreatetime(now);
				
		// No HIS call happens here; the pre-registration is only held locally until
		// confirmPreRegOrder, confirmPreRegOrderPay or the insurance settlement books it.
		ycOrderRegistService.insertYcOrderRegist(orderRegist);

		resultMap.put("success", true);
		resultMap.put("result", orderRegist);
		
		return resultMap;
		
	}

	/**
	 * 取消预约挂号订单
	 * @param orderRegist
	 * @return
	 */
	public JSONObject cancelLockPreRegOrder(YcOrderRegist orderRegist) {

		// The stored order, not the caller's copy, decides whether cancelling is allowed, and it
		// is attached to the registration because the HIS cancel receives the registration.
		YcOrder order = ycOrderService.selectYcOrderById(orderRegist.getOrderid());
		orderRegist.setYcOrder(order);
		// Only an order still at the starting status 1 can be cancelled; local rows change only
		// after the HIS accepts, so a HIS refusal leaves both rows as they were.
		if(order.getOrderStatus() == 1) {

			HisResult result = hisCallService.cancelPreRegOrder(orderRegist);
			if(result.isSucess()) {
				order.setOrderStatus(2);
				order.setReason(orderRegist.getRemark());
				ycOrderService.updateYcOrder(order);
				// Order and registration both move to 2, and the caller's remark becomes the
				// order's reason.
				orderRegist.setOrderstatus("2");
				orderRegist.setUpdatetime(new Date());
				ycOrderRegistService.updateYcOrderRegist(orderRegist);

				return BaseResultJSON.success(result.getReturnMsg());
			}else {
				return BaseResultJSON.error(result.getReturnMsg());
			}
		}
		else {
			return BaseResultJSON.error("订单状态不符合取消条件");
		}
	}

	/**
	 * 确认预约挂号订单
	 * @param orderRegist
	 * @return
	 */
	public JSONObject confirmPreRegOrder(YcOrderRegist orderRegist) {
		
		JSONObject result = new JSONObject();
		JSONObject hParams = new JSONObject();
		
		// The registration must arrive with its YcOrder attached; order and
		// orderRegist.getYcOrder() are the same object throughout, so a change through either
		// reference lands in the same update.
		YcOrder order = orderRegist.getYcOrder();
		
		Integer hisStatus = order.getHisStatus();
		// hisStatus 3 means the HIS booking already succeeded; returning code 1 early makes a
		// repeated confirm harmless instead of booking twice.
		if(hisStatus == 3) {
			result.put("code", 1);
			result.put("msg", "挂号预约已经成功 " + order.getOrderid());
			return result;
		}
		
		YcPatient patient = ycPatientService.selectYcPatientById(orderRegist.getPatientid());
		
		// The payment record is built before the branch; both branches insert it, but with
		// different trade numbers and statuses.
		YcOrderSerialpay orderSerialpay = new YcOrderSerialpay();

		// 先创建订单及流水
		orderSerialpay.setOrderid(order.getOrderid());
		orderSerialpay.setPatientid(order.getPatientid());
		orderSerialpay.setMoney(order.getTotalmoney());
		orderSerialpay.setPaystatus(1); //查询状态后再变更为3已付款
		orderSerialpay.setPaytime(DateUtils.getNowDate());
		orderSerialpay.setOpenid(order.getOpenid());
		orderSerialpay.setTotalmoney(order.getTotalmoney());
		orderSerialpay.setPaymoney(order.getTotalmoney());

		// The front end receives isAlipay to decide whether to start an Alipay payment from the
		// trade fields merged in below.
		result.put("isAlipay", order.isAlipay());
		// 如果用户使用支付宝付款
		if (order.isAlipay()) {

			// For Alipay the HIS booking is not made here: the trade is opened, the payment row
			// saved with paystatus 1, and threadService.checkAliPay follows up on the payment.
			String outTradeNo = YcOrderSerialpay.getOuttradeno("alipay", "regist");
			orderSerialpay.setOuttradeno(outTradeNo);
			// payStatus 2 is set on the shared order object, which threadService.checkAliPay
			// receives through orderRegist.
			order.setPayStatus(2);
			
			// The subject is the department name followed by the registration label; the stored
			// total is passed unconverted.
			JSONObject res = alipayAppletService.appletTradePay(orderRegist.getDeptname() + "挂号", outTradeNo, order.getTotalmoney(), order.getOpenid());

			orderSerialpay.setPaytype("ALIPAY");
			orderSerialpayService.insertYcOrderSerialpay(orderSerialpay);

			// Fields from the trade response are merged into the result next to isAlipay; nothing
			// else is returned for this branch.
			result.putAll(res);
			
			threadService.checkAliPay(orderRegist, orderSerialpay);

		// 如果用户使用充值金额支付
		}else {
			
			// Balance payments book the HIS at once and record the payment in the same call.
			String outTradeNo = YcOrderSerialpay.getOuttradeno("yue", "regist");
			orderSerialpay.setOuttradeno(outTradeNo);
			
			// 使用账户余额支付, 设置支付方式为充值账户
			// TODO 普通卡要区分支付账户
			orderSerialpay.setPaytype("ACCOUNT");
			
			// Empty strings fill HIS fields this flow does not supply; memberPay carries the whole
			// amount, the other payment parts are zero, and ybpay is N here but Y in the insurance
			// booking.
			hParams.put("reglevel_id", "");
			hParams.put("idcard", patient.getCardno());
			hParams.put("departId", orderRegist.getDeptno());
			hParams.put("doctorId", orderRegist.getDoctorno());
			hParams.put("clinicroom", "");
			hParams.put("userid", "");
			hParams.put("taskdate", orderRegist.getRegdate());
			hParams.put("memberId", orderRegist.getHisPatientid());
			hParams.put("amount", "");
			// Converts hundredths to units by float division: a total of 1500 gives "15.0" and
			// 1250 gives "12.5".
			hParams.put("memberPay", (order.getTotalmoney() / 100.0f) + "");
			hParams.put("accountPay", "0");
			hParams.put("insurancePay", "0");
			hParams.put("cashPay", "0");
			hParams.put("ybpay", "N");		
			// 预约挂号HIS落单
			HisResult hisResult = hisCallService.payPreRegOrder(hParams);
			
			if(hisResult.isSucess())
			{
				orderRegist.setOrderstatus("5");
				// The HIS registration id comes back under regid; concatenating with an empty
				// string turns a missing key into the text "null" instead of failing.
				String hisOrderid = hisResult.getRetData().get("regid") + "";
				orderRegist.setHisOrderid(hisOrderid);
				order.setHisOrderPayId(hisOrderid);
				order.setHisOrderId(hisOrderid);
				
				// Status 5 is the booked state; orderStatus 5, hisStatus 3 and registration status
				// "5" are written together by the two updates below.
				orderRegist.getYcOrder().setOrderStatus(5);
				
				order.setHisStatus(3);
				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				ycOrderService.updateYcOrder(order);
				// On success the generated trade number is replaced by the order number before the
				// insert, so the yue trade number is kept only on failed rows.
				orderSerialpay.setOuttradeno(order.getOrderno());
				
				orderSerialpay.setPaystatus(3);
				orderSerialpay.setPaytime(DateUtils.getNowDate());
				orderSerialpayService.insertYcOrderSerialpay(orderSerialpay);
				
				
				result.put("code", 1);
				result.put("regid", hisOrderid);
				return result;
			}else {
				// On HIS failure the registration goes to 2 while the order goes to -5 with
				// hisStatus 2; refundUnFitAccount accepts only orders at hisStatus 2, so this is
				// the state it expects.
				orderRegist.setOrderstatus("2");
				orderRegist.setUpdatetime(new Date());
				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				YcOrder ycOrder = orderRegist.getYcOrder();
				ycOrder.setOrderStatus(-5);
				// 有扣款，待人工退款
				order.setHisStatus(2);
				
				// The HIS message becomes the reason, and the payment row is still inserted with
				// paystatus 1 and the generated trade number, so refundUnFitAccount can find it by
				// order id.
				ycOrder.setReason(hisResult.getReturnMsg());
				ycOrderService.updateYcOrder(orderRegist.getYcOrder());
				// 创建支付流水
				orderSerialpayService.insertYcOrderSerialpay(orderSerialpay);
				
				
				result.put("code", -1);
				result.put("msg", hisResult.getReturnMsg());
				return result;
			}
		}
		// Reached only from the Alipay branch; the balance branch returns inside its own if/else.
		return result;
	}
	
	/**
	 * 确认预约挂号订单_医保
	 * @param orderRegist
	 * @return
	 */
	public JSONObject preRegOrderInsurance(YcOrderRegist orderRegist, String acctUsedFlag) {

		logger.info("==preRegOrderInsurance orderid {}", orderRegist.getOrderid());

		JSONObject result = new JSONObject();
		
		// The registration must carry its YcOrder with a non-null insureStatus, which is unboxed
		// by the bit test below.
		YcOrder order = orderRegist.getYcOrder();
		
		// 订单his_status已经处理挂号支付     1
		// 订单医保已经处理预结算未支付         2
		// 订单医保已经成功，挂号订单未支付     3
		Integer insureStatus = order.getInsureStatus();
		logger.info("==preRegOrderInsurance orderid {},insureStatus {}", orderRegist.getOrderid(), insureStatus);

		// 如果已经预结算完成，返回预结算结果页面
		if((insureStatus & 0x0000000A) == 0x00000002) {

			// The stored insurance pay row supplies the amounts; hospPartAmt and othFeeAmt are
			// fixed at 0.0 and selfAcctPay repeats psnAcctPay.
			MkInsurancePay insPay = new MkInsurancePay();
			insPay.setOrderid(order.getOrderid());
			insPay = insurancePayService.selectMkInsurancePayInfo(insPay);

			result.put("isAuth", 1);
			result.put("orderid", order.getOrderid());
			result.put("psnAcctPay", insPay.getPsnacctpay());
			result.put("hospPartAmt", 0.0);
			result.put("othFeeAmt", 0.0);
			result.put("selfAcctPay", insPay.getPsnacctpay());
			result.put("feeSumamt", insPay.getFeesumamt());
			result.put("fundPay", insPay.getFundpay());
			result.put("ownPayAmt", insPay.getOwnpayamt());

			return result;
		}
		
		// Set in memory before the guard and saved only by the finally blocks further down, so any
		// exit before the first try block writes nothing.
		order.setInsureStatus(2);
		// Values above 2 that passed the bit test (4, 5, 8, or 33 after a refund) are rejected; 0,
		// 1 and negative values such as -1 or -2 from an earlier failed attempt run the flow
		// again.
		if(insureStatus > 2) {
			throw new BaseException(order.getOrderid() + " 已预结算完成");
		}

		// 只有处于创建状态的订单才走医保流程并关联到his医院 因为是预约挂号，所以设置在hospid上，如果是零工挂号设置在receiptId上
		order.setHospid(5L);
		// The insurance marker and the fixed hospid take effect only when one of the finally
		// blocks saves the order.
		order.setReceiptId("INS");
		
		YcPatient patient = ycPatientService.selectYcPatientById(orderRegist.getPatientid());
		
		result.put("orderid", orderRegist.getOrderid());

		YcOrderSerialpay orderSerialpay = new YcOrderSerialpay();

		// 先创建订单及流水
		orderSerialpay.setOrderid(order.getOrderid());
		orderSerialpay.setPatientid(order.getPatientid());
		orderSerialpay.setPaystatus(1); //查询状态后再变更为3已付款
		orderSerialpay.setPaytime(DateUtils.getNowDate());
		orderSerialpay.setOpenid(order.getOpenid());
		orderSerialpay.setTotalmoney(order.getTotalmoney());
		orderSerialpay.setPaymoney(order.getTotalmoney());

		// 判断产品是否授权
		LoginUser loginuser = SecurityUtils.getLoginUser();

		// Asks the medical-auth service whether the user has authorised, using "m" plus the
		// current milliseconds as request id; a reply not starting with AUTH is a URL the front
		// end must open, returned with isAuth 0 and nothing written.
		String authResult = alipayAppletService.medicalAuthInfoAuthQuery(loginuser.getUsername(), userLoginService.getAccessToken(loginuser.getUsername()), "m" + System.currentTimeMillis());
		
		if(!authResult.startsWith("AUTH")) {
			
			result.put("auth_url", authResult);
			result.put("isAuth", 0);
		
			return result;
		}
		
		// An authorised reply must have two comma-separated parts, or this line throws
		// ArrayIndexOutOfBoundsException: "AUTHabc,card9" yields "AUTHabc" as the pay auth number
		// for 6201 and 6202, and "card9" stored on the pay row as mdtrtcerttype.
		String medicalCardId = authResult.split(",")[1];
		authResult = authResult.split(",")[0];
		
		logger.info("==preRegOrderInsurance orderid {}, authResult", orderRegist.getOrderid(), authResult);

		result.put("isAuth", 1);
		
		// 如果授权则开始创建流水
		
		// 获取城市码 拿accesstoken
		JSONObject inAdmdvs = alipayAppletService.medicalCardAuthQuery(userLoginService.getAccessToken(loginuser.getUsername()));
		logger.info("insuplc_admdvsData:  " );

		// TODO 获取保险地参数 存疑
		String insuplc_admdvs = "130402";
		// Only retcode "1" is accepted; otherwise the reply is merged into result and its retmsg
		// thrown, so the hard-coded city code above is always replaced before use.
		if(!"1".equals(inAdmdvs.getString("retcode"))) {
			result.putAll(inAdmdvs);
			throw new BaseException(result.getString("retmsg"));
		}
		// The city code from the card query becomes mdtrtarea_admvs for the person lookup and
		// insuplcAdmdvs for the fee upload.
		insuplc_admdvs = inAdmdvs.getJSONObject("data").getString("ins_city_code");

		// A blank doctor name is replaced so drName is never blank in the upload.
		if(StringUtils.isBlank(orderRegist.getDoctorname())) {
			orderRegist.setDoctorname("普通医师");
		}
		logger.info("install_admdvs: " + insuplc_admdvs);

		JSONObject pParams = new JSONObject();
		pParams.put("mdtrt_cert_no", patient.getCardno());
		pParams.put("mdtrt_cert_type", "02");
		pParams.put("mdtrtarea_admvs", insuplc_admdvs);						// 接口返回
		pParams.put("userName", patient.getPatientName());
		pParams.put("idNo", patient.getCardno());

		pParams.put("dept_code", orderRegist.getDeptno());
		pParams.put("dept_name", orderRegist.getDeptname());

		logger.info("==preRegOrderInsurance orderid {}, 获取医保人员信息", orderRegist.getOrderid());
		// The person lookup returns psn_no, insutype, caty and mdtrt_id, all fed into the fee
		// upload; a failure stops the flow before any insurance record exists.
		HisResult hisResult = hisCallService.getPsnInfo(pParams);

		if(!hisResult.isSucess()) {
			throw new BaseException("获取医保人员信息失败 " + hisResult.getReturnMsg());
		}
		// TODO insutype 返回空时用什么值填充??
		String insutype = "310";
		// pParams is rebuilt from scratch so no lookup fields reach the upload; the insutype
		// default is always overwritten by the lookup, which gives the text "null" if the key is
		// absent.
		pParams = new JSONObject();
		insutype = hisResult.getRetData().get("insutype") + "";
		
		String caty = hisResult.getRetData().get("caty") + "";
		pParams.put("insutype", insutype);
		pParams.put("idNo", patient.getCardno());
		pParams.put("psnNo", hisResult.getRetData().get("psn_no"));
		pParams.put("userName", patient.getPatientName());
		pParams.put("payAuthNo", authResult);
		pParams.put("insuplcAdmdvs", insuplc_admdvs);
		pParams.put("deptCode", orderRegist.getDeptno());
		pParams.put("deptName", orderRegist.getDeptname());
		
		pParams.put("atddrNo", orderRegist.getDoctorno());
		pParams.put("drName", orderRegist.getDoctorname());
		pParams.put("iptOtpNo", orderRegist.getHisPatientid());
		// Double division here, so 1500 becomes "15.0".
		pParams.put("medfeeSumamt", (orderRegist.getTotalmoney() / 100.0) + "");
		// One millisecond timestamp serves as order, business and charge batch number, and the
		// same serialno is sent again in the 6202 request, tying both calls together.
		String serialno = System.currentTimeMillis() + "";
		pParams.put("medOrgOrd", serialno);
		pParams.put("orgBizSer", serialno);
		pParams.put("chrgBchno", serialno);
		pParams.put("mdtrtId", hisResult.getRetData().get("mdtrt_id"));
		pParams.put("acctUsedFlag", acctUsedFlag);
		pParams.put("caty", caty);

		// getRegistInfo turns these parameters into the upload payload; its diagnosis and fee
		// lists are copied into detailData, which reaches the caller only if payment placement
		// succeeds.
		JSONObject pubParams = healthInsuranceService.getRegistInfo(pParams);

		JSONObject detailData = new JSONObject();
		detailData.put("diseCodg", pubParams.getString("diseCodg"));
		detailData.put("diseName", pubParams.getString("diseName"));
		detailData.put("diseinfoList", pubParams.getJSONArray("diseinfoList"));
		detailData.put("feedetailList", pubParams.getJSONArray("feedetailList"));
		
		// 记录相关请求
		MkAppletRequest appletRequest = new MkAppletRequest(pubParams);
		// The request log is built from the upload payload and inserted in the finally block
		// whether the upload succeeds or fails.
		appletRequest.setMkRequestMethod("[6201] 费用明细上传");

		// The insurance pay row is seeded from pParams, then given the auth number, order id,
		// login user and the card id from the auth reply.
		MkInsurancePay insurancePay = new MkInsurancePay(pParams);

		insurancePay.setPayAuthNo(authResult);
		insurancePay.setOrderid(order.getOrderid());
		insurancePay.setMedtype("12");
		insurancePay.setUserid(loginuser.getUsername());
		insurancePay.setApprovedtime(DateUtils.getNowDate());
		
		insurancePay.setMdtrtcerttype(medicalCardId);
		insurancePay.setIdtype("01");
		// The same bank trade number goes on the payment row and the insurance row;
		// preRegOrderInsurancePay charges the own share under it and refunds build "R" plus it.
		String outTradeNo = YcOrderSerialpay.getOuttradeno("bank", "regist");
		orderSerialpay.setOuttradeno(outTradeNo);
		insurancePay.setOutTradeNo(outTradeNo);

		// 6201 fee upload: a non-zero code sets insureStatus and ordstas to -1 and throws, and
		// that throw is caught just below and rethrown with the [6201] prefix like any other
		// exception.
		try {
			// 先调用保险接口上传明细
			logger.info("==preRegOrderInsurance orderid {}, 【6201】费用信息上传", orderRegist.getOrderid());

			JSONObject resData = healthInsuranceService.uldFeeInfo(pubParams, appletRequest);

			logger.info("==preRegOrderInsurance orderid {}, 【6201】费用上传信息结束 {}", orderRegist.getOrderid(), resData);
			
			if(!"0".equals(resData.getString("code"))) {
				order.setInsureStatus(-1);
				insurancePay.setOrdstas("-1");

				appletRequest.setMkAppletResponseData(resData.getString("message"));

				result.put("code", -1);
				result.put("message", resData.getString("message"));

				throw new BaseException(resData.getString("message"));
			}
			// payOrdId, payToken and extData.mdtrtId from the reply are what the 6202 step sends;
			// payordid being set is what lets the next block run.
			JSONObject data = resData.getJSONObject("data");

			insurancePay.setPayordid(data.getString("payOrdId"));
			insurancePay.setPaytoken(data.getString("payToken"));
			insurancePay.setMdtrtid(data.getJSONObject("extData").getString("mdtrtId"));

		}catch(Exception e) {
			// Every failure, including the non-zero-code throw above, ends here; ordstas becomes
			// -1 while insureStatus keeps what was set, 2 or -1 for a non-zero code.
			String errMsg = "[6201] 费用明细上传 发生异常 | " + e.getMessage(); 
			appletRequest.setMkAppletResponseData(errMsg);
			insurancePay.setOrdstas("-1");
			logger.info("==preRegOrderInsurance orderid {}, 【6201】费用上传异常 {}", orderRegist.getOrderid(), e.getMessage());
			
			throw new BaseException(errMsg);
		}finally {
			// Runs on success and failure alike, so each attempt leaves an insurance pay row, a
			// request log and a saved order status.
			insurancePayService.insertMkInsurancePay(insurancePay);
			appletRequestService.insertMkAppletRequest(appletRequest);
			ycOrderService.updateYcOrder(order);
		}

		try {
			// 发起支付
			if(StringUtils.isNotBlank(insurancePay.getPayordid())) {
				// 6202 placement runs only when 6201 produced a payOrdId; without one the result
				// goes back with only orderid and isAuth.
				JSONObject payJSON = new JSONObject();
				
				payJSON.put("chrgBchno", serialno);
				payJSON.put("feeType", "01");
				payJSON.put("mdtrtId", insurancePay.getMdtrtid());
				payJSON.put("orgBizSer", serialno);
				// orgCodg comes from the shared applet configuration rather than from any reply.
				payJSON.put("orgCodg", AlipayAppletConfig.org_no);
				payJSON.put("payAuthNo", authResult);
				payJSON.put("payOrdId", insurancePay.getPayordid());
				payJSON.put("payToken", insurancePay.getPaytoken());
				
				logger.info("==preRegOrderInsurance orderid {},【6202】支付下单开始", orderRegist.getOrderid());
				// payOrder logs its own request and updates the stored insurance row; on an
				// exception it returns a JSON holding only error, which fails the code check below
				// like a non-zero code.
				JSONObject retPay = payOrder(payJSON);
				logger.info("==preRegOrderInsurance orderid {}, 【6202】支付下单 {}", orderRegist.getOrderid(), retPay);
				
				// Failure sets orderStatus and insureStatus to -2, which neither matches the bit
				// test nor exceeds 2, so a later call runs the flow again; the throw is rewrapped
				// with the [6202] prefix after the finally block saves the order.
				if(!"0".equals(retPay.getString("code"))) {
					result.put("code", -1);
					
					order.setOrderStatus(-2);
					order.setInsureStatus(-2);
					throw new BaseException(retPay.getString("message"));
				}else {
					JSONObject conData = retPay.getJSONObject("data");

					// ownPayAmt comes back in units and is stored in hundredths: 12.34 × 100 =
					// 1234, and intValue drops any remaining fraction, so 12.345 also gives 1234.
					BigDecimal b100 = new BigDecimal(100);
					orderSerialpay.setTotalmoney(conData.getBigDecimal("ownPayAmt").multiply(b100).intValue());
					orderSerialpay.setPaymoney(conData.getBigDecimal("ownPayAmt").multiply(b100).intValue());

					// The payment row is inserted only here, after placement succeeds, with
					// paystatus 1 and the bank trade number; preRegOrderInsurancePay finds it by
					// order id.
					orderSerialpayService.insertYcOrderSerialpay(orderSerialpay);

					detailData.put("deposit", conData.getFloat("deposit"));
					detailData.put("hospPartAmt", conData.getFloat("hospPartAmt"));

					result.putAll(detailData);

					// orderStatus 2 with insureStatus 2 is the pre-settled state that the bit test
					// at the top returns on a repeat call.
					order.setOrderStatus(2);
					order.setInsureStatus(2);

					result.putAll(conData);
				}
			}
		}catch(Exception e) {
			String errMsg = "[6202] 医保预结算 发生异常 | " + e.getMessage(); 
			throw new BaseException(errMsg);
		}finally {
			// Saves the order whichever way placement ended, including the -2 failure values.
			ycOrderService.updateYcOrder(order);
		}
		return result;
	}
	
	/**
	 * 医保付款
	 * @param order
	 * @return
	 */
	public JSONObject preRegOrderInsurancePay(YcOrder order) {

		logger.info("==preRegOrderInsurancePay orderid {}", order.getOrderid());
		// The insurance row written by preRegOrderInsurance is found by order id; its own-pay
		// amount decides whether a bank charge comes first.
		MkInsurancePay insurancePay = new MkInsurancePay();
		insurancePay.setOrderid(order.getOrderid());
		insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

		MkAppletRequest appletRequest = new MkAppletRequest();
		appletRequest.setMkRequestMethod("医保支付");

		// A positive own share is charged through the bank before the medical payment is created;
		// with zero own share the else branch skips the bank.
		if(insurancePay.getOwnpayamt() > 0) {

			YcOrderSerialpay serial = new YcOrderSerialpay();
			serial.setOrderid(order.getOrderid());
			// The payment row inserted after a successful 6202 must exist, since its trade number
			// and total are reused for the bank charge.
			YcOrderSerialpay orderSerialPay = orderSerialpayService.selectYcOrderSerialpay(serial);
			
			// serial is reused as an update carrier holding only order id, row id and transaction
			// id, so the update below targets that one row.
			serial.setSerialpayid(orderSerialPay.getSerialpayid());
			logger.info("==preRegOrderInsurancePay orderid {} 工行支付开始", order.getOrderid());
			// The bank is charged the stored total in hundredths under the pre-settlement trade
			// number; a returnCode other than "0" aborts before the medical payment.
			JSONObject bankResult = bankService.toPay(orderSerialPay.getOuttradeno(), "医保支付", orderSerialPay.getTotalmoney(), order.getOpenid());
			logger.info("==preRegOrderInsurancePay orderid {} 工行支付 {}", order.getOrderid(), bankResult);

			if(!"0".equals(bankResult.getString("returnCode"))) {
				throw new BaseException("银行接口失败 " + order.getOrderid());
			}
			// The bank's zfb_data_package is saved on the payment row and copied onto
			// orderSerialPay, which passes it to the medical payment as its transaction reference.
			serial.setTransactionid(bankResult.getString("zfb_data_package"));
			//工行返回文件号，中间这一步需要用支付宝去写入支付宝信息{1e=xxx}
			orderSerialPay.setTransactionid(bankResult.getString("zfb_data_package"));

			orderSerialpayService.updateYcOrderSerialpay(serial);
			
			logger.info("==preRegOrderInsurancePay orderid {}", order.getOrderid());

			// Creates the medical payment from the stored split (total, fund, personal account,
			// own pay) with the card id, medical order number, pay order id and auth number from
			// pre-settlement.
			JSONObject medicalResult = alipayAppletService.medicalPaymentCreateAndPay(orderSerialPay.getOuttradeno(),
															orderSerialPay.getTransactionid(),
															insurancePay.getFeesumamt(),
															insurancePay.getFundpay(),
															insurancePay.getPsnacctpay(),
															insurancePay.getOwnpayamt(),
															order.getOpenid(),
															insurancePay.getMdtrtcerttype(),
															DateUtils.getTime(),
															insurancePay.getMedorgord(),
															insurancePay.getPayordid(),
															insurancePay.getPayAuthNo());
			
			logger.info("==preRegOrderInsurancePay orderid {}, 支付宝下单 {}", order.getOrderid(), medicalResult);
			
			appletRequest.setMkAppletRequestData(medicalResult.getString("request"));
			
			
			// The registration is reloaded because threadService.checkBankPay receives it with the
			// payment row; the check starts before the medical result is examined, so it runs on
			// either outcome.
			YcOrderRegist orderRegist = new YcOrderRegist();
			orderRegist.setOrderid(order.getOrderid());
			orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
			
			//查询银行交易状态
			threadService.checkBankPay(orderRegist, orderSerialPay);
			// This branch reads result as the integer 1; success saves the response, updates the
			// insurance row unless ordstas is already "6", and strips data and request from what
			// goes back.
			if (medicalResult.getInteger("result") == 1) {

				appletRequest.setMkInsuranceResponseData(medicalResult.getString("data"));

				if(insurancePay != null && !"6".equals(insurancePay.getOrdstas())) {
					insurancePay.setTradeno(orderSerialPay.getTransactionid());
					insurancePay.setApprovedtime(DateUtils.getNowDate());
					insurancePayService.updateMkInsurancePayAsyc(insurancePay);
				}
					
				appletRequestService.insertMkAppletRequest(appletRequest);

				medicalResult.remove("data");
				medicalResult.remove("request");
				return medicalResult;
			}else {
				// The message is stored in the request record before it is thrown, so the record
				// is inserted despite the exception.
				appletRequest.setMkAppletResponseData(medicalResult.getString("msg"));

				appletRequestService.insertMkAppletRequest(appletRequest);

				throw new BaseException(medicalResult.getString("msg"));
			}
		}else{

			// With no own share there is no bank charge; the stored outTradeNo and tradeno are
			// sent with own pay 0.
			logger.info("==preRegOrderInsurancePay orderid {}", order.getOrderid());

			JSONObject medicalResult = alipayAppletService.medicalPaymentCreateAndPay(insurancePay.getOutTradeNo(),
																	insurancePay.getTradeno(),
																	insurancePay.getFeesumamt(),
																	insurancePay.getFundpay(),
																	insurancePay.getPsnacctpay(),
																	0f,
																	order.getOpenid(),
																	insurancePay.getMdtrtcerttype(),
																	DateUtils.getTime(),
																	insurancePay.getMedorgord(),
																	insurancePay.getPayordid(),
																	insurancePay.getPayAuthNo());

			logger.info("==preRegOrderInsurancePay orderid {}, 支付宝下单 {}", order.getOrderid(), medicalResult);

			// Here result is read as a boolean and failure does not throw: the message is logged
			// and the response returned with only data removed.
			if(medicalResult.getBoolean("result")) {

				appletRequest.setMkInsuranceResponseData(medicalResult.getString("data"));

				if(insurancePay != null && !"6".equals(insurancePay.getOrdstas())) {
					insurancePay.setTradeno(insurancePay.getTradeno());
					insurancePay.setApprovedtime(DateUtils.getNowDate());
					insurancePayService.updateMkInsurancePayAsyc(insurancePay);
				}
			}else {
				appletRequest.setMkAppletResponseData(medicalResult.getString("msg"));
			}
			appletRequestService.insertMkAppletRequest(appletRequest);
			medicalResult.remove("data");
			
			return medicalResult;
		}
	}

	/**
	 * 支付异步获取订单信息
	 * @param order
	 * @return
	 */
	public JSONObject preRegOrderInsuranceInfo ( YcOrder order) {
		
		logger.info("==========结算查询================================");

		logger.info(order.toString());
		// 3 is the value preRegOrderInsurance(YcOrder) writes when the settlement query reports
		// ordStas "6".
		Integer insureStatus = order.getInsureStatus();

		MkInsurancePay insurancePay = new MkInsurancePay();
		insurancePay.setOrderid(order.getOrderid());

		// Polls the database until insureStatus is 3; an order already at 3 returns without
		// sleeping.
		Integer times = 0;
		// 每2秒重新查询订单医保状态，最多等待30次
		while(insureStatus != 3) {

			// Each pass sleeps 2 s and counts one try; an interrupt skips the increment, so
			// interrupted passes do not use up the 30.
			try {
				Thread.sleep(2000);
				times ++;
			} catch (InterruptedException e1) {
			}

			// Reloads from the database, since the caller's copy never changes while another
			// request settles the order.
			order = ycOrderService.selectYcOrderById(order.getOrderid());
			insureStatus = order.getInsureStatus();
			// Checked after the reload, so the 30th pass, about 60 s in, throws even if the order
			// has just reached 3.
			if(times >= 30) {
				throw new BaseException("his订单失败");
			}
		}

		// The result reuses fundPay for acctMulaidPay and psnAcctPay for selfAcctPay.
		insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

		JSONObject data = new JSONObject();
		data.put("acctMulaidPay", insurancePay.getFundpay());
		data.put("feeSumamt", insurancePay.getFeesumamt());
		data.put("fundPay", insurancePay.getFundpay());
		data.put("medOrgOrd", insurancePay.getMedorgord());
		data.put("ordStas", insurancePay.getOrdstas());
		data.put("ownPayAmt", insurancePay.getOwnpayamt());
		data.put("payOrdId", insurancePay.getPayordid());
		data.put("psnAcctPay", insurancePay.getPsnacctpay());
		data.put("selfAcctPay", insurancePay.getPsnacctpay());

		return data;
	}

	/**
	 * 查询医保结算结果，结算完成后HIS落单
	 * @param order
	 */
	@Transactional
	public void preRegOrderInsurance ( YcOrder order) {
		
		logger.info("==========结算查询================================");

		logger.info(order.toString());

		// Settlement query (6301) for the order's insurance row; when this is called through the
		// Spring bean, @Transactional puts all the writes below in one transaction.
		MkInsurancePay insurancePay = new MkInsurancePay();
		insurancePay.setOrderid(order.getOrderid());
		
		insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

		MkAppletRequest appletRequest = new MkAppletRequest();
		
		appletRequest.setMkRequestMethod("6301 医保结算查询");

		// Query parameters come entirely from the stored insurance row, and the request log is
		// inserted before the result is checked.
		JSONObject params = new JSONObject();
		params.put("payOrdId", insurancePay.getPayordid());
		params.put("payToken", insurancePay.getPaytoken());
		params.put("idNo", insurancePay.getIdno());
		params.put("userName", insurancePay.getUsername());
		params.put("idType", insurancePay.getIdtype());
		appletRequest.setMkAppletRequestData(params.toJSONString());

		JSONObject result = healthInsuranceService.queryOrderInfo(params, appletRequest);

		appletRequestService.insertMkAppletRequest(appletRequest);
		
		// A non-zero code leaves order, registration and insurance row untouched, so a later query
		// can try again.
		if(!"0".equals(result.getString("code"))) {
			return;
		}
		JSONObject insuranceData = result.getJSONObject("data");
		insurancePay.setOrdstas(insuranceData.getString("ordStas"));
		YcOrderRegist orderRegist = new YcOrderRegist();
		orderRegist.setOrderid(order.getOrderid());
		orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
		
		// Only ordStas "6" leads to the HIS booking; any other status sets insureStatus -5 on the
		// passed order and saves it.
		if("6".equals(insuranceData.getString("ordStas"))) {

			// insureStatus 3 is copied into the fresh order written on either HIS outcome;
			// orderStatus 4 stays on the passed object, because the writes use a new YcOrder.
			order.setOrderStatus(4);
			order.setInsureStatus(3);
			// setlinfo, lower-case here, carries the settlement figures; its medinsSetlId is saved
			// on the insurance row by the update at the end.
			JSONObject setlInfo = insuranceData.getJSONObject("extData").getJSONObject("setlinfo");
			// TODO 是否处理?
			// 还是作为单独的流水处理???? 不处理  收到后返回208 然后医保自己退款
			// TODO 收钱记得记录流水
			String medinsSetlId = setlInfo.getString("medinsSetlId");
			insurancePay.setMedinsSetlId(medinsSetlId);
			
			// Insurance booking at the HIS: amounts come from the stored split, memberPay is 0 and
			// ybpay is Y, unlike the balance booking in confirmPreRegOrder.
			JSONObject hParams = new JSONObject();
			hParams.put("reglevel_id", "");
			hParams.put("idcard", insurancePay.getIdno());
			hParams.put("departId", orderRegist.getDeptno());
			hParams.put("doctorId", orderRegist.getDoctorno());
			hParams.put("clinicroom", "");
			hParams.put("userid", "");
			hParams.put("mdtrtId", setlInfo.getString("mdtrtId"));
			
			hParams.put("taskdate", orderRegist.getRegdate());
			hParams.put("memberId", orderRegist.getHisPatientid());
			// These are the stored float amounts in units from 6202, concatenated as text, not
			// converted from hundredths.
			hParams.put("amount", insurancePay.getFeesumamt() + "");
			hParams.put("memberPay", "0");
			hParams.put("accountPay", insurancePay.getPsnacctpay() + "");
			hParams.put("insurancePay", insurancePay.getFundpay() + "");
			hParams.put("cashPay", insurancePay.getOwnpayamt() + "");
			hParams.put("ybpay", "Y");

			// 调用医保落单
			hParams.put("psnNo", setlInfo.getString("psnNo"));
			// The remaining settlement fields are copied one for one from setlinfo under the same
			// camelCase names; a missing key becomes a null value.
			hParams.put("setlId", setlInfo.getString("setlId"));
			hParams.put("psnName", setlInfo.getString("psnName"));
			hParams.put("psnCertType", setlInfo.getString("psnCertType"));
			hParams.put("certno", setlInfo.getString("certno"));
			hParams.put("gend", setlInfo.getString("gend"));
			hParams.put("naty", "");
			hParams.put("brdy", setlInfo.getString("brdy"));
			hParams.put("age", setlInfo.getString("age"));
			hParams.put("insutype", setlInfo.getString("insutype"));
			hParams.put("psnType", setlInfo.getString("psnType"));
			hParams.put("cvlservFlag", setlInfo.getString("cvlservFlag"));
			hParams.put("setlTime", setlInfo.getString("setlTime"));
			hParams.put("mdtrtCertType", setlInfo.getString("mdtrtCertType"));
			hParams.put("medType", setlInfo.getString("medType"));
			hParams.put("medfeeSumamt", setlInfo.getString("medfeeSumamt"));
			hParams.put("fulamtOwnpayAmt", setlInfo.getString("fulamtOwnpayAmt"));
			hParams.put("overlmtSelfpay",  setlInfo.getString("overlmtSelfpay"));
			hParams.put("preselfpayAmt", setlInfo.getString("preselfpayAmt"));
			hParams.put("inscpScpAmt", setlInfo.getString("inscpScpAmt"));
			hParams.put("actPayDedc", setlInfo.getString("actPayDedc"));
			hParams.put("hifpPay", setlInfo.getString("hifpPay"));
			hParams.put("poolPropSelfpay", setlInfo.getString("poolPropSelfpay"));
			hParams.put("cvlservPay", setlInfo.getString("cvlservPay"));
			hParams.put("hifesPay", setlInfo.getString("hifesPay"));
			hParams.put("hifmiPay", setlInfo.getString("hifmiPay"));
			hParams.put("hifobPay", setlInfo.getString("hifobPay"));

			hParams.put("mafPay", setlInfo.getString("mafPay"));
			hParams.put("othPay", setlInfo.getString("othPay"));
			hParams.put("fundPaySumamt", setlInfo.getString("fundPaySumamt"));
			hParams.put("psnPartAmt", setlInfo.getString("psnPartAmt"));
			hParams.put("acctPay", setlInfo.getString("acctPay"));
			hParams.put("psnCashPay", setlInfo.getString("psnCashPay"));
			hParams.put("hospPartAmt", setlInfo.getString("hospPartAmt"));
			hParams.put("balc", setlInfo.getString("balc"));
			hParams.put("acctMulaidPay", setlInfo.getString("acctMulaidPay"));
			hParams.put("medinsSetlId", setlInfo.getString("medinsSetlId"));
			hParams.put("clrOptins", setlInfo.getString("clrOptins"));
			hParams.put("clrWay", setlInfo.getString("clrWay"));
			hParams.put("clrType", setlInfo.getString("clrType"));
			// The insured-place code is read from extData of the query reply, not from setlinfo.
			hParams.put("insuplcAdmdvs", insuranceData.getJSONObject("extData").getString("insuplcAdmdvs"));

			HisResult hisResult = hisCallService.payPreRegOrder(hParams);
			
			// 预约挂号HIS落单
			if(hisResult.isSucess())
			{
				orderRegist.setOrderstatus("5");
				String hisOrderid = hisResult.getRetData().get("regid") + "";
				orderRegist.setHisOrderid(hisOrderid);
				
				// A new YcOrder holding only the id and the changed fields is written instead of
				// the passed order, so other fields of the passed copy are not sent.
				YcOrder ycOrder = new YcOrder();
				ycOrder.setOrderid(order.getOrderid());

				ycOrder.setHisOrderPayId(hisOrderid);
				ycOrder.setHisOrderId(hisOrderid);
				
				ycOrder.setOrderStatus(5);
				ycOrder.setInsureStatus(order.getInsureStatus());
				ycOrder.setHisStatus(3);

				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				ycOrderService.updateYcOrder(ycOrder);
				
			}else {
				
				// On HIS failure the insurance is already settled, so the order goes to -5 with
				// hisStatus 2 and insureStatus 3, the state refundUnFitAccount handles.
				orderRegist.setOrderstatus("2");
				orderRegist.setUpdatetime(DateUtils.getNowDate());
				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				
				YcOrder ycOrder = new YcOrder();
				ycOrder.setOrderid(order.getOrderid());
				ycOrder.setOrderStatus(-5);
				ycOrder.setInsureStatus(order.getInsureStatus());

				// 有扣款，待人工退款
				ycOrder.setHisStatus(2);
				
				ycOrder.setReason(hisResult.getReturnMsg());
				ycOrderService.updateYcOrder(ycOrder);
			}
			// The insurance row gets the new ordstas and settlement id whichever way the HIS
			// booking went.
			insurancePayService.updateMkInsurancePay(insurancePay);
		}else {
			order.setInsureStatus(-5);
			ycOrderService.updateYcOrder(order);
		}
	}
	
	public void confirmPreRegOrderPay(YcOrderRegist orderRegist) {
		
		// The registration must carry its YcOrder; the patient is loaded before the status check,
		// so the lookup runs even when the method returns early.
		YcOrder order = orderRegist.getYcOrder();
		
		YcPatient patient = ycPatientService.selectYcPatientById(orderRegist.getPatientid());
		
		// 订单his_status未处理挂号，才可处理挂号
		Integer hisStatus = order.getHisStatus();
		// Only an order whose booking was not yet attempted (hisStatus 1) is booked; 2 or 3 return
		// silently, so a repeated call cannot book twice.
		if(hisStatus != 1) {
			return;
		}

		JSONObject hParams = new JSONObject();
		
		hParams.put("reglevel_id", "");
		hParams.put("idcard", patient.getCardno());
		hParams.put("departId", orderRegist.getDeptno());
		hParams.put("doctorId", orderRegist.getDoctorno());
		hParams.put("clinicroom", "");
		hParams.put("userid", "");

		hParams.put("taskdate", orderRegist.getRegdate());
		hParams.put("memberId", orderRegist.getHisPatientid());
		hParams.put("amount", "");
		hParams.put("memberPay", "0");
		hParams.put("accountPay", "0");
		hParams.put("insurancePay", "0");
		// The whole total goes as cashPay with memberPay 0, in units by double division: 1500
		// becomes "15.0".
		hParams.put("cashPay", (order.getTotalmoney() / 100.0) + "");
		hParams.put("ybpay", "N");
		// 预约挂号HIS落单
		HisResult hisResult = hisCallService.payPreRegOrder(hParams);
		
		if(hisResult.isSucess())
		{
			orderRegist.setOrderstatus("5");
			String hisOrderid = hisResult.getRetData().get("regid") + "";
			orderRegist.setHisOrderid(hisOrderid);
			
			// A fresh order carrying only the id and changed fields is written, whereas
			// confirmPreRegOrder writes the shared object.
			YcOrder ycOrder = new YcOrder();
			ycOrder.setOrderid(order.getOrderid());
			
			ycOrder.setHisOrderPayId(hisOrderid);

			ycOrder.setOrderStatus(5);
			ycOrder.setHisStatus(3);

			ycOrderRegistService.updateYcOrderRegist(orderRegist);
			ycOrderService.updateYcOrder(ycOrder);
			
		}else {
			
			orderRegist.setOrderstatus("2");
			orderRegist.setUpdatetime(DateUtils.getNowDate());
			ycOrderRegistService.updateYcOrderRegist(orderRegist);
			
			YcOrder ycOrder = new YcOrder();
			ycOrder.setOrderid(order.getOrderid());
			// A HIS failure here gives orderStatus 2 with hisStatus 2, whereas confirmPreRegOrder
			// uses -5 for the same failure.
			ycOrder.setOrderStatus(2);
			ycOrder.setHisStatus(2);
			ycOrder.setReason(hisResult.getReturnMsg());
			ycOrderService.updateYcOrder(ycOrder);
		}
	}

	public BaseResultJSON refundPreReg(YcOrderRegist orderRegist) {
		
		// The order is reloaded from the database rather than taken from the caller; the HIS is
		// refunded first, then insurance or money, and each step raises a status.
		YcOrder order = ycOrderService.selectYcOrderById(orderRegist.getOrderid());
		
		logger.info("====订单支付状态：" + order.getPayStatus() + "  ===订单his状态：" + order.getHisStatus());

		YcOrderSerialpay serialpay = new YcOrderSerialpay();
		
		serialpay.setOrderid(order.getOrderid());
		// The payment row found by order id supplies the trade number, amount and row id for every
		// refund record below.
		YcOrderSerialpay orderSerialpay = orderSerialpayService.selectYcOrderSerialpay(serialpay);
		
		Date now = DateUtils.getNowDate();

		// Shortcut for a plain Alipay order at hisStatus 2 and payStatus 3: only Alipay is
		// refunded and the HIS is not contacted.
		if(order.isAlipay() && !order.isInsure()) {
			// 未退款his的先退款his
			// 已退款his未退款支付宝，退款支付宝
			if(order.getHisStatus() == 2 && order.getPayStatus() == 3) {
				
				// Refund numbers are "R" plus the original trade number, so trade A100 gets refund
				// RA100.
				String alipayRefundNo = "R" + orderSerialpay.getOuttradeno();
				
				logger.info("=============支付宝退费===================");
				// 调用支付宝接口退款
				boolean flag = alipayAppletService.appletTradeRefund(orderSerialpay.getOuttradeno(), orderSerialpay.getMoney(), 
						alipayRefundNo, "退号退费");
				
				if(!flag) {
					// 退款失败，返回错误信息
					return BaseResultJSON.error("支付宝退费失败");
				}
				YcOrderRefundpay alipayRefundpay = new YcOrderRefundpay();
				
				alipayRefundpay.setPaytype("ALIPAY");
				alipayRefundpay.setOrderid(orderSerialpay.getOrderid());
				alipayRefundpay.setRefundstatus(1);
				alipayRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
				alipayRefundpay.setOutrefundno(alipayRefundNo);
				alipayRefundpay.setMoney(orderSerialpay.getPaymoney());
				alipayRefundpay.setRefundtime(now);
				alipayRefundpay.setCreatetime(now);
				
				// payStatus 3 + 30 = 33 records the Alipay refund; the refund row is saved with
				// refundstatus 1.
				order.setPayStatus(30 + order.getPayStatus());
				
				orderRefundpayService.insertYcOrderRefundpay(alipayRefundpay);
				ycOrderService.updateYcOrder(order);
				return BaseResultJSON.success();
			}
		}

		LoginUser loginUser = SecurityUtils.getLoginUser();

		JSONObject result = new JSONObject();
		String authResult = "";
		String payAuthNo = "";

		// 查询His订单信息,如果已建档则提示无法退费
		JSONObject hisParams = new JSONObject();
		// The HIS registration is looked up by HIS patient id and registration id; an empty list
		// ends the refund with nothing changed.
		hisParams.put("memberid", orderRegist.getHisPatientid());
		hisParams.put("regid", orderRegist.getHisOrderid());
		
		List<Map<String, Object>> listRegist = hisCallService.getRegOrderInfo(hisParams);

		if(listRegist.size() == 0) {
			
			return BaseResultJSON.error("未找到挂号记录");
		}
		
		Map<String, Object> hisRegist = listRegist.get(0);
		// Only state REG with isarchives other than "00" allows a refund; any other combination
		// returns an error quoting both values.
		if("REG".equals(hisRegist.get("state")) && !"00".equals(hisRegist.get("isarchives"))){

			// Settled insurance (insureStatus 3) needs fresh medical authorisation; without it the
			// call returns success carrying the auth URL and isAuth 0, and nothing is refunded
			// yet.
			if(order.isInsure() && order.getInsureStatus() == 3) {

				authResult = alipayAppletService.medicalAuthInfoAuthQuery(loginUser.getUsername(), userLoginService.getAccessToken(loginUser.getUsername()), System.currentTimeMillis() + "");

				if(!authResult.startsWith("AUTH")) {
					
					result.put("auth_url", authResult);
					result.put("isAuth", 0);
				
					return BaseResultJSON.success(result);
				}
				// Only the first comma-separated part of the auth reply is needed here, as the pay
				// auth number for 6203; for an insured order not at insureStatus 3 it stays empty.
				payAuthNo = authResult.split(",")[0];

			}

			result.put("isAuth", 1);

			// TODO 退费 code存疑
			hisParams.put("regid", orderRegist.getHisOrderid());
			// The same map that held the lookup keys is extended with refund fields and, for
			// insured orders, the settlement fields after 6203.
			hisParams.put("cardId", orderRegist.getHisPatientid());
			hisParams.put("alipay", order.isAlipay() ? "Y" : "N");
			hisParams.put("ybpay", order.isInsure() ? "Y" : "N");

			boolean hasMoney = false;

			logger.info("==============是否医保 " + order.getOrderid() + "|" + order.isInsure());
			
			MkInsurancePay insurancePay = null;
			// 如果用户是医保患者
			if(order.isInsure()) {
				
				// Insurance is refunded before the HIS, so a 6203 failure returns an error with
				// the HIS booking still in place.
				insurancePay = new MkInsurancePay();
				
				insurancePay.setOrderid(order.getOrderid());
				insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);
				
				// The refund serial is "R" plus the insurance row's out trade number, and the full
				// split (total, cash, personal account, fund) is asked back.
				String outRefundNo = "R" + insurancePay.getOutTradeNo();

				MkAppletRequest appletRequest = new MkAppletRequest();
				appletRequest.setMkRequestMethod("[6203] 医保退费");

				JSONObject hParams = new JSONObject();
				
				hParams.put("payOrdId", insurancePay.getPayordid());
				hParams.put("appRefdSn", outRefundNo);
				hParams.put("appRefdTime", DateUtils.dateTimeNow());
				hParams.put("totlRefdAmt", insurancePay.getFeesumamt());
				hParams.put("cashRefdAmt", insurancePay.getOwnpayamt());
				hParams.put("psnAcctRefdAmt", insurancePay.getPsnacctpay());
				hParams.put("fundRefdAmt", insurancePay.getFundpay());
				hParams.put("refdType", "HI");
				hParams.put("payAuthNo", payAuthNo);
				
				appletRequest.setMkAppletRequestData(hParams.toJSONString());
				
				// The request log is saved right after the call and before the code is checked, so
				// failures are logged too.
				JSONObject retRefund = healthInsuranceService.refundOrder(hParams, appletRequest);
				appletRequestService.insertMkAppletRequest(appletRequest);

				if(insurancePay.getOwnpayamt() >0) {
					hasMoney= true;
				}
					
				if(!"0".equals(retRefund.getString("code"))) {

					return BaseResultJSON.error("医保退费失败｜" + retRefund.getString("message"));
				}else {
					// Success marks ordstas "8" and raises insureStatus by 30, so 3 becomes 33;
					// the order itself is saved only after the HIS step.
					insurancePay.setOrdstas("8");
					
					order.setInsureStatus(30 + order.getInsureStatus());
					insurancePayService.updateMkInsurancePay(insurancePay);
					
					// The INSURE refund row records the payment row's amount and id with
					// refundstatus 1.
					YcOrderRefundpay refundpay = new YcOrderRefundpay();
					
					refundpay.setPaytype("INSURE");
					refundpay.setOrderid(orderSerialpay.getOrderid());
					refundpay.setRefundstatus(1);
					refundpay.setSerialpayid(orderSerialpay.getSerialpayid());
					refundpay.setOutrefundno(outRefundNo);
					refundpay.setMoney(orderSerialpay.getPaymoney());
					refundpay.setRefundtime(now);
					refundpay.setCreatetime(now);

					orderRefundpayService.insertYcOrderRefundpay(refundpay);
					
					logger.info("==============retRefund==================");

					logger.info(retRefund.toJSONString());

					// This reply uses snake_case keys, unlike the camelCase setlinfo read during
					// settlement, so each key is renamed into the HIS map; hospPartAmt is sent as
					// "0".
					JSONObject setlInfo = retRefund.getJSONObject("data").getJSONObject("extData").getJSONObject("setlInfo");

					logger.info("==============setlInfo==================");

					logger.info(setlInfo.toJSONString());

					// TODO 取消的时候怎么处理
					hisParams.put("psnNo", setlInfo.getString("psn_no"));
					hisParams.put("setlId", setlInfo.getString("setl_id"));
					hisParams.put("psnName", setlInfo.getString("psn_name"));
					hisParams.put("psnCertType", setlInfo.getString("psn_cert_type"));
					hisParams.put("certno", setlInfo.getString("certno"));
					hisParams.put("gend", setlInfo.getString("gend"));
					hisParams.put("naty", "");
					hisParams.put("brdy", setlInfo.getString("brdy"));
					hisParams.put("age", setlInfo.getString("age"));
					hisParams.put("insutype", setlInfo.getString("insutype"));
					hisParams.put("psnType", setlInfo.getString("psn_type"));
					hisParams.put("cvlservFlag", setlInfo.getString("cvlserv_flag"));
					hisParams.put("setlTime", setlInfo.getString("setl_time"));
					hisParams.put("mdtrtCertType", setlInfo.getString("mdtrt_cert_type"));
					hisParams.put("medType", setlInfo.getString("med_type"));
					hisParams.put("medfeeSumamt", setlInfo.getString("medfee_sumamt"));
					hisParams.put("fulamtOwnpayAmt", setlInfo.getString("fulamt_ownpay_amt"));
					hisParams.put("overlmtSelfpay",  setlInfo.getString("overlmt_selfpay"));
					hisParams.put("preselfpayAmt", setlInfo.getString("preselfpay_amt"));
					hisParams.put("inscpScpAmt", setlInfo.getString("inscp_scp_amt"));
					hisParams.put("actPayDedc", setlInfo.getString("act_pay_dedc"));
					hisParams.put("hifpPay", setlInfo.getString("hifp_pay"));
					hisParams.put("poolPropSelfpay", setlInfo.getString("pool_prop_selfpay"));
					hisParams.put("cvlservPay", setlInfo.getString("cvlserv_pay"));
					hisParams.put("hifesPay", setlInfo.getString("hifes_pay"));
					hisParams.put("hifmiPay", setlInfo.getString("hifmi_pay"));
					hisParams.put("hifobPay", setlInfo.getString("hifob_pay"));

					hisParams.put("mafPay", setlInfo.getString("maf_pay"));
					hisParams.put("othPay", setlInfo.getString("oth_pay"));
					hisParams.put("fundPaySumamt", setlInfo.getString("fund_pay_sumamt"));
					hisParams.put("psnPartAmt", setlInfo.getString("psn_cash_pay"));
					hisParams.put("acctPay", setlInfo.getString("acct_pay"));
					hisParams.put("psnCashPay", setlInfo.getString("psn_cash_pay"));
					hisParams.put("hospPartAmt", "0");
					hisParams.put("balc", setlInfo.getString("balc"));
					hisParams.put("acctMulaidPay", setlInfo.getString("acct_mulaid_pay"));
					hisParams.put("medinsSetlId", setlInfo.getString("medins_setl_id"));
					hisParams.put("clrOptins", setlInfo.getString("clr_optins"));
					hisParams.put("clrWay", setlInfo.getString("clr_way"));
					hisParams.put("clrType", setlInfo.getString("clr_type"));
					hisParams.put("insuplcAdmdvs", "130402");
				}
			}
			// 调用his退款接口
			HisResult resultRefund = hisCallService.refundPreReg(hisParams);
			logger.info("===========his退费结果=====================");
			logger.info(resultRefund.toString());
			
			// A HIS refund failure adds 20 to hisStatus, so 3 becomes 23, and saves the order
			// together with any insureStatus change made above.
			if(!resultRefund.isSucess()) {
				order.setHisStatus(20 + order.getHisStatus());
				ycOrderService.updateYcOrder(order);
				return BaseResultJSON.error("his退费失败 ｜ " + hisParams.getString("regid") + "|" + resultRefund.getReturnMsg());
			}else {
				
				// Success adds 30, so hisStatus 3 becomes 33, and sets the registration to 7.
				order.setHisStatus(30 + order.getHisStatus());
				// 退号后，挂号订单状态修改为7
				orderRegist.setOrderstatus("7");
				ycOrderRegistService.updateYcOrderRegist(orderRegist);

				logger.info("=====订单流水======");
				logger.info(JSONObject.toJSONString(orderSerialpay));

				// 医保退款并且有退款金额，退款到工行
				if(order.isInsure()) {
					// For insured orders a bank refund follows only when the own share was
					// positive; payStatus rises by 3 before the bank call.
					if( insurancePay.getOwnpayamt() > 0) {
						order.setPayStatus(3 + order.getPayStatus());

						logger.info("=====银行退费======" + orderSerialpay.getOuttradeno());

						String bankRefundNo = "R" + orderSerialpay.getOuttradeno();
						
						YcOrderRefundpay bankRefundpay = new YcOrderRefundpay();
						
						bankRefundpay.setPaytype("BANK");
						bankRefundpay.setOrderid(orderSerialpay.getOrderid());
						bankRefundpay.setRefundstatus(1);
						bankRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
						bankRefundpay.setOutrefundno(bankRefundNo);
						bankRefundpay.setMoney(orderSerialpay.getPaymoney());
						bankRefundpay.setRefundtime(now);
						bankRefundpay.setCreatetime(now);
						
						// 调用银行接口发起退款
						JSONObject bankResult = bankService.toRefund(orderSerialpay.getOuttradeno(), bankRefundNo, orderSerialpay.getPaymoney());
						// Only a successful bank refund inserts the BANK row, with refundstatus 3;
						// a failure returns the error straight away.
						if("0".equals(bankResult.getString("returnCode"))) {
							bankRefundpay.setRefundstatus(3);
							orderRefundpayService.insertYcOrderRefundpay(bankRefundpay);
						}else {
							bankRefundpay.setRefundstatus(2);
							return BaseResultJSON.error("银行退费失败");
						}
					}
					// Insured orders end here; the Alipay and account branches below apply only to
					// non-insured orders.
					ycOrderService.updateYcOrder(order);
					
					return BaseResultJSON.success();
				}

				logger.info("=============isAlipay===================" + order.isAlipay());
				logger.info("=============outtradeno===================" + orderSerialpay.getOuttradeno());

				// 支付宝付款，退款到支付宝
				if(order.isAlipay()) {
					// Non-insured Alipay orders are refunded the payment row's money; a failure
					// returns before the order update.
					String alipayRefundNo = "R" + orderSerialpay.getOuttradeno();
					
					// 调用支付宝接口退款
					logger.info("=============支付宝退费===================");

					boolean flag = alipayAppletService.appletTradeRefund(orderSerialpay.getOuttradeno(), orderSerialpay.getMoney(), 
							alipayRefundNo, "退号退费");
					
					if(flag) {
						// 支付宝退款后 支付状态加30
						order.setPayStatus(30 + order.getPayStatus());
					}else {
						// 退款失败，返回错误信息
						return BaseResultJSON.error("支付宝退费失败");
					}
					
					YcOrderRefundpay alipayRefundpay = new YcOrderRefundpay();
					
					alipayRefundpay.setPaytype("ALIPAY");
					alipayRefundpay.setOrderid(orderSerialpay.getOrderid());
					alipayRefundpay.setRefundstatus(1);
					alipayRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
					alipayRefundpay.setOutrefundno(alipayRefundNo);
					alipayRefundpay.setMoney(orderSerialpay.getPaymoney());
					alipayRefundpay.setRefundtime(now);
					alipayRefundpay.setCreatetime(now);

					orderRefundpayService.insertYcOrderRefundpay(alipayRefundpay);
				}
				// 账户余额付款，记录退款到账户
				else {

					// Balance payments need no external call: only an ACCOUNT refund row with
					// refundstatus 1 is written.
					logger.info("=============账户余额退费===================");
					String accountRefundNo = "R" + orderSerialpay.getOuttradeno();
					
					YcOrderRefundpay accountRefundpay = new YcOrderRefundpay();
					
					accountRefundpay.setPaytype("ACCOUNT");
					accountRefundpay.setOrderid(orderSerialpay.getOrderid());
					accountRefundpay.setRefundstatus(1);
					accountRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
					accountRefundpay.setOutrefundno(accountRefundNo);
					accountRefundpay.setMoney(orderSerialpay.getPaymoney());
					accountRefundpay.setRefundtime(now);
					accountRefundpay.setCreatetime(now);
					
					orderRefundpayService.insertYcOrderRefundpay(accountRefundpay);
				}

				// Saves hisStatus and any payStatus change together once the money side is done.
				ycOrderService.updateYcOrder(order);
				return BaseResultJSON.success();
			}
		}else {
			return BaseResultJSON.error("已叫号，不允许退号；" + hisRegist.get("state") + hisRegist.get("isarchives"));
		}
		
	}

	/**
	 * Refunds an order whose HIS booking failed after payment, so no HIS refund call is made; only
	 * insurance and money are returned, and the registration ends at 7.
	 */
	public BaseResultJSON refundUnFitAccount(YcOrderRegist orderRegist) {

		YcOrder order = ycOrderService.selectYcOrderById(orderRegist.getOrderid());

		logger.info("====订单支付状态：" + order.getPayStatus() + "  ===订单his状态：" + order.getHisStatus());

		// 只允许退费his失败的单子
		if(order.getHisStatus() != 2) {
			return BaseResultJSON.error("非单边帐退费");
		}

		YcOrderSerialpay serialpay = new YcOrderSerialpay();

		serialpay.setOrderid(order.getOrderid());
		YcOrderSerialpay orderSerialpay = orderSerialpayService.selectYcOrderSerialpay(serialpay);

		Date now = DateUtils.getNowDate();

		// Plain Alipay orders at payStatus 3 are refunded directly: payStatus becomes 33 and the
		// registration 7.
		if(order.isAlipay() && !order.isInsure()) {
			// 已退款his未退款支付宝，退款支付宝
			if(order.getPayStatus() == 3) {

				String alipayRefundNo = "R" + orderSerialpay.getOuttradeno();

				logger.info("=============支付宝退费===================");
				// 调用支付宝接口退款
				boolean flag = alipayAppletService.appletTradeRefund(orderSerialpay.getOuttradeno(), orderSerialpay.getMoney(),
						alipayRefundNo, "退号退费");

				if(!flag) {
					// 退款失败，返回错误信息
					return BaseResultJSON.error("支付宝退费失败");
				}
				YcOrderRefundpay alipayRefundpay = new YcOrderRefundpay();

				alipayRefundpay.setPaytype("ALIPAY");
				alipayRefundpay.setOrderid(orderSerialpay.getOrderid());
				alipayRefundpay.setRefundstatus(1);
				alipayRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
				alipayRefundpay.setOutrefundno(alipayRefundNo);
				alipayRefundpay.setMoney(orderSerialpay.getPaymoney());
				alipayRefundpay.setRefundtime(now);
				alipayRefundpay.setCreatetime(now);

				order.setPayStatus(30 + order.getPayStatus());

				orderRefundpayService.insertYcOrderRefundpay(alipayRefundpay);

				// 退款后，挂号订单状态修改为7
				orderRegist.setOrderstatus("7");
				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				ycOrderService.updateYcOrder(order);
				return BaseResultJSON.success();
			}
		}

		LoginUser loginUser = SecurityUtils.getLoginUser();

		JSONObject result = new JSONObject();
		String authResult = "";
		String payAuthNo = "";

		// Only settled insurance (insureStatus 3) needs authorisation and a 6203 refund; an
		// insured order at any other status skips both.
		if(order.isInsure() && order.getInsureStatus() == 3) {

			authResult = alipayAppletService.medicalAuthInfoAuthQuery(loginUser.getUsername(),
					userLoginService.getAccessToken(loginUser.getUsername()),
					System.currentTimeMillis() + "");

			if(!authResult.startsWith("AUTH")) {

				result.put("auth_url", authResult);
				result.put("isAuth", 0);

				return BaseResultJSON.success(result);
			}
			payAuthNo = authResult.split(",")[0];

		}

		result.put("isAuth", 1);


		boolean hasMoney = false;

		logger.info("==============是否医保 " + order.getOrderid() + "|" + order.isInsure());

		MkInsurancePay insurancePay = null;
		// 如果用户是医保患者
		if(order.isInsure() && order.getInsureStatus() == 3) {

			insurancePay = new MkInsurancePay();

			insurancePay.setOrderid(order.getOrderid());
			insurancePay = insurancePayService.selectMkInsurancePayInfo(insurancePay);

			String outRefundNo = "R" + insurancePay.getOutTradeNo();

			MkAppletRequest appletRequest = new MkAppletRequest();
			appletRequest.setMkRequestMethod("[6203] 医保退费");

			JSONObject hParams = new JSONObject();

			hParams.put("payOrdId", insurancePay.getPayordid());
			hParams.put("appRefdSn", outRefundNo);
			hParams.put("appRefdTime", DateUtils.dateTimeNow());
			hParams.put("totlRefdAmt", insurancePay.getFeesumamt());
			hParams.put("cashRefdAmt", insurancePay.getOwnpayamt());
			hParams.put("psnAcctRefdAmt", insurancePay.getPsnacctpay());
			hParams.put("fundRefdAmt", insurancePay.getFundpay());
			hParams.put("refdType", "HI");
			hParams.put("payAuthNo", payAuthNo);

			appletRequest.setMkAppletRequestData(hParams.toJSONString());

			JSONObject retRefund = healthInsuranceService.refundOrder(hParams, appletRequest);
			appletRequestService.insertMkAppletRequest(appletRequest);

			// hasMoney records a positive own share, which decides the bank refund below.
			if(insurancePay.getOwnpayamt() >0) {
				hasMoney= true;
			}

			if(!"0".equals(retRefund.getString("code"))) {

				return BaseResultJSON.error("医保退费失败｜" + retRefund.getString("message"));
			}else {
				insurancePay.setOrdstas("8");

				// insureStatus 3 becomes 33; the order is saved only at the end of whichever money
				// branch runs.
				order.setInsureStatus(30 + order.getInsureStatus());
				insurancePayService.updateMkInsurancePay(insurancePay);

				YcOrderRefundpay refundpay = new YcOrderRefundpay();

				refundpay.setPaytype("INSURE");
				refundpay.setOrderid(orderSerialpay.getOrderid());
				refundpay.setRefundstatus(1);
				refundpay.setSerialpayid(orderSerialpay.getSerialpayid());
				refundpay.setOutrefundno(outRefundNo);
				refundpay.setMoney(orderSerialpay.getPaymoney());
				refundpay.setRefundtime(now);
				refundpay.setCreatetime(now);

				orderRefundpayService.insertYcOrderRefundpay(refundpay);

				logger.info("==============retRefund==================");

				logger.info(retRefund.toJSONString());

				JSONObject setlInfo = retRefund.getJSONObject("data").getJSONObject("extData").getJSONObject("setlInfo");

				logger.info("==============setlInfo==================");

				logger.info(setlInfo.toJSONString());
			}
		}
		// 退号后，挂号订单状态修改为7
		orderRegist.setOrderstatus("7");
		// The registration is set to 7 before the money refund runs, without any HIS call.
		ycOrderRegistService.updateYcOrderRegist(orderRegist);

		logger.info("=====订单流水======");
		logger.info(JSONObject.toJSONString(orderSerialpay));

		// 医保退款并且有退款金额，退款到工行
		if(order.isInsure() && hasMoney) {
			// Insured orders with an own share are refunded through the bank; an insured order
			// without one falls through to the Alipay or account branch by isAlipay.
			order.setPayStatus(3 + order.getPayStatus());

			logger.info("=====银行退费======" + orderSerialpay.getOuttradeno());

			String bankRefundNo = "R" + orderSerialpay.getOuttradeno();

			YcOrderRefundpay bankRefundpay = new YcOrderRefundpay();

			bankRefundpay.setPaytype("BANK");
			bankRefundpay.setOrderid(orderSerialpay.getOrderid());
			bankRefundpay.setRefundstatus(1);
			bankRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
			bankRefundpay.setOutrefundno(bankRefundNo);
			bankRefundpay.setMoney(orderSerialpay.getPaymoney());
			bankRefundpay.setRefundtime(now);
			bankRefundpay.setCreatetime(now);

			// 调用银行接口发起退款
			JSONObject bankResult = bankService.toRefund(orderSerialpay.getOuttradeno(), bankRefundNo, orderSerialpay.getPaymoney());
			// A returnCode of "0" inserts the BANK row with refundstatus 3; anything else returns
			// an error before the order update.
			if("0".equals(bankResult.getString("returnCode"))) {
				bankRefundpay.setRefundstatus(3);
				orderRefundpayService.insertYcOrderRefundpay(bankRefundpay);
			}else {
				bankRefundpay.setRefundstatus(2);
				return BaseResultJSON.error("银行退费失败");
			}

			ycOrderService.updateYcOrder(order);

			return BaseResultJSON.success();
		}

		logger.info("=============isAlipay===================" + order.isAlipay());
		logger.info("=============outtradeno===================" + orderSerialpay.getOuttradeno());

		// 支付宝付款，退款到支付宝
		if(order.isAlipay()) {
			// The Alipay refund number is "R" plus the payment row's trade number, and payStatus
			// rises by 30 only if Alipay accepts.
			String alipayRefundNo = "R" + orderSerialpay.getOuttradeno();

			// 调用支付宝接口退款
			logger.info("=============支付宝退费===================");

			boolean flag = alipayAppletService.appletTradeRefund(orderSerialpay.getOuttradeno(), orderSerialpay.getMoney(),
					alipayRefundNo, "退号退费");

			if(flag) {
				// 支付宝退款后 支付状态加30
				order.setPayStatus(30 + order.getPayStatus());
			}else {
				// 退款失败，返回错误信息
				return BaseResultJSON.error("支付宝退费失败");
			}

			YcOrderRefundpay alipayRefundpay = new YcOrderRefundpay();

			alipayRefundpay.setPaytype("ALIPAY");
			alipayRefundpay.setOrderid(orderSerialpay.getOrderid());
			alipayRefundpay.setRefundstatus(1);
			alipayRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
			alipayRefundpay.setOutrefundno(alipayRefundNo);
			alipayRefundpay.setMoney(orderSerialpay.getPaymoney());
			alipayRefundpay.setRefundtime(now);
			alipayRefundpay.setCreatetime(now);

			orderRefundpayService.insertYcOrderRefundpay(alipayRefundpay);
		}
		// 账户余额付款，记录退款到账户
		else {

			// No external call for balance payments; only the ACCOUNT refund row is recorded.
			logger.info("=============账户余额退费===================");
			String accountRefundNo = "R" + orderSerialpay.getOuttradeno();

			YcOrderRefundpay accountRefundpay = new YcOrderRefundpay();

			accountRefundpay.setPaytype("ACCOUNT");
			accountRefundpay.setOrderid(orderSerialpay.getOrderid());
			accountRefundpay.setRefundstatus(1);
			accountRefundpay.setSerialpayid(orderSerialpay.getSerialpayid());
			accountRefundpay.setOutrefundno(accountRefundNo);
			accountRefundpay.setMoney(orderSerialpay.getPaymoney());
			accountRefundpay.setRefundtime(now);
			accountRefundpay.setCreatetime(now);

			orderRefundpayService.insertYcOrderRefundpay(accountRefundpay);
		}

		// Saves the order with any status raised by the branch that ran.
		ycOrderService.updateYcOrder(order);
		return BaseResultJSON.success();
	}

	/**
	 * 锁定当日挂号订单
	 * @param orderRegist
	 * @return
	 */
	public Map<String, Object> lockCurRegOrder(YcOrderRegist orderRegist) {

		// Locks the same-day slot at the HIS first and writes local rows by the outcome; the
		// returned map always carries the registration.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		YcPatient patient = ycPatientService.selectYcPatientById(orderRegist.getPatientid());
		orderRegist.setPatient(patient);

		YcOrder order = new YcOrder();
		
		// Snowflake ids give unique order numbers without a database round trip.
		order.setOrderno(IdUtil.getSnowflake().nextIdStr());
		order.setOrdertype("CURREGIST");
		order.setOrderStatus(1);
		order.setPatientid(orderRegist.getPatientid());
		order.setOpenid(orderRegist.getOpenid());
		
		orderRegist.setOrdertype(order.getOrdertype());
		orderRegist.setOrderno(order.getOrderno());
		orderRegist.setOrderstatus("1");
		// The total is registration fee plus treatment fee in hundredths, e.g. 500 + 1000 = 1500;
		// both getters are unboxed, so neither may be null.
		orderRegist.setTotalmoney(orderRegist.getFee() + orderRegist.getTreatfee());
		order.setTotalmoney(orderRegist.getTotalmoney());
		
		order.setCreatetime(new Date());
		// The HIS lock decides the outcome; the hisOrderId it returns is saved on the order.
		HisResult result = hisCallService.lockRegSeqToday(orderRegist);
		if(result.isSucess()) {
			
			String hisOrderId = (String) result.getRetData().get("hisOrderId");
			
			order.setHisOrderId(hisOrderId);
			
			ycOrderService.insertYcOrder(order);

			orderRegist.setOrderid(order.getOrderid());
			orderRegist.setCreatetime(new Date());
			orderRegist.setUpdatetime(new Date());
					
			ycOrderRegistService.insertYcOrderRegist(orderRegist);
			resultMap.put("success", true);
		}else {
			// A failed lock still inserts the order with status 2 and a fixed reason, but no
			// registration row, and returns success false with the HIS message.
			order.setOrderStatus(2);
			order.setReason("HIS锁号失败");
			ycOrderService.insertYcOrder(order);
			
			resultMap.put("success", false);
			resultMap.put("message", result.getReturnMsg());
		}
		resultMap.put("result", orderRegist);
		return resultMap;
	}

	/**
	 * 取消当日挂号订单
	 * @param orderRegist
	 * @return
	 */
	public JSONObject cancelLockCurRegOrder(YcOrderRegist orderRegist) {

		YcOrder order = ycOrderService.selectYcOrderById(orderRegist.getOrderid());
		orderRegist.setYcOrder(order);
		// Null-safe status test: only a stored order at status 1 is unlocked, and the HIS must
		// confirm before both rows move to 2.
		if(order.getOrderStatus() != null &&order.getOrderStatus() == 1) {

			orderRegist.setYcOrder(order);
			HisResult result = hisCallService.unlockRegSeqToday(orderRegist);
			if(result.isSucess()) {
				order.setOrderStatus(2);
				order.setReason(orderRegist.getRemark());
				ycOrderService.updateYcOrder(order);
				orderRegist.setOrderstatus("2");
				orderRegist.setUpdatetime(new Date());
				ycOrderRegistService.updateYcOrderRegist(orderRegist);
				
				return BaseResultJSON.success(orderRegist);
			}else {
				return BaseResultJSON.error("取消失败");
			}
		}
		else {
			return BaseResultJSON.error("订单状态不符合取消条件");
		}
	}

	/**
	 * Books a same-day registration at the HIS and reports the outcome as a boolean; the
	 * registration must carry its YcOrder.
	 */
	public boolean confirmCurRegOrder(YcOrderRegist orderRegist) {

		HisResult result = hisCallService.addRegOrder(orderRegist);
		
		YcOrder ycOrder = orderRegist.getYcOrder();

		if(result.isSucess()) {
					
			orderRegist.setOrderstatus("5");

			// hisOrderId and receiptId are cast to String, so a non-string value in the reply
			// throws ClassCastException.
			String hisOrderId = (String) result.getRetData().get("hisOrderId");
			String receiptId = (String) result.getRetData().get("receiptId");
			orderRegist.setHisOrderid(hisOrderId);

			orderRegist.setUpdatetime(new Date());
			ycOrder.setHisOrderId(hisOrderId);
			ycOrder.setReceiptId(receiptId);
			
			ycOrder.setOrderStatus(5);
			ycOrderRegistService.updateYcOrderRegist(orderRegist);
			ycOrderService.updateYcOrder(ycOrder);
			// 保存his订单信息
			return true;

		}else {
			// Failure sets order and registration to 2 and keeps the HIS message as the reason.
			ycOrder.setOrderStatus(2);
			ycOrder.setReason(result.getReturnMsg());
			orderRegist.setOrderstatus("2");
			orderRegist.setUpdatetime(new Date());
			ycOrderRegistService.updateYcOrderRegist(orderRegist);
			ycOrderService.updateYcOrder(ycOrder);
			return false;
		}
	}

	public List<Map<String, Object>> getRegOrderInfo(Map<String, Object> params){
		return hisCallService.getRegOrderInfo(params);
	}
	
	/**
	 * Runs the same HIS query as getRegOrderInfo; only the method name differs.
	 */
	public List<Map<String, Object>> getRegOrderList(Map<String, Object> params){
		return hisCallService.getRegOrderInfo(params);
	}
	
	
	public List<Map<String, Object>> getDeptInfo(String deptId){
		return hisCallService.getDeptInfo(deptId);
	}
	
	public List<Map<String, Object>> getDoctorInfo(String deptId, String doctorId){
		return hisCallService.getDoctorInfo(deptId, doctorId);
	}
	
	public Map<String, Object> getNucl(String hisCode){
		return hisCallService.getNucl(hisCode);
	}
	
	/**
	 * 新增新冠肺炎核酸检测订单
	 */
	public JSONObject createNuclOrder(Long patientId, String hisCode, String openid) {
		// A missing patient returns an error before any row is written.
		YcPatient patient = ycPatientService.selectYcPatientById(patientId);
		if (patient == null) {
			return BaseResultJSON.error("患者信息不存在，请先解绑后重新绑定！");
		}
		YcOrderRegist orderRegist = new YcOrderRegist();
		YcOrder order = new YcOrder();
		
		order.setOrderno(IdUtil.getSnowflake().nextIdStr());
		order.setOrdertype("NUCL");
		order.setOrderStatus(1);
		order.setPatientid(patientId);
		// An empty openid falls back to the patient's own; a null openid is stored as null.
		if("".equals(openid)){
			order.setOpenid(patient.getOpenid());
		}else{
			order.setOpenid(openid);
		}

		orderRegist.setPatientid(patientId);
		orderRegist.setOrdertype(order.getOrdertype());
		orderRegist.setOrderno(order.getOrderno());
		orderRegist.setOrderstatus("1");

		orderRegist.setDeptname("新冠病毒核酸检测");

		// The test price comes from the HIS by code; a null reply returns an error with nothing
		// inserted.
		Map<String, Object> result = hisCallService.getNucl(hisCode);
		if (result != null) {
			// price must be a numeric string in units: "25.5" × 100 = 2550.0, rounded to 2550
			// hundredths; a non-string value fails the cast.
			int price = (int) Math.round(Double.valueOf((String) result.get("price")) * 100);
			orderRegist.setTotalmoney(price);
			// The HIS code itself serves as the HIS order id on both rows.
			orderRegist.setHisOrderid(hisCode);
			order.setTotalmoney(price);
			order.setHisOrderId(hisCode);
			order.setCreatetime(new Date());
			ycOrderService.insertYcOrder(order);

			orderRegist.setOrderid(order.getOrderid());
			orderRegist.setCreatetime(new Date());
			orderRegist.setUpdatetime(new Date());

			ycOrderRegistService.insertYcOrderRegist(orderRegist);

			// Only the order number and patient id go back to the caller.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("orderno",orderRegist.getOrderno());
			map.put("patId",orderRegist.getPatientid());
			return BaseResultJSON.success(map);
		}
		return BaseResultJSON.error("订单创建失败！");
	}


	/**
	 * 取消预约挂号 退款
	 * @param orderid
	 * @return
	 */
	public BaseResultJSON refundPreRegOrder(Long orderid) {

		// A snowflake id serves as refund request number, instead of the "R"-prefixed trade number
		// the other refunds use.
		String outRequestNo = IdUtil.getSnowflake().nextIdStr();

		YcOrderSerialpay serialpay = new YcOrderSerialpay();
		// The payment row is looked up by order id with delFlag 1; a null result throws
		// NullPointerException outside the try block, so it is not caught here.
		serialpay.setDelFlag(1);
		serialpay.setOrderid(orderid);
		serialpay = orderSerialpayService.selectYcOrderSerialpay(serialpay);


		YcOrderRefundpay refundpay = new YcOrderRefundpay();

		refundpay.setPaytype(serialpay.getPaytype());
		refundpay.setOrderid(serialpay.getOrderid());
		refundpay.setRefundstatus(1);
		refundpay.setSerialpayid(serialpay.getSerialpayid());
		refundpay.setOutrefundno(outRequestNo);
		refundpay.setMoney(serialpay.getPaymoney());
		int refundAmount = serialpay.getPaymoney();
		try {
			refundpay.setRefundtime(new Date());
			refundpay.setCreatetime(new Date());
			// The refund row is inserted with refundstatus 1 before any external call, so it
			// exists whether or not the refund then succeeds.
			orderRefundpayService.insertYcOrderRefundpay(refundpay);
			boolean result = false;
			String payType = serialpay.getPaytype();
			// Alipay refunds use totalmoney; ACCOUNT needs no external call and counts as success;
			// any other pay type leaves result false.
			if ("ALIPAY".equals(payType)) {
				result = alipayAppletService.appletTradeRefund(serialpay.getOuttradeno(), serialpay.getTotalmoney(),
						outRequestNo, "取消预约挂号");

			} else if ("ACCOUNT".equals(payType)) {
				result = true;

			}

			if (result) {
				return BaseResultJSON.success("取消退款成功！");
			} else {
				return BaseResultJSON.error("取消退款失败！");
			}
		} catch (Exception e) {
			// Exceptions are printed and turned into the generic error below, so the caller never
			// receives them.
			e.printStackTrace();
		}
		return BaseResultJSON.error("未知错误");
	}

    /**
     * Sends the 6202 pay request and, on success, copies the returned split onto the matching
     * insurance pay row; the request log is saved on every outcome.
     */
    public JSONObject payOrder(JSONObject params) {
		// 保存请求日志
		MkAppletRequest appletRequest = new MkAppletRequest(params);
		appletRequest.setMkRequestMethod("[6202] 支付下单");

		// The probe carries pay order id, treatment id and pay token, the values written on the
		// row by the 6201 step.
		MkInsurancePay insurancePay = new MkInsurancePay();

		insurancePay.setPayordid(params.getString("payOrdId"));
		insurancePay.setMdtrtid(params.getString("mdtrtId"));
		insurancePay.setPaytoken(params.getString("payToken"));

		// Looked up before the call; when nothing matches, a successful reply is still returned
		// but no row is updated.
		MkInsurancePay inpay = insurancePayService.selectMkInsurancePayInfo(insurancePay);
		try {
			JSONObject resData = healthInsuranceService.payOrder(params, appletRequest);
			if (!"0".equals(resData.getString("code"))) {
				appletRequest.setMkAppletResponseData(resData.getString("message"));
			} else {
				if (inpay != null) {
					JSONObject conData = resData.getJSONObject("data");
					// Amounts are stored as floats in units, as the 6202 reply gives them;
					// preRegOrderInsurance converts ownPayAmt to hundredths separately.
					inpay.setOrdstas(conData.getString("ordStas"));
					inpay.setFeesumamt(conData.getFloat("feeSumamt"));
					inpay.setFundpay(conData.getFloat("fundPay"));
					inpay.setOwnpayamt(conData.getFloat("ownPayAmt"));
					inpay.setPsnacctpay(conData.getFloat("psnAcctPay"));
					inpay.setOthFeeAmt(conData.getFloat("othFeeAmt"));
					insurancePayService.updateMkInsurancePayAsyc(inpay);
				}
			}
			return resData;
		} catch (Exception e) {
			// Exceptions are not rethrown: the caller gets a JSON with only error, and since code
			// is absent it fails any "0" check.
			String errMsg = "[6202] 支付下单 发生异常";
			appletRequest.setMkAppletResponseData(errMsg);

			e.printStackTrace();
			JSONObject json = new JSONObject();
			json.put("error", e.getMessage());
			return json;
		} finally {
			// Runs on every outcome, so each 6202 attempt leaves one request record.
			appletRequestService.insertMkAppletRequest(appletRequest);
		}
	}
}
