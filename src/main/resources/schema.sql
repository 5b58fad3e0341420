-- 账户模块的库表 (H2)，首次连接时若 T_ACCOUNT 不存在则执行
-- 按 ';' 逐条执行：语句与数据中不要出现分号

-- 操作员、功能与授权
CREATE TABLE IF NOT EXISTS T_OPERATOR (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS T_FUNCTION (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(50),
	functionIndex INT NOT NULL
);

CREATE TABLE IF NOT EXISTS T_OPERATOR_FUNCTION (
	operatorId VARCHAR(32) NOT NULL,
	functionId VARCHAR(32) NOT NULL,
	PRIMARY KEY (operatorId, functionId)
);

-- 优惠方案与规则，区间串格式 start-end-type-value#...
CREATE TABLE IF NOT EXISTS T_REWARD_RULE (
	id VARCHAR(32) PRIMARY KEY,
	ruleName VARCHAR(100),
	createTime VARCHAR(20),
	rewardRule VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS T_DISCOUNT_RULE (
	id VARCHAR(32) PRIMARY KEY,
	ruleName VARCHAR(100),
	createTime VARCHAR(20),
	ruleType VARCHAR(2),
	discountRule VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS T_PLAN (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(50),
	createTime VARCHAR(20),
	rewardRuleId VARCHAR(32),
	discountRuleId VARCHAR(32)
);

-- 卡产品与卡
CREATE TABLE IF NOT EXISTS T_CARD_PRODUCTION (
	id VARCHAR(32) PRIMARY KEY,
	name VARCHAR(50),
	planId VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS T_CARD (
	id VARCHAR(32) PRIMARY KEY,
	cardNum VARCHAR(50) NOT NULL UNIQUE,
	useTypeId VARCHAR(2),
	cardProductionId VARCHAR(32)
);

-- 初始数据：功能 6、10 授权给 admin
MERGE INTO T_OPERATOR (id, name) KEY (id) VALUES ('admin', '管理员');

MERGE INTO T_FUNCTION (id, name, functionIndex) KEY (id) VALUES ('6', '账户信息', 6);

MERGE INTO T_FUNCTION (id, name, functionIndex) KEY (id) VALUES ('10', '优惠方案管理', 10);

MERGE INTO T_OPERATOR_FUNCTION (operatorId, functionId) KEY (operatorId, functionId) VALUES ('admin', '6');

MERGE INTO T_OPERATOR_FUNCTION (operatorId, functionId) KEY (operatorId, functionId) VALUES ('admin', '10');

-- 账户表最后建：它存在即表示库已建好
CREATE TABLE IF NOT EXISTS T_ACCOUNT (
	id VARCHAR(32) PRIMARY KEY,
	accountNo VARCHAR(50) NOT NULL UNIQUE,
	rewards INT DEFAULT 0 NOT NULL,
	amount DECIMAL(12,2) DEFAULT 0 NOT NULL,
	totalTransAmt DECIMAL(12,2) DEFAULT 0 NOT NULL,
	cardTransAmt DECIMAL(12,2) DEFAULT 0 NOT NULL,
	cashTransAmt DECIMAL(12,2) DEFAULT 0 NOT NULL,
	status VARCHAR(2) DEFAULT '0' NOT NULL,
	deadLine VARCHAR(20)
)
