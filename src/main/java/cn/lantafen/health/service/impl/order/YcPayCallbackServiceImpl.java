/*
 * Receives payment notifications, records them, and pushes each paid order into its next state.
 * Notifications come through one of the insertYcPayCallback overloads,
 * insertYcPayCallbackInsurance or insertYcPayCallbackBank. The payment serial row is looked up by
 * its out_trade_no and updated, then the order's ordertype picks a confirm method. Those methods
 * call the HIS service or the registration service and store the resulting order status. The raw
 * callback row is written in each overload's finally block, so it is stored whether handling
 * returns early, finishes or throws. The refund helpers and payLock work on the same order and
 * registration tables through the same injected services.
 */
package cn.lantafen.health.service.impl.order;

import cn.lantafen.health.bean.hospital.YcPatient;
import cn.lantafen.health.bean.order.MedicalRecord;
import cn.lantafen.health.bean.order.YcOrder;
import cn.lantafen.health.bean.order.YcOrderClinic;
import cn.lantafen.health.bean.order.YcOrderRegist;
import cn.lantafen.health.bean.order.YcOrderSerialpay;
import cn.lantafen.health.bean.order.YcPayCallback;
import cn.lantafen.health.common.utils.DateUtils;
import cn.lantafen.health.framework.service.RegistHealthService;
import cn.lantafen.health.framework.service.ThreadOrderService;
import cn.lantafen.health.framework.service.alipay.AlipayAppletService;
import cn.lantafen.health.framework.service.bank.BankService;
import cn.lantafen.health.his.service.HisResult;
import cn.lantafen.health.his.service.IHisCallService;
import cn.lantafen.health.mapper.order.YcPayCallbackMapper;
import cn.lantafen.health.service.order.IMedicalRecordService;
import cn.lantafen.health.service.order.IYcOrderClinicService;
import cn.lantafen.health.service.order.IYcOrderRefundpayService;
import cn.lantafen.health.service.order.IYcOrderRegistService;
import cn.lantafen.health.service.order.IYcOrderSerialpayService;
import cn.lantafen.health.service.order.IYcOrderService;
import cn.lantafen.health.service.order.IYcPayCallbackService;
import cn.lantafen.health.service.user.IYcPatientService;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 支付回调信息;(yc_pay_callback)表数据服务层处理
 *
 */
@Service
public class YcPayCallbackServiceImpl implements IYcPayCallbackService 
{
    private static final Logger logger = LoggerFactory.getLogger(YcPayCallbackServiceImpl.class);
	@Autowired
	private YcPayCallbackMapper ycPayCallbackMapper;
	@Autowired
	private IYcOrderSerialpayService ycOrderSerialpayService;
	@Autowired
	private IYcOrderRefundpayService ycOrderRefundPayService;
	@Autowired
	private AlipayAppletService alipayAppletService;
	@Autowired
    private RegistHealthService registHealthService;
	@Autowired
	private IYcOrderService ycOrderService;
	@Autowired
	private IYcOrderRegistService ycOrderRegistService;
	@Autowired
	private IYcOrderClinicService ycOrderClinicService;
	@Autowired
	private ThreadOrderService threadOrderService;
	@Autowired
    private BankService bankService;
	@Autowired
    private IYcPatientService patientService;
	@Autowired
	private IMedicalRecordService medicalRecordService;
	private IHisCallService hisCallService;

	@Autowired
	public YcPayCallbackServiceImpl(@Qualifier("hdzxyHisCallService") IHisCallService hisCallService) {
		this.hisCallService = hisCallService;
	}


