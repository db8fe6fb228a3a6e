-- Tables of the AT server, one database per DB id, and the seed settings rows.
CREATE DATABASE IF NOT EXISTS ZDesk DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS z3000 DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS z3000_ext DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS ZMonitor DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS ZQC DEFAULT CHARACTER SET utf8mb4;

USE ZDesk;
CREATE TABLE IF NOT EXISTS Z_ClientWinCfg (cwcCode VARCHAR(64) PRIMARY KEY, cwcValue TEXT);
CREATE TABLE IF NOT EXISTS ZBotQAndAQ (
  id INT AUTO_INCREMENT PRIMARY KEY, type VARCHAR(8), quesQ TEXT, ansId INT, `desc` TEXT, ans TEXT,
  Alias1 TEXT, Alias2 TEXT, Alias3 TEXT, key2 TEXT, preNode VARCHAR(255), treeName VARCHAR(255),
  FULLTEXT KEY ft_quesQ (quesQ), FULLTEXT KEY ft_key2 (key2)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ZBotQAndAP (
  id INT AUTO_INCREMENT PRIMARY KEY, type VARCHAR(8), quesQ TEXT, ansId INT, `desc` TEXT, ans TEXT,
  Alias1 TEXT, Alias2 TEXT, Alias3 TEXT);
CREATE TABLE IF NOT EXISTS ZBotQAndAO (
  id INT AUTO_INCREMENT PRIMARY KEY, type VARCHAR(8), quesQ TEXT, ansId INT, `desc` TEXT, ans TEXT,
  Alias1 TEXT, Alias2 TEXT, Alias3 TEXT);
CREATE TABLE IF NOT EXISTS ZBotQAndA (
  id INT AUTO_INCREMENT PRIMARY KEY, autoDesc TEXT, pinyinDesc TEXT, `desc` TEXT, ans TEXT, oneWordKey TEXT,
  Alias1 TEXT, Alias2 TEXT, Alias3 TEXT, Alias4 TEXT, Alias5 TEXT);
CREATE TABLE IF NOT EXISTS ZBotQAndAM (
  id INT AUTO_INCREMENT PRIMARY KEY, botAns TEXT, botDesc TEXT, openid VARCHAR(128), botId INT);
CREATE TABLE IF NOT EXISTS ZBotQCount (
  id INT AUTO_INCREMENT PRIMARY KEY, descc TEXT, ans TEXT, useCount INT,
  Alias1 TEXT, Alias2 TEXT, Alias3 TEXT, Alias4 TEXT, Alias5 TEXT);
CREATE TABLE IF NOT EXISTS VT_BotProcess (
  id INT AUTO_INCREMENT PRIMARY KEY, cusAsk TEXT, sWords TEXT, botAns TEXT, botWords TEXT, ww TEXT,
  matchCount TEXT, misCount TEXT, speAns TEXT);
CREATE TABLE IF NOT EXISTS DataItemAllocation (
  id INT AUTO_INCREMENT PRIMARY KEY, bItem VARCHAR(64), peizhiItem VARCHAR(128), peizhiItemValue VARCHAR(255),
  productionId VARCHAR(64), generateTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP, sItem VARCHAR(64));
CREATE TABLE IF NOT EXISTS Z_TX_CO (
  colineNo BIGINT PRIMARY KEY, agentNum VARCHAR(64), openId VARCHAR(128), type INT, rchl VARCHAR(128),
  wid VARCHAR(128), inboundTime VARCHAR(32));
CREATE TABLE IF NOT EXISTS GroupChatMsg (
  id INT AUTO_INCREMENT PRIMARY KEY, groupId VARCHAR(128), sender VARCHAR(128), msgTime DATETIME, msg TEXT);
CREATE TABLE IF NOT EXISTS GroupInfo (id VARCHAR(128) PRIMARY KEY, lastChatTime DATETIME);
CREATE TABLE IF NOT EXISTS GroupUserList (
  groupId VARCHAR(128), cardUrlPeer VARCHAR(128), lastReadTime DATETIME, PRIMARY KEY (groupId, cardUrlPeer));
-- Agents by agent number (DAOTools.loadAgentInfo): seat (physical) name, login name, display name.
CREATE TABLE IF NOT EXISTS Z_AGENT_INFO (
  agentNum VARCHAR(64) PRIMARY KEY, phyName VARCHAR(128), loginName VARCHAR(128), name VARCHAR(128));
-- IM accounts (TXTools.loadCoTxMap; the fields db/TXInfo keeps): type 4 QQ, 5 Fetion, 7 e-mail (txNo the
-- address; hostSmtp host[:port], hostPop3 and pop3Port), 8 Weibo, 10 a WeChat public account (path its
-- front-end folder); defaultSK is the skill group its customers queue to.
CREATE TABLE IF NOT EXISTS Z_TX_ACCOUNT (
  txNo VARCHAR(128) PRIMARY KEY, type INT, password VARCHAR(255), nick VARCHAR(128), hostSmtp VARCHAR(128),
  hostPop3 VARCHAR(128), pop3Port INT, defaultSK VARCHAR(128), keyWords VARCHAR(255), path VARCHAR(128));

USE z3000;
CREATE TABLE IF NOT EXISTS SA_IVR_TREE (
  id INT AUTO_INCREMENT PRIMARY KEY, flow_name VARCHAR(64), node_id VARCHAR(64), parent_id VARCHAR(64),
  node_name VARCHAR(255), node_value TEXT);
CREATE TABLE IF NOT EXISTS SA_IVR_EVENT (
  id INT AUTO_INCREMENT PRIMARY KEY, flow_name VARCHAR(64), node_id VARCHAR(64), event_name VARCHAR(255),
  event_value TEXT);
CREATE TABLE IF NOT EXISTS SU_INIT_SKILLGROUP (group_name VARCHAR(64) PRIMARY KEY, group_desc VARCHAR(255));

USE z3000_ext;
CREATE TABLE IF NOT EXISTS VT_ChatSession (
  id INT AUTO_INCREMENT PRIMARY KEY, generateTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  inboundTime DATETIME, endTime DATETIME, MYD VARCHAR(64), MYD2 VARCHAR(255), colineNo VARCHAR(64),
  cusType VARCHAR(64), area VARCHAR(128), businessType1 VARCHAR(128), businessType2 VARCHAR(128),
  sgName VARCHAR(128), businessAgent1 VARCHAR(128), businessAgent2 VARCHAR(128), IMRBeginTime DATETIME,
  BotBeginTime DATETIME, BotTalkCount INT, agentAnsCount INT, CSRBeginTime DATETIME, sessionId VARCHAR(64),
  ringBeginTime DATETIME, chatBeginTime DATETIME, hangUpTime DATETIME, ip VARCHAR(64), cookie VARCHAR(255),
  agentId VARCHAR(64), agentName VARCHAR(128), cusName VARCHAR(128), queuePeriod INT, businessPerd INT,
  solvePerd INT, fileName VARCHAR(255), endType VARCHAR(64), KEY k_coline (colineNo));
CREATE TABLE IF NOT EXISTS VT_CoInfoTmp (
  colineNo VARCHAR(64) PRIMARY KEY, MYD VARCHAR(64), MYD2 VARCHAR(255), businessAgent1 VARCHAR(128),
  businessAgent2 VARCHAR(128), area VARCHAR(128), cookie VARCHAR(255), cusName VARCHAR(128));
CREATE TABLE IF NOT EXISTS VT_BotProcess (
  id INT AUTO_INCREMENT PRIMARY KEY, cusAsk TEXT, sWords TEXT, botAns TEXT, botWords TEXT, ww TEXT,
  matchCount TEXT, misCount TEXT, speAns TEXT);
CREATE TABLE IF NOT EXISTS LOG_SESSION_ID (session_id VARCHAR(64), begin_time DATETIME, caller_number VARCHAR(64));

USE ZMonitor;
CREATE TABLE IF NOT EXISTS Tbl_TJCallcenterMss (BusinessId VARCHAR(128), QueuingCount INT);

USE ZQC;
CREATE TABLE IF NOT EXISTS SU_QC_SOURCE_RECORD_DATA (
  id INT AUTO_INCREMENT PRIMARY KEY, plan_id INT, srn_name VARCHAR(64), channel INT, begin_time VARCHAR(32),
  end_time VARCHAR(32), call_number VARCHAR(64), caller_number VARCHAR(64), phone_number VARCHAR(64),
  channel_state INT, file_exist INT, file_size INT, record_length INT, associated_sg VARCHAR(128),
  file_name VARCHAR(255), file_location VARCHAR(255), generate_time VARCHAR(32), business_type VARCHAR(128),
  alias1 VARCHAR(255), alias2 VARCHAR(255), alias3 VARCHAR(255), is_mp3 VARCHAR(16), client_name VARCHAR(128),
  email_adresse VARCHAR(128), quartier VARCHAR(128), client_satisfy VARCHAR(64), texte_longueur INT,
  client_attendre_length INT, repeter_numero INT, ip_adresse VARCHAR(64), alias6 VARCHAR(255),
  colineUid VARCHAR(64));

-- The AT's settings (ConfInfo.confMapDBConf): bItem='system' rows of DataItemAllocation.
USE ZDesk;
DELETE FROM DataItemAllocation WHERE bItem='system' AND productionId='seed';
INSERT INTO DataItemAllocation (bItem, peizhiItem, peizhiItemValue, productionId) VALUES
 ('system','ttMaxThread','20','seed'), ('system','TTIP','127.0.0.1','seed'), ('system','TTIPRoute','127.0.0.1','seed'),
 ('system','TTPort','11211','seed'), ('system','ATPort','8201','seed'), ('system','SSCIP','127.0.0.1','seed'),
 ('system','SSCPort','8200','seed'), ('system','ttRThread','2','seed'), ('system','ttWThread','2','seed'),
 ('system','sscSubCount','1','seed'), ('system','nowOpenfireIp','127.0.0.1','seed'),
 ('system','recordServCount','1','seed'), ('system','recordTaskCount','1','seed'), ('system','recordip0','127.0.0.1','seed'),
 ('system','gRecServCount','1','seed'), ('system','gRecTaskCount','1','seed'), ('system','gRecip0','127.0.0.1','seed'),
 ('system','ProjectType','BOC','seed'), ('system','ZIMDOMAIN','127.0.0.1:8111','seed'),
 ('system','smsIp','127.0.0.1','seed'), ('system','smsPort','7890','seed'), ('system','smsUser','zdesk','seed'),
 ('system','smsPassword','zdesk','seed');

-- A demo WeChat public account and the IM skill group it queues to.
REPLACE INTO ZDesk.Z_TX_ACCOUNT (txNo, type, nick, defaultSK, path) VALUES ('gh_demo', 10, 'demo', 'dzyh', 'wxs');
REPLACE INTO z3000.SU_INIT_SKILLGROUP (group_name, group_desc) VALUES ('dzyh', 'IM_TRAN_电子银行');
-- Demo IM accounts: a QQ number on the QQ web service stand-in and a mailbox on GreenMail.
REPLACE INTO ZDesk.Z_TX_ACCOUNT (txNo, type, password, nick, hostSmtp, hostPop3, pop3Port, defaultSK) VALUES
 ('10001', 4, 'qq', 'bank QQ', NULL, NULL, NULL, 'dzyh'),
 ('svc@bank.local', 7, 'pw', 'bank mail', '127.0.0.1:3025', '127.0.0.1', 3110, 'dzyh');
