CREATE TABLE IF NOT EXISTS yc_patient (
  patientid BIGINT NOT NULL AUTO_INCREMENT,
  cardno VARCHAR(255),
  openid VARCHAR(255),
  patient_name VARCHAR(255),
  cardid VARCHAR(255),
  channel VARCHAR(255),
  del_flag INT DEFAULT 1,
  PRIMARY KEY (patientid)
);

CREATE TABLE IF NOT EXISTS yc_user (
  userid BIGINT NOT NULL AUTO_INCREMENT,
  username VARCHAR(255),
  user_type VARCHAR(255),
  password VARCHAR(255),
  active_key VARCHAR(255),
  activated TINYINT(1),
  PRIMARY KEY (userid)
);

CREATE TABLE IF NOT EXISTS yc_oauth (
  id BIGINT NOT NULL AUTO_INCREMENT,
  userid BIGINT,
  auth_type VARCHAR(255),
  openid VARCHAR(255),
  appid VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS yc_authority (
  id BIGINT NOT NULL AUTO_INCREMENT,
  userid BIGINT,
  authority VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS yc_inhosp_patient (
  id BIGINT NOT NULL AUTO_INCREMENT,
  userid BIGINT,
  patientid BIGINT,
  patient_name VARCHAR(255),
  inhosp_no VARCHAR(255),
  openid VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS yc_msg (
  msg_id BIGINT NOT NULL AUTO_INCREMENT,
  openid VARCHAR(255),
  msg_type VARCHAR(255),
  content TEXT,
  PRIMARY KEY (msg_id)
);

CREATE TABLE IF NOT EXISTS yc_pay_callback (
  pay_callback_id BIGINT NOT NULL AUTO_INCREMENT,
  content TEXT,
  payname VARCHAR(255),
  paytype VARCHAR(255),
  PRIMARY KEY (pay_callback_id)
);

CREATE TABLE IF NOT EXISTS mk_applet_request (
  mk_id BIGINT NOT NULL AUTO_INCREMENT,
  mk_request_method VARCHAR(255),
  mk_applet_request_data TEXT,
  mk_applet_response_data TEXT,
  mk_insurance_response_data TEXT,
  create_time DATETIME,
  PRIMARY KEY (mk_id)
);

CREATE TABLE IF NOT EXISTS mk_insurance_pay (
  mk_id BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  psnacctpay DECIMAL(12,2),
  feesumamt DECIMAL(12,2),
  fundpay DECIMAL(12,2),
  ownpayamt DECIMAL(12,2),
  oth_fee_amt DECIMAL(12,2),
  pay_auth_no VARCHAR(255),
  medtype VARCHAR(255),
  userid VARCHAR(255),
  mdtrtcerttype VARCHAR(255),
  idtype VARCHAR(255),
  out_trade_no VARCHAR(255),
  ordstas VARCHAR(255),
  payordid VARCHAR(255),
  paytoken VARCHAR(255),
  mdtrtid VARCHAR(255),
  medorgord VARCHAR(255),
  tradeno VARCHAR(255),
  idno VARCHAR(255),
  username VARCHAR(255),
  medins_setl_id VARCHAR(255),
  approvedtime DATETIME,
  PRIMARY KEY (mk_id)
);

CREATE TABLE IF NOT EXISTS yc_order (
  orderid BIGINT NOT NULL AUTO_INCREMENT,
  userid BIGINT,
  patientid BIGINT,
  hospid BIGINT,
  openid VARCHAR(255),
  orderno VARCHAR(255),
  ordertype VARCHAR(255),
  his_order_id VARCHAR(255),
  his_order_pay_id VARCHAR(255),
  receipt_id VARCHAR(255),
  reason TEXT,
  order_status INT,
  totalmoney INT,
  pay_status INT,
  his_status INT,
  insure_status INT,
  createtime DATETIME,
  PRIMARY KEY (orderid)
);

CREATE TABLE IF NOT EXISTS yc_order_clinic (
  clinic_orderid BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  patientid BIGINT,
  totalmoney BIGINT,
  orderno VARCHAR(255),
  deptname VARCHAR(255),
  deptno VARCHAR(255),
  doctorno VARCHAR(255),
  doctorname VARCHAR(255),
  his_patientid VARCHAR(255),
  his_orderid VARCHAR(255),
  visitid VARCHAR(255),
  openid VARCHAR(255),
  createtime DATETIME,
  updatetime DATETIME,
  PRIMARY KEY (clinic_orderid)
);

CREATE TABLE IF NOT EXISTS yc_order_clinic_detail (
  clinic_detailid BIGINT NOT NULL AUTO_INCREMENT,
  clinic_orderid BIGINT,
  orderid BIGINT,
  detailamount VARCHAR(255),
  detailcount VARCHAR(255),
  detailfee VARCHAR(255),
  detailid VARCHAR(255),
  detailname VARCHAR(255),
  detailprice VARCHAR(255),
  detailspec VARCHAR(255),
  detailtypeid VARCHAR(255),
  detailunit VARCHAR(255),
  PRIMARY KEY (clinic_detailid)
);

CREATE TABLE IF NOT EXISTS yc_order_inhosp (
  inhosp_orderid BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  patientid BIGINT,
  totalmoney INT,
  orderno VARCHAR(255),
  his_orderid VARCHAR(255),
  openid VARCHAR(255),
  createtime DATETIME,
  updatetime DATETIME,
  PRIMARY KEY (inhosp_orderid)
);

CREATE TABLE IF NOT EXISTS yc_order_refundpay (
  refundpayid BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  serialpayid BIGINT,
  paytype VARCHAR(255),
  outrefundno VARCHAR(255),
  refundstatus INT,
  money INT,
  refundtime DATETIME,
  createtime DATETIME,
  PRIMARY KEY (refundpayid)
);

CREATE TABLE IF NOT EXISTS yc_order_regist (
  regist_orderid BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  patientid BIGINT,
  deptno VARCHAR(255),
  deptname VARCHAR(255),
  doctorno VARCHAR(255),
  doctorname VARCHAR(255),
  regdate VARCHAR(255),
  his_patientid VARCHAR(255),
  orderstatus VARCHAR(255),
  his_orderid VARCHAR(255),
  openid VARCHAR(255),
  remark TEXT,
  orderno VARCHAR(255),
  ordertype VARCHAR(255),
  totalmoney INT,
  fee INT,
  treatfee INT,
  createtime DATETIME,
  updatetime DATETIME,
  PRIMARY KEY (regist_orderid)
);

CREATE TABLE IF NOT EXISTS yc_order_serialpay (
  serialpayid BIGINT NOT NULL AUTO_INCREMENT,
  orderid BIGINT,
  patientid BIGINT,
  outtradeno VARCHAR(255),
  transactionid TEXT,
  prepayid VARCHAR(255),
  paytype VARCHAR(255),
  userno VARCHAR(255),
  serialno VARCHAR(255),
  paynocestr VARCHAR(255),
  openid VARCHAR(255),
  paystatus INT,
  money INT,
  totalmoney INT,
  paymoney INT,
  del_flag INT DEFAULT 1,
  paytime DATETIME,
  updatetime DATETIME,
  PRIMARY KEY (serialpayid)
);

CREATE TABLE IF NOT EXISTS yc_medical_record (
  record_id BIGINT NOT NULL AUTO_INCREMENT,
  order_no VARCHAR(255),
  status INT,
  update_time DATETIME,
  PRIMARY KEY (record_id)
);

CREATE TABLE IF NOT EXISTS yc_healthCard_apptoken (
  id BIGINT NOT NULL AUTO_INCREMENT,
  apptoken VARCHAR(512),
  expiresIn BIGINT,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS yc_department (
  deptId VARCHAR(64) NOT NULL,
  department VARCHAR(255),
  PRIMARY KEY (deptId)
);

CREATE TABLE IF NOT EXISTS yc_pay_lock (
  id BIGINT NOT NULL AUTO_INCREMENT,
  orderno VARCHAR(64) NOT NULL,
  pay_type VARCHAR(32),
  create_time DATETIME,
  PRIMARY KEY (id),
  UNIQUE KEY uk_pay_lock_orderno (orderno)
);

CREATE TABLE IF NOT EXISTS yc_regist_lock (
  idNumber VARCHAR(64) NOT NULL,
  PRIMARY KEY (idNumber)
);