	@Override
	@Transactional
	public int insertYcPayCallback(YcPayCallback ycPayCallback) {
		// The stored callback content must already be JSON carrying out_trade_no, trade_no and
		// trade_status, because handlePay reads those keys from it.
		JSONObject content = JSONObject.parseObject(ycPayCallback.getContent());
		try {
			// A null order id means no order work is due: either the serial was already marked
			// paid (status 3) or the trade did not report TRADE_SUCCESS.
			Long orderid = handlePay(ycPayCallback, content);
			logger.info("支付支付订单处理订单号：{}", orderid);
			if(orderid == null) {
				return 0;
			}
			// 完成订单
			YcOrder ycOrder = ycOrderService.selectYcOrderById(orderid);
			// The ordertype string picks the confirm step; an unrecognised type falls to default
			// and only the callback row is saved.
			String orderType = ycOrder.getOrdertype();
			switch (orderType) {
			case "PREREGIST":
				confirmPreRegOrder(ycOrder);
				return 0;
			case "CURREGIST":
				confirmCurRegOrder(ycOrder);
				return 0;

			case "INCARD":
				threadOrderService.confirmCardOrderPay(ycOrder);
				return 0;
			case "CLINIC":
				confirmClinicOrder(ycOrder);
				return 0;
			case "NUCL":
				confirmNUCLOrder(ycOrder);
				return 0;
			case "INHOSP":
				confirmINHOSPOrder(ycOrder);
				return 0;
			case "RECORD":
				confirmRecordOrder(ycOrder);
				return 0;
			default:
				return 0;
			}
		} catch (Exception es) {
			es.printStackTrace();
		} finally {
			// Runs on every path, including the early returns inside the switch and after an
			// exception, so each notification is persisted exactly once per call.
			ycPayCallbackMapper.insertYcPayCallback(ycPayCallback);
		}
		return 0;
	}

	/**
	 * 医保支付回调
	 *
	 * @param ycPayCallback
	 * @return
	 */
	@Override
	@Transactional
	public int insertYcPayCallbackInsurance(YcPayCallback ycPayCallback, Map<String, String> params) {
		// The signature is checked before the try block, but the callback row is still saved in
		// the finally block when the check fails and the method returns 0.
		boolean signFlag = alipayAppletService.checkSignature(params);
		try {
			if (!signFlag) {
				return 0;
			}
			// The order number is taken from the JSON in the biz_content parameter, not from a
			// top-level parameter.
			JSONObject aliData = JSONObject.parseObject(params.get("biz_content"));
			String outtradeno = aliData.getString("out_trade_no");
			YcOrderSerialpay serialpay = new YcOrderSerialpay();
			serialpay.setOuttradeno(outtradeno);
			YcOrderSerialpay orderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(serialpay);
			Integer payStatus = orderSerialpay.getPaystatus();
			// When the serial is not yet status 3, only its money field is refreshed to the stored
			// total; the pay status itself is not changed here.
			if(payStatus != 3) {
				serialpay.setSerialpayid(orderSerialpay.getSerialpayid());
				serialpay.setMoney(orderSerialpay.getTotalmoney());
				ycOrderSerialpayService.updateYcOrderSerialpay(serialpay);
			}
			YcOrder ycOrder = ycOrderService.selectYcOrderById(orderSerialpay.getOrderid());
			Integer insureStatus = ycOrder.getInsureStatus();
			// An order whose insureStatus is already 3 is left alone, so a repeated insurance
			// notification does not confirm the order a second time.
			if(insureStatus == 3) {
				return 0;
			}
			// This only changes the in-memory order; it reaches the database only if the chosen
			// confirm method later saves this same object.
			ycOrder.setPayStatus(3);

			String orderType = ycOrder.getOrdertype();
			// Both PREREGIST and CURREGIST go to the insurance registration path here, and INCARD
			// has no case, so card orders fall to default.
			switch (orderType) {
				case "PREREGIST":
					confirmPreRegOrderInsurance(ycOrder);
					return 0;
				case "CURREGIST":
					confirmPreRegOrderInsurance(ycOrder);
					return 0;
				case "CLINIC":
					confirmClinicOrder(ycOrder);
					return 0;
				case "NUCL":
					confirmNUCLOrder(ycOrder);
					return 0;
				case "INHOSP":
					confirmINHOSPOrder(ycOrder);
					return 0;
				case "RECORD":
					confirmRecordOrder(ycOrder);
					return 0;
				default:
					return 0;
			}
		} catch (Exception es) {
			es.printStackTrace();
		} finally {
			ycPayCallbackMapper.insertYcPayCallback(ycPayCallback);
		}
		return 0;
	}

	/**
	 * 支付宝支付回调
	 * @param ycPayCallback
	 * @param params
	 * @return
	 */
	@Override
	@Transactional
	public int insertYcPayCallback(YcPayCallback ycPayCallback, Map<String, String> params) {
		try {
			// The Alipay service decodes the parameters and reports whether the signature matched
			// through the signFlag key; a false flag returns -1, while every other path returns 0.
			JSONObject content = alipayAppletService.toDecodeParent(params);
			if (!content.getBoolean("signFlag")) {
				// 不是支付宝发的
				return -1;
			}
			Long orderid = handlePay(ycPayCallback, content);
			logger.info("支付支付订单处理订单号：{}", orderid);
			if(orderid == null) {
				return 0;
			}
			// 完成订单
			YcOrder ycOrder = ycOrderService.selectYcOrderById(orderid);
			String orderType = ycOrder.getOrdertype();
			switch (orderType) {
			case "PREREGIST":
				confirmPreRegOrder(ycOrder);
				return 0;
			case "CURREGIST":
				confirmCurRegOrder(ycOrder);
				return 0;

			case "INCARD":
				threadOrderService.confirmCardOrderPay(ycOrder);
				return 0;
			case "CLINIC":
				confirmClinicOrder(ycOrder);
				return 0;
			case "NUCL":
				confirmNUCLOrder(ycOrder);
				return 0;
			case "INHOSP":
				confirmINHOSPOrder(ycOrder);
				return 0;
			case "RECORD":
				confirmRecordOrder(ycOrder);
				return 0;
			default:
				return 0;
			}
		} catch (Exception es) {
			es.printStackTrace();
		} finally {
			ycPayCallbackMapper.insertYcPayCallback(ycPayCallback);
		}
		return 0;
	}

	/**
	 * The bank variant passes a freshly built JSONObject, not anything read from params, to both
	 * the flag check and handlePay. Any exception is caught and printed, and the callback row is
	 * still stored by the finally block.
	 */
	@Override
	@Transactional
	public int insertYcPayCallbackBank(YcPayCallback ycPayCallback, Map<String, String> params) {
		try {
			JSONObject content = new JSONObject();
			if (!content.getBoolean("signFlag")) {
				// 不是银行卡发的
				return -1;
			}
			Long orderid = handlePay(ycPayCallback, content);
			logger.info("支付支付订单处理订单号：{}", orderid);
			if(orderid == null) {
				return 0;
			}
			// 完成订单
			YcOrder ycOrder = ycOrderService.selectYcOrderById(orderid);
			String orderType = ycOrder.getOrdertype();
			switch (orderType) {
			case "PREREGIST":
				confirmPreRegOrder(ycOrder);
				return 0;
			case "CURREGIST":
				confirmCurRegOrder(ycOrder);
				return 0;

			case "INCARD":
				threadOrderService.confirmCardOrderPay(ycOrder);
				return 0;
			case "CLINIC":
				confirmClinicOrder(ycOrder);
				return 0;
			case "NUCL":
				confirmNUCLOrder(ycOrder);
				return 0;
			case "INHOSP":
				confirmINHOSPOrder(ycOrder);
				return 0;
			case "RECORD":
				confirmRecordOrder(ycOrder);
				return 0;
			default:
				return 0;
			}
		} catch (Exception es) {
			es.printStackTrace();
		} finally {
			ycPayCallbackMapper.insertYcPayCallback(ycPayCallback);
		}
		return 0;
	}

	private String handleRefund(YcPayCallback ycPayCallback, JSONObject content) throws GeneralSecurityException, IOException {
		return "";
	}

	/**
	 * Settles the serial row named by out_trade_no and returns its order id only when the trade
	 * succeeded. For example, trade_status TRADE_SUCCESS gives paystatus 3 and the order id, while
	 * WAIT_BUYER_PAY gives paystatus 2 and null, so the caller skips order confirmation.
	 */
	private Long handlePay(YcPayCallback ycPayCallback, JSONObject content) {
		YcOrderSerialpay serialpay = new YcOrderSerialpay();
		String orderno = content.getString("out_trade_no");
		serialpay.setOuttradeno(orderno);
		YcOrderSerialpay orderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(serialpay);
		if (Integer.valueOf(3).equals(orderSerialpay.getPaystatus())) {
			// 已支付的流水不再处理重复或后续的通知
			return null;
		}
		// The query object is reused as the update carrier, keyed by the found serial id, so only
		// the fields set below are written.
		serialpay.setSerialpayid(orderSerialpay.getSerialpayid());
		serialpay.setUpdatetime(new Date());
		serialpay.setTransactionid(content.getString("trade_no"));
		if ("TRADE_SUCCESS".equals(content.getString("trade_status"))) {
			serialpay.setPaystatus(3);
			ycOrderSerialpayService.updateYcOrderSerialpay(serialpay);
			return orderSerialpay.getOrderid();
		}
		serialpay.setPaystatus(2);
		ycOrderSerialpayService.updateYcOrderSerialpay(serialpay);
		return null;
	}

	/**
	 * Writes the gateway trade number, payer id and pay type onto the serial row matched by its
	 * out trade number; it returns true when at least one row changed.
	 */
	@Override
	public boolean updateSerialPay(String orderno, String tradeNo, String userId, String payType) {
		YcOrderSerialpay serialpay = new YcOrderSerialpay();
		serialpay.setOuttradeno(orderno);
		serialpay.setUpdatetime(new Date());
		serialpay.setTransactionid(tradeNo);
		serialpay.setUserno(userId);
		serialpay.setPaytype(payType);
		int result = ycOrderSerialpayService.updateYcOrderSerialpayByOuttradeno(serialpay);
		return result > 0;
	}

	/**
	 * 删除支付回调信息;
	 * 
	 * @param id 支付回调信息;主键
	 * @return 结果
	 */
	@Override
	public int deleteYcPayCallback(Long id)
	{
		return ycPayCallbackMapper.deleteYcPayCallback(id);
	}

	/**
	 * 修改支付回调信息;
	 * 
	 * @param ycPayCallback 支付回调信息;
	 * @return 结果
	 */
	@Override
	public int updateYcPayCallback(YcPayCallback ycPayCallback)
	{
		return ycPayCallbackMapper.updateYcPayCallback(ycPayCallback);
	}

	/**
	 * 查询支付回调信息;
	 * 
	 * @param id 支付回调信息;主键
	 * @return 支付回调信息;
	 */
	@Override
	public YcPayCallback selectYcPayCallbackById(Long id)
	{
		return ycPayCallbackMapper.selectYcPayCallbackById(id);
	}

	/**
	 * 查询支付回调信息;
	 *
	 * @param ycPayCallback 支付回调信息;
	 * @return 支付回调信息;
	 */
	@Override
	public YcPayCallback selectYcPayCallback(YcPayCallback ycPayCallback)
	{
		return ycPayCallbackMapper.selectYcPayCallback(ycPayCallback);
	}

	/**
	 * 查询支付回调信息;列表
	 * 
	 * @param ycPayCallback 支付回调信息;
	 * @return 支付回调信息;
	 */
	@Override
	public List<YcPayCallback> selectListYcPayCallback(YcPayCallback ycPayCallback)
	{
		return ycPayCallbackMapper.selectListYcPayCallback(ycPayCallback);
	}
	
	/**
	 * Confirms an order found by its order number without checking any payment serial, after
	 * taking the pay lock for that number.
	 */
	@Override
	public void insertAlipayCallback(String orderno) {
		YcOrder ycOrder = null;
		try {
			// If payLock throws, for example because the mapper rejects a second lock for the same
			// order number, the order is treated as already in progress and the method stops.
			synchronized(this) {
				// 加支付锁
				payLock(orderno, "PAY", new Date());
			}
		} catch (Exception e) {
			logger.info("订单{}正在处理。", orderno);
			return;
		}
		ycOrder = new YcOrder();
		ycOrder.setOrderno(orderno);
		ycOrder = ycOrderService.selectYcOrder(ycOrder);
		// An unknown order number ends the call quietly; nothing is logged.
		if (ycOrder == null) {
			return;
		}
		String orderType = ycOrder.getOrdertype();
		// This switch has no INCARD case, so card orders fall to default and are not confirmed
		// here.
		switch (orderType) {
		case "PREREGIST":
			confirmPreRegOrder(ycOrder);
			return;
		case "CURREGIST":
			confirmCurRegOrder(ycOrder);
			return;

		case "CLINIC":
			confirmClinicOrder(ycOrder);
			return;
		case "NUCL":
			confirmNUCLOrder(ycOrder);
			return;
		case "INHOSP":
			confirmINHOSPOrder(ycOrder);
			return;
		case "RECORD":
			confirmRecordOrder(ycOrder);
			return;
		default:
			return;
		}
	}

	/**
	 * Stores a callback row built from raw content, pay name and pay type without any order
	 * handling; it returns true when the insert affected at least one row.
	 */
	@Override
	public boolean insertYcPayCallback(String content, String payName, String payType) {
		YcPayCallback callBack = new YcPayCallback();
		callBack.setContent(content);
		callBack.setPayname(payName);
		callBack.setPaytype(payType);
		int result = ycPayCallbackMapper.insertYcPayCallback(callBack);
		return result > 0;
	}

	/**
	 * 预约订单医保确认回调
	 *
	 * @param ycOrder
	 */
	private void confirmPreRegOrderInsurance(YcOrder ycOrder) {
		YcOrderRegist ycOrderRegist = new YcOrderRegist();
		ycOrderRegist.setOrderid(ycOrder.getOrderid());
		ycOrderRegist = ycOrderRegistService.selectYcOrderRegist(ycOrderRegist);
		ycOrderRegist.setYcOrder(ycOrder);
		// The order itself, not the looked-up registration row, is what the insurance registration
		// call receives.
		registHealthService.preRegOrderInsurance(ycOrder);
	}

	/**
	 * 预约订单确认回调
	 * 
	 * @param ycOrder
	 */
	private void confirmPreRegOrder(YcOrder ycOrder) {
		YcOrderRegist ycOrderRegist = new YcOrderRegist();
		ycOrderRegist.setOrderid(ycOrder.getOrderid());
		ycOrderRegist = ycOrderRegistService.selectYcOrderRegist(ycOrderRegist);
		ycOrderRegist.setYcOrder(ycOrder);
		// The registration row carries the order in memory so the registration service sees both
		// in one object.
		registHealthService.confirmPreRegOrderPay(ycOrderRegist);
	}

	/**
	 * 当日挂号订单确认回调
	 *
	 * @param ycOrder
	 */
	private void confirmCurRegOrder(YcOrder ycOrder) {
		YcOrderRegist ycOrderRegist = new YcOrderRegist();
		ycOrderRegist.setOrderid(ycOrder.getOrderid());
		ycOrderRegist = ycOrderRegistService.selectYcOrderRegist(ycOrderRegist);
		YcOrderSerialpay ycOrderSerialpay = new YcOrderSerialpay();
		ycOrderSerialpay.setOrderid(ycOrder.getOrderid());
		// The serial for the order is fetched so the registration confirmation can use its payment
		// details.
		ycOrderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(ycOrderSerialpay);
		ycOrderRegist.setSerialpay(ycOrderSerialpay);
		ycOrderRegist.setYcOrder(ycOrder);
		boolean result = registHealthService.confirmCurRegOrder(ycOrderRegist);

		// The patient and Alipay fields below are read only when the registration service reports
		// success.
		if(result) {
			YcPatient ycPatient = patientService.selectYcPatientById(ycOrder.getPatientid());
			String payType = ycOrderSerialpay.getPaytype();
			if(payType.equals("WECHAT")) {

			}
			else if(payType.equals("ALIPAY")) {
				String userId = ycOrderSerialpay.getUserno();
				String deptName = ycOrderRegist.getDeptname();
				String doctorName = ycOrderRegist.getDoctorname();
				String patientName = ycPatient.getPatientName();
				String address = "";
				String regDate = ycOrderRegist.getRegdate();
				String orderId = ycOrderRegist.getOrderno();


			}
		}
	}

	/**
	 * 门诊缴费
	 * 
	 * @param ycOrder
	 */
	private void confirmClinicOrder(YcOrder ycOrder) {
		YcOrderClinic ycOrderClinic = new YcOrderClinic();
		ycOrderClinic.setOrderid(ycOrder.getOrderid());
		ycOrderClinic = ycOrderClinicService.selectYcOrderClinic(ycOrderClinic);
		YcOrderSerialpay ycOrderSerialpay = new YcOrderSerialpay();
		ycOrderSerialpay.setOrderid(ycOrder.getOrderid());
		ycOrderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(ycOrderSerialpay);
		// 调HIS
		Map<String, Object> params = new HashMap<String, Object>();
		// HIS receives every id and amount as a string; the order id, patient id and pay amount
		// are converted with String.valueOf before they go in.
		params.put("openid", ycOrder.getOpenid());
		params.put("orderno", ycOrder.getOrderno());
		params.put("orderid", String.valueOf(ycOrder.getOrderid()));
		params.put("patId", String.valueOf(ycOrder.getPatientid()));
		params.put("visitId", ycOrderClinic.getVisitid());
		params.put("orderPayId", ycOrderSerialpay.getTransactionid());
		params.put("payAmount", String.valueOf(ycOrderSerialpay.getPaymoney()));
		params.put("payMode", ycOrderSerialpay.getPaytype());
		params.put("payTime", DateUtils.dateTimeHMS(ycOrderSerialpay.getPaytime()));
		params.put("serialno", ycOrderSerialpay.getSerialno());
		params.put("paynocestr", ycOrderSerialpay.getPaynocestr());
		params.put("deptId", ycOrderClinic.getDeptno());
		params.put("doctorId", ycOrderClinic.getDoctorno());
		// A successful HIS result must carry hisOrderId and receiptId in its retData map; both are
		// cast to String and kept on the order.
		HisResult result = hisCallService.payClinicOrder(params);
		if (result.isSucess()) {
			String hisOrderPayId = (String) result.getRetData().get("hisOrderId");
			String receiptId = (String) result.getRetData().get("receiptId");
			ycOrder.setHisOrderId(hisOrderPayId);
			ycOrder.setReceiptId(receiptId);
			// 本地订单状态更新成功
			ycOrder.setOrderStatus(5);
		} else {
			// 本地订单更新失败
			ycOrder.setOrderStatus(2);
			ycOrder.setReason(result.getReturnMsg());
		}
		// The order is saved on both branches, so it leaves this method with status 5 or with
		// status 2 and the HIS message as its reason.
		ycOrderService.updateYcOrder(ycOrder);
		
		// The Alipay service message goes out only after HIS success and only for ALIPAY serials;
		// it uses the serial's total money in whole units of the stored int and the pay date
		// formatted by Hutool's formatDate as yyyy-MM-dd.
		if(result.isSucess()) {
			YcPatient ycPatient = patientService.selectYcPatientById(ycOrder.getPatientid());
			String payType = ycOrderSerialpay.getPaytype();
			if(payType.equals("WECHAT")) {

			}
			// 阿里服务消息
			else if(payType.equals("ALIPAY")) {
				// 给阿里发消息
				String userId = ycOrderSerialpay.getUserno();
				String deptName = ycOrderClinic.getDeptname();
				String doctorName = ycOrderClinic.getDoctorname();
				String patientName = ycPatient.getPatientName();
				int totalAmount = ycOrderSerialpay.getTotalmoney();
				String clinicDate = DateUtil.formatDate(ycOrderSerialpay.getPaytime());
				String orderId = ycOrderClinic.getOrderno();

				alipayAppletService.clinicMsgSuccessSend(userId, deptName, doctorName, patientName, totalAmount, clinicDate, orderId);
			}
		}
	}

	/**
	 * Creates the NUCL record in HIS and mirrors the outcome on both the order and the
	 * registration row found by order number.
	 */
	private void confirmNUCLOrder(YcOrder ycOrder) {
		YcOrderSerialpay ycOrderSerialpay = new YcOrderSerialpay();
		ycOrderSerialpay.setOrderid(ycOrder.getOrderid());
		ycOrderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(ycOrderSerialpay);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hisCode", ycOrder.getHisOrderId());
		params.put("patId", String.valueOf(ycOrder.getPatientid()));
		params.put("orderId", ycOrder.getOrderno());
		params.put("orderPayId", ycOrderSerialpay.getTransactionid());
		// The result is a plain map; a returnCode of 0 after Hutool conversion counts as success,
		// and returnMsg is stored as the reason otherwise.
		Map<String, Object> result = hisCallService.createNucl(params);
		YcOrderRegist orderRegist = new YcOrderRegist();
		orderRegist.setOrderno(ycOrder.getOrderno());
		orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
		if (Convert.toInt(result.get("returnCode")) == 0) {
			// 本地订单状态更新成功
			ycOrder.setOrderStatus(5);
			// The registration status is a string while the order status is an int, so the same
			// codes appear as "5" and 5, or "2" and 2.
			orderRegist.setOrderstatus("5");
		} else {
			// 本地订单更新失败
			ycOrder.setOrderStatus(2);
			ycOrder.setReason((String) result.get("returnMsg"));
			orderRegist.setOrderstatus("2");
		}
		orderRegist.setUpdatetime(new Date());
		// The order is saved before the registration row; the two updates are separate calls.
		ycOrderService.updateYcOrder(ycOrder);
		orderRegist.setUpdatetime(new Date());
		ycOrderRegistService.updateYcOrderRegist(orderRegist);
	}

	/**
	 * 缴纳住院预交金
	 * 
	 * @param ycOrder
	 */
	private void confirmINHOSPOrder(YcOrder ycOrder) {
		YcOrderSerialpay ycOrderSerialpay = new YcOrderSerialpay();
		ycOrderSerialpay.setOrderid(ycOrder.getOrderid());
		ycOrderSerialpay = ycOrderSerialpayService.selectYcOrderSerialpay(ycOrderSerialpay);

		// 调HIS
		Map<String, Object> params = new HashMap<String, Object>();
		// 预缴金额
		// his订单号
		params.put("visitId", ycOrder.getHisOrderId());
		params.put("patId", String.valueOf(ycOrder.getPatientid()));
		params.put("orderId", ycOrder.getOrderno());
		params.put("orderPayId", ycOrderSerialpay.getTransactionid());
		// The deposit amount is turned into text by string concatenation with the serial's pay
		// money.
		params.put("payAmount", ycOrderSerialpay.getPaymoney() + "");
		YcPatient patient = patientService.selectYcPatientById(ycOrder.getPatientid());
		params.put("patName", patient.getPatientName());
		// HIS needs the patient's name for the deposit, so the patient is loaded just before this
		// call.
		HisResult result = hisCallService.payIpDeposit(params);
		if (result.isSucess()) {

			// 本地订单状态更新成功
			ycOrder.setOrderStatus(5);
			ycOrderService.updateYcOrder(ycOrder);
		} else {
			// 本地订单更新失败
			ycOrder.setOrderStatus(2);
			ycOrder.setReason(result.getReturnMsg());
			ycOrderService.updateYcOrder(ycOrder);
		}
	}

	private void confirmRecordOrder(YcOrder ycOrder) {

		// Record orders need no HIS call; the order is marked 5 and the medical record with the
		// same order number is set to status 3.
		ycOrder.setOrderStatus(5);
		ycOrderService.updateYcOrder(ycOrder);

		MedicalRecord medicalRecord = new MedicalRecord();
		medicalRecord.setOrderNo(ycOrder.getOrderno());
		medicalRecord.setStatus(3);
		medicalRecord.setUpdateTime(new Date());

		medicalRecordService.updateByOrderNo(medicalRecord);
	}

	/**
	 * 个人挂号退款完成
	 * 
	 * @param ycOrder
	 */
	private void refundPreRegOrder(YcOrder ycOrder) {
		YcOrderRegist orderRegist = new YcOrderRegist();
		orderRegist.setOrderno(ycOrder.getOrderno());
		orderRegist.setOrderstatus("7");
		// Only a registration row still in status "7" for this order number is moved to "6"; if
		// none matches, neither the registration nor the order is changed.
		orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
		if (orderRegist != null) {
			orderRegist.setOrderstatus("6");
			orderRegist.setUpdatetime(new Date());
			ycOrderRegistService.updateYcOrderRegist(orderRegist);

			ycOrder.setOrderStatus(6);
			ycOrderService.updateYcOrder(ycOrder);
		}

	}

	/**
	 * 当日挂号退款
	 * 
	 * @param ycOrder
	 */
	private void refundCurRegOrder(YcOrder ycOrder) {
		YcOrderRegist orderRegist = new YcOrderRegist();
		orderRegist.setOrderno(ycOrder.getOrderno());
		orderRegist.setOrderstatus("5");
		// Same-day refunds look for a registration row in status "5", mark it "6", and then ask
		// the registration service to release its lock.
		orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
		if (orderRegist != null) {
			orderRegist.setOrderstatus("6");
			orderRegist.setUpdatetime(new Date());
			ycOrderRegistService.updateYcOrderRegist(orderRegist);

			// 解锁门诊
			registHealthService.cancelLockCurRegOrder(orderRegist);
		}
	}

	/**
	 * 检验退款
	 * 
	 * @param ycOrder
	 */
	private void refundNuclOrder(YcOrder ycOrder) {
		YcOrderRegist orderRegist = new YcOrderRegist();
		orderRegist.setOrderstatus("1");
		orderRegist.setOrderno(ycOrder.getOrderno());
		// A registration row in status "1" leads to order status 2 with a manual-refund reason and
		// the registration row set to "6".
		orderRegist = ycOrderRegistService.selectYcOrderRegist(orderRegist);
		if (orderRegist != null) {
			// 本地订单更新失败
			ycOrder.setOrderStatus(2);
			ycOrder.setReason("系统异常，手动退款");
			ycOrderService.updateYcOrder(ycOrder);

			orderRegist.setOrderstatus("6");
			orderRegist.setUpdatetime(new Date());
			ycOrderRegistService.updateYcOrderRegist(orderRegist);
		}
	}

	/**
	 * 门诊退款
	 * 
	 * @param ycOrder
	 */
	private void refundClinicRegOrder(YcOrder ycOrder) {
		// 全退款
		ycOrder.setOrderStatus(6);
		// An update that changes no rows is only logged; the refund itself is not undone.
		int result = ycOrderService.updateYcOrder(ycOrder);
		if (result < 1) {
			logger.info("退费成功，状态修改失败，订单号码：{}", ycOrder.getOrderno());
		}
	}

	/**
	 * 缴纳住院预交金退款
	 * 
	 * @param ycOrder
	 */
	private void refundInhospOrder(YcOrder ycOrder) {
		// 全退款
		ycOrder.setOrderStatus(6);
		// As with clinic refunds, a zero row count on the status update is logged with the order
		// number and nothing more.
		int result = ycOrderService.updateYcOrder(ycOrder);
		if (result < 1) {
			logger.info("住院缴费退费成功，状态修改失败，订单号码：{}", ycOrder.getOrderno());
		}
	}

	/**
	 * The method is synchronized on this service instance and hands the lock row to the mapper,
	 * which decides whether a second lock for the same order number and pay type succeeds or
	 * throws.
	 */
	@Override
	public synchronized Integer payLock(String orderno, String payType, Date createTime) {
		return ycPayCallbackMapper.payLock(orderno, payType, createTime);
	}
}
