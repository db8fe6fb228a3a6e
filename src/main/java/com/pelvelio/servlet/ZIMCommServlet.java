/*
 * Dispatches every GET and POST to processComm, which reads the "action" parameter, runs the
 * matching branch and writes one string result back. When a "callback" parameter is present, that
 * string is wrapped by InterfaceServlet.jsonp first. init has to run before any request: it parses
 * local configuration, initializes StartTask, registers VTChatSession class info and starts the
 * StartTask thread; destroy stops StartTask.exec. Login state is shared across requests through
 * the static SubChlObj.pubsubObjMap, keyed by phone number. Errors are logged rather than reported
 * to the caller, so a branch that throws writes no response body.
 */
package com.pelvelio.servlet;

import atg.taglib.json.util.JSONObject;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.ATU;
import com.qp.tools.JSONU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ATBO;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.SSCTools;
import com.pelvelio.db.SubChlHttpObj;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.db.VTChatSession;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.StartTask;
import com.pelvelio.task.TXTask;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.TTDAO;
import com.pelvelio.tools.TXTools;
import com.pelvelio.tools.WXU;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZIMCommServlet extends HttpServlet {

	private static final long serialVersionUID = -6613276920757772603L;
	/**
	 * Logger named "AT", passed explicitly to every LogUtil call in this class.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public static ConcurrentHashMap<String, String> botBefMap = new ConcurrentHashMap<String, String>(); 
	public DAOTools dao;
	/**
	 * Static handle on the StartTask runnable that init starts on its own thread.
	 */
	public static StartTask st;

	

	/**
	 * Shuts down StartTask.exec before the container's own destroy runs.
	 */
	public void destroy() {
		LogUtil.warn("ZIMCommServlet destroy all begin", SKIP_Logger);
		StartTask.exec.shutdownNow();
		LogUtil.warn("ZIMCommServlet destroy all end", SKIP_Logger);
		super.destroy();
	}

	public void init() throws ServletException {
		this.dao = new DAOTools();
		// Logs a fixed startup marker at warn level.
		LogUtil.warn("all start static  DATA 2013-01-31 ADD TAGwm spe ans change,13, rev logout agentQQ log add WM QC fileName vt_chatsession vt_chatsession MYD modify qq keepalive hangup qq timestatme and isOutBound qq spe ans 0226qq bug GET_FRIEND_UIN2_URL ret and uin 100000 0227qq relogin 0301qq relogin 0306 & update ptwebqqboc robot0225 boc bot Process Sql 0305 red5 conf load qq logout & bug initSucess weixin test WM QC fileName vt_chatsession 0220BOC 0703mysql new jdbc chatBeginTime MYD0020 \u5df2\u63a8\u9001coline logout 1224WM vt_chatsession insert and update 0626no xmpp rebuild 140209vt_chatsession z3000_ext 140612",
				SKIP_Logger);
		// 本地配置文件
		if (!ATUtility.hasParse) {
			// Runs only while ATUtility.hasParse is false, so configuration that is already loaded
			// is not parsed again.
			ATUtility.parseConfAT();
		}

		//初始化表存储过程等信息
		StartTask.init();
		
		// Stores the map built by DAOTools.getClassInfo for VTChatSession in
		// DAOTools.classInfoMap, keyed by the class's fully qualified name.
		Class rowClass = null;
		rowClass = VTChatSession.class;
		HashMap classInfo = DAOTools.getClassInfo(rowClass);
		DAOTools.classInfoMap.put(rowClass.getName(), classInfo);

		// If creating or starting the task thread fails, the failure is logged and init still
		// completes, so the servlet serves requests without that thread.
		try {
			st = new StartTask();
			//start the TASK thread
			new Thread(st, "at task thread ").start();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

		super.init();
	}

	/**
	 * Exceptions from processComm are logged here, so the container sees a normal completion.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			processComm(request, response);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Handled the same way as doPost, so every action works with either method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			processComm(request, response);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Each action branch sets ret, or leaves it null. The shared tail after the branches wraps ret
	 * for JSONP if needed and writes it. A null ret produces an empty body because writeAll writes
	 * nothing for null.
	 */
	public void processComm(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		String ret = null;
		String phoneNum = request.getParameter("phoneNum");
		String callback = request.getParameter("callback");
		// With no action, the method returns before touching the session and writes nothing.
		if (action == null) {
			return;
		}
		// ATKeepAlive requests are the only ones left out of this debug line.
		if(!action.equals("ATKeepAlive")){
			LogUtil.debug("actino:" + action + " phoneNum:" + phoneNum + " callback"
					+ callback, SKIP_Logger);
		}
		// 3小时
		request.getSession().setMaxInactiveInterval(10800);
		try {
			// ret is set only for a non-empty msg, so an empty msg gets an empty reply.
			if (action.equals("SSC_AT_MSG")) {
				String msg = request.getParameter("msg");
				if (msg != null && msg.length() > 0) {
					msg = ATU.decodeUTF2(msg);
					SSCTools.ToSSCMsgQ(msg);
					ret = "rev ok";
				}
			} else if (action.equals("zimLogin")) {
				// hasSet records whether the caller supplied phoneNum; if not, the number comes
				// from ATUtility.getColineNo.
				String servNick = "";
				boolean hasSet = false;
				if (phoneNum != null && phoneNum.length() > 0) {
					hasSet = true;
				} else {
					phoneNum = ATUtility.getColineNo();
				}
				String ispubsub = request.getParameter("pubConType");
				// An absent or empty pubConType defaults to 2, which selects SubChlHttpObj; 1
				// selects SubChlObj. A non-numeric value makes parseInt throw, and the outer catch
				// logs it with no reply.
				int pubType = 2;
				if (ispubsub == null || ispubsub.length() == 0) {
					pubType = 2;
				} else {
					pubType = Integer.parseInt(ispubsub);
				}
				PubSubInterface scTmp = null;
				String ip = ATU.getIpAddr(request);
				// An existing entry for the number is reused, so a repeated login keeps the same
				// object but gets a fresh servNick.
				if (SubChlObj.pubsubObjMap.containsKey(phoneNum)) {
					scTmp = SubChlObj.pubsubObjMap.get(phoneNum);
				} else {
					if (pubType == 2) {
						scTmp = new SubChlHttpObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), phoneNum, phoneNum, ip, hasSet);
					} else if (pubType == 1) {
						scTmp = new SubChlObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), phoneNum, phoneNum, ip, "clientChat", hasSet);
					}
				}
				// The seed from ATUtility.getSmackSeed indexes StartTask.smackList. The name found
				// there is looked up in pubsubObjMap, and that entry's selfNick becomes servNick;
				// for example, seed "0" uses smackList.get(0).
				int smackIndex = Integer.parseInt(ATUtility.getSmackSeed());
				String imNum = StartTask.smackList.get(smackIndex);
				LogUtil.debug("zimLogin " + imNum + " " + StartTask.smackList.size(), SKIP_Logger);
				servNick = ((SubChlObj) SubChlObj.pubsubObjMap.get(imNum)).selfNick;

				scTmp.setServNick(servNick);
				// The put comes after setServNick, so the map always holds the object with its
				// nick set.
				SubChlObj.pubsubObjMap.put(phoneNum, scTmp);

				// Fields are joined by "RET#". For example, phoneNum 1001 gives "1001RET#" + ip +
				// "RET#" + current millis + "RET#" + nick.
				ret = phoneNum + "RET#" + ip + "RET#" + System.currentTimeMillis() + "RET#" + servNick;
				LogUtil.debug("zimLogin phoneNum:[" + phoneNum + "] return:[" + ret + "]", SKIP_Logger);

			} else if (action.equals("zimLogout")) {
				LogUtil.debug(
						SubChlObj.pubsubObjMap.containsKey(phoneNum) + "  "
								+ " ZIM_LOGOUT scTmp.userJid:" + "phoneNum:"
								+ phoneNum, SKIP_Logger);
				String rchl = request.getParameter("rchl");
				String peerNick = request.getParameter("peerNick");
				String peerNickMsg = request.getParameter("peerNickMsg");
				// The string returned by ATUtility.ATLogout is sent back unchanged.
				ret = ATUtility.ATLogout(phoneNum, rchl,peerNick,peerNickMsg);
			} else if (action.equals("zimGetAllIMR")) {
				String imName = request.getParameter("imName");
				ret = ATBO.loadIMR(imName);
			} else if (action.equals("zimRefreshIMR")) {
				String imName = request
						.getParameter("imName");
				// The response carries only refreshIMR's result; refreshPageConf runs afterwards
				// for its side effect.
				ret = ATBO.refreshIMR(imName);
				ATBO.refreshPageConf();
			} else if (action.equals("loadDirectAns")) {
				String cusAsk = request.getParameter("content");
				// The container decoded the parameter as ISO-8859-1; getting those bytes back and
				// rebuilding as UTF-8 recovers the UTF-8 text. A missing content parameter throws
				// here, and the outer catch logs it.
				cusAsk = new String(cusAsk.getBytes("ISO-8859-1"), "UTF-8");
				// the question goes to the database as a parameter
				ret = DAOTools
				.easyQueryXml2("select id,speAns from VT_BotProcess where cusAsk=? and speAns!=''",
						"ZDesk", "VT_BotProcess", true, "utf-8", new Object[] { cusAsk });
			} else if (action.equals("talkToRobot")) {
				String content = request.getParameter("content");
				// Empty content is skipped before re-decoding, leaving ret null.
				if(!ATU.isEmpty(content)){
				content = new String(content.getBytes("ISO-8859-1"), "UTF-8");
				ret = ATBO.talkToBot(content);
				}
			} else if (action != null
					&& "loadZIMConfigs".equals(action)) {

				LogUtil.debug("loadZIMConfigs begin", SKIP_Logger);
				ret = ATUtility.loadAllZIMConf();

			} else if (action != null
					&& "speLoad".equals(action)) {
				
				// The start time is used only for the duration logged at the end of this branch.
				long startTime = System.currentTimeMillis();
				
				String sql = request.getParameter("speCode");
				String dbId = request.getParameter("dId");
				String tableName = request.getParameter("tn");
				if (sql != null && sql.length() > 0) {
					sql = ATUtility.decodeUTF2(sql);
					LogUtil.debug("EasyQueryXml sql:" + sql + " dbId:"
							+ dbId + " tableName:" + tableName + " encode sql:"
							+ request.getParameter("speCode"), SKIP_Logger);
					// The query runs only when dId and tn are both given. A non-empty result is
					// then passed through ATUtility.encodeStr before it is returned.
					if (sql != null && sql.length() > 0 && dbId != null && tableName != null) {
						ret = DAOTools.easyQueryXml(sql, dbId, tableName,
								true, null);
					}
					if(ret != null && ret.length() > 0){
						ret = ATUtility.encodeStr(ret);					
					}
					LogUtil.debug(
							(ret == null ? 0 : ret.length()) + " EasyQueryXml end time span :"
									+ (System.currentTimeMillis() - startTime),
							SKIP_Logger);
				}
			}else if (action.equals("zimServerLog")) {
				// Only logs the re-decoded content; ret stays null.
				String content = request.getParameter("content") == null ? ""
						: new String(request.getParameter("content").getBytes("ISO-8859-1"), "UTF-8");
				LogUtil.debug("ZIM_SERVER_LOG:" + content, SKIP_Logger);
			}else if (action.equals("zimisIdLogout")) {
				String phoneNumId = request.getParameter("phoneNumId");
				// Returns "true" when the id is still a key in pubsubObjMap, and "false" otherwise
				// or when the id is empty.
				if (phoneNumId != null && phoneNumId.length() > 0
						&& SubChlObj.pubsubObjMap.containsKey(phoneNumId)) {
					ret = "true";
				} else {
					ret = "false";
				}
				LogUtil.debug(phoneNumId + " ZIM_IS_ID_LOGOUT ret:" + ret, SKIP_Logger);
			}else if(action.equals("ATKeepAlive")){
				ret = "alive";
			}else if(action.endsWith("ZING_MSG_SESSION_INFO")){
				// Matched with endsWith, so any action ending in this suffix lands here; no reply
				// text is set.
				ATBO.saveSessionInfo2(request);
			}else if(action.equals("ZIM_WX_PUBLIC_LOGIN")){     
			}else if(action.equals("ZIM_WX_PUBLIC_TXT_MSG")){
				String openId = request.getParameter("openId");
				String content = request.getParameter("content");
				String wid = request.getParameter("weixinId"); // maybe null
				String param = request.getParameter("param");
				// get openId from param
				if(param != null && param.length() > 0){
					LogUtil.debug(param + " param  " + URLDecoder.decode(param), SKIP_Logger);
					// A param such as "abc_ZSP_w1" splits into ["abc", "w1"], replacing openId
					// with abc and wid with w1. URLDecoder.decode is applied only for the log
					// line.
					String[] pts = param.split("_ZSP_");
					// 本地调试没有参数
					if(pts != null && pts[0] != null){
						openId = pts[0];
						wid = pts[1];
					}
				}			
				// WXU.wx_parsePublicTxtMsg runs only when both content and openId are known;
				// otherwise the values are just logged.
				if(content != null && openId != null){
					ret = WXU.wx_parsePublicTxtMsg(content, request.getParameter("isEncode"),
							wid, openId, String.valueOf(System.currentTimeMillis()));  
					}else{
					LogUtil.debug("ZIM_WX_PUBLIC_TXT_MSG[openId]:" + openId + "[content]:" + content, SKIP_Logger);
				}
			}else if(action.equals("ZIM_DIRECT_S_MSG")){
				String msg = request.getParameter("msg");               
				LogUtil.debug("ZIM_DIRECT_S_MSG msg:" + msg, SKIP_Logger);
				if(msg != null && msg.length() > 0){
					msg = ATU.decodeUTF2(msg);      
					// The decoded text is parsed into a JSONObject, and both the object and the
					// raw text go to WXU.parseMsg. The reply is "rev ok" followed by any non-empty
					// text it returns.
					JSONObject result = new JSONObject(msg);
					String ret2 = WXU.parseMsg(result, msg);
					ret = "rev ok";
					if (ret2 != null && ret2.length() > 0) {
						ret += ret2;
					}
				} 
			}else if(action.equals("ZIM_WX_PUBLIC_VOICE") || action.equals("CMD_CQ")){ // cmd_cq can not from client		
			}else if(action.equals("CMD_CQ_ONLY")){
				String openId = request.getParameter("openId");
				String wid = request.getParameter("weixinId"); // maybe null
				// The cache key is openId plus "_ZSP_ID", e.g. "abc_ZSP_ID". Its JSON supplies
				// sscNum, agentNum and rchl for SSCMsgCancelQueue, which is called with the code
				// "10".
				String openidJson = MemTools.get(openId + "_ZSP_ID");
				if (!ATU.isEmpty(openidJson)) {
					HashMap openInfoMap = JSONU.Json2Map(openidJson);
					String type = (String) openInfoMap.get("type");
					String sscNum = (String) openInfoMap.get("sscNum");
					String rchl = (String) openInfoMap.get("rchl");
					String agentNum = (String) openInfoMap.get("agentNum");
					LogUtil.debug("action: " + action + " openId:" + openId + " wid:" + wid + " type:" + type
							+ " sscNum:" + sscNum + " agentNum:" + agentNum + " rchl:" + rchl, SKIP_Logger);
					WXU.SSCMsgCancelQueue(String.valueOf(10), sscNum, agentNum, rchl,
							openId);
				} else {
					LogUtil.error("CMD_CQ_ONLY openidJson is null " + openId + " " + wid, SKIP_Logger);
				}
				// "HANG_UP_OK" is returned whether or not cached data was found.
				ret = "HANG_UP_OK";
			} else if (action.equals("RefreshAnsConf")) {
				ATUtility.refreshAnsConf();
			}else if (action.endsWith("SAVE_MYD")) {
				// Like the next branch, this matches by suffix through endsWith rather than by
				// exact name.
				ATBO.saveMYD(request);
			}
			else if (action.endsWith("SAVE_BUSINESS_AGENT")) {

				ATBO.saveBusinessAgent(request);
			}else if(action.equals("zimTXLogin")){		
				// The txNo parameter carries the account number for every login-style action
				// below. The "type" parameter is reused with a different meaning in each of them.
				String qqNO = request.getParameter("txNo");
				LogUtil.debug(action + " ZIM_TX_LOGIN " + qqNO, SKIP_Logger);
				ret = TXTools.loginTXAndGetInfo(qqNO);
			}else if (action.equals("zimTXLogout")) {
				String qqNO = request.getParameter("txNo");
				LogUtil.debug(action + " ZIM_TX_LOGOUT " + qqNO + " TXTask.allTXMap.containsKey(txNo)" + TXTask.allTXMap.containsKey(qqNO) , SKIP_Logger);
				ret = TXTools.logoutTx(qqNO);
			}else if (action.equals("zimFetionLogin")) {
				String fetionNO = request.getParameter("txNo");
				String verifImg = request.getParameter("check");
				LogUtil.debug(action + " ZIM_FETION_LOGIN " + fetionNO, SKIP_Logger);
				ret = TXTools.loginFetion(fetionNO, verifImg);
			}else if (action.equals("zimEmailLogin")) {
				String email = request.getParameter("txNo");
				String isGetMail = request.getParameter("type");
				LogUtil.debug(action + " ZIM_EMAIL_LOGIN " + email, SKIP_Logger);
				ret = TXTools.loginEmail(email, isGetMail);
			}else if (action.equals("zimWeiBoLogin")) {
				String weiBoNum = request.getParameter("txNo");
				String checkCode = request.getParameter("type");
				LogUtil.debug(action + " ZIM_WEIBO_LOGIN " + weiBoNum, SKIP_Logger);
				ret = TXTools.loginWeiBo(weiBoNum, checkCode);
			}else if (action.equals("zimReqLoginImg")) {
				String loginNum = request.getParameter("txNo");
				String loginCode = request.getParameter("type");
				LogUtil.debug(action + " ZIM_REQ_LOGIN_IMG " + loginNum, SKIP_Logger);
				ret = TXTools.reqLoginImg(loginNum, loginCode);
			}else if (action.equals("checkAndAssignQQ")) {
				String  userQq = request.getParameter("userqq");
				LogUtil.debug(action + " ZIM_TX_ASSIGN_AND_CHECK_QQ_NO " + userQq, SKIP_Logger);
				ret = TXTools.assignAndCheckTx(userQq);
			}else if (action.equals("getAvailableQQ")) {
				ret = TXTools.getAvailableTxNo();
			}else if(action.equals("initQQChat")){
				// self jid  peer qq 2 chat 
				ret = TXTools.initTxChat(request.getParameter("selfJid"), request.getParameter("peerTxNo"));
			}else if(action.equals("sendQQMsgs")){
				ret = TXTools.sendTxMsgs(request.getParameter("qqNOs"), request.getParameter("qqMsg"));
			}else if(action.equals("zimTXSend")){
				String fromTx = request.getParameter("selfQQNo");
				String peerTx = request.getParameter("toQQNo");
				String msg = request.getParameter("content");
				// The sender's entry is looked up in TXTask.allTXMap by selfQQNo, and the boolean
				// result is mapped to a fixed reply text.
				boolean sent = TXTools.sendMsg(peerTx, msg, TXTask.allTXMap.get(fromTx));
				if(sent){
					ret = "send sucess";
				}else{
					ret = "send failed";
				}			
			}else if (action.equals("zimTXCheck")) {
				String checkValue = request.getParameter("check");
				String qqNo = request.getParameter("txNo");
				LogUtil.debug("ZIM_TX_CHECK:" + checkValue + " txNO:" + qqNo, SKIP_Logger);
				// Stores the value under the number in TXTools.checkValueMap, replacing any
				// earlier value; no reply text is set.
				if(checkValue != null && qqNo != null){
					TXTools.checkValueMap.put(qqNo, checkValue);
				}			
			} else if (action.equals("zimLoadVideoConf")) {
				// The query result is placed inside an XML header and a datasets element to form a
				// complete document.
				String sql = "SELECT peizhiItem,peizhiItemValue FROM DataItemAllocation WHERE sItem='视频'";
				StringBuffer nullBf = new StringBuffer();
				nullBf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				nullBf.append("<datasets>");
				String retSql = TTDAO.queryIVRXml2(sql, ("ZDesk"),
						"SQL_TYPE_COMMON", "SA_IVR_TREE");
				LogUtil.debug("ZIM_LOAD_VIDEO_CONF length:" + retSql.length(), SKIP_Logger);
				nullBf.append(retSql);
				nullBf.append("</datasets>");
				ret = nullBf.toString();
			} else if (action.equals("updateRobot")) {
				// Each missing parameter is passed as an empty string, so ATBO.updateBot never
				// receives null.
				ATBO.updateBot(
						(request.getParameter("ans") == null ? ""
								: request.getParameter("ans")), (request
								.getParameter("id") == null ? ""
								: request.getParameter("id")), (request
								.getParameter("desc") == null ? ""
								: request.getParameter("desc")));
			}
			
			// With a callback, the reply is wrapped for JSONP; without one, ret is written as is.
			String callbackStr;
			if (callback != null) {
				callbackStr = InterfaceServlet.jsonp(callback, ret);
			} else {
				callbackStr = ret;
			}
			try {
				// The encoding is set before getWriter, because the writer takes its charset at
				// the moment it is obtained.
				response.setCharacterEncoding("utf-8");
				PrintWriter out;
				out = response.getWriter();
				writeAll(out, callbackStr);
				out.flush();
				out.close();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} catch (Error e) {
			LogUtil.error("!!!Exxception zim server " + e.getMessage(), SKIP_Logger);
		}
	}

	/**
	 * Returns true and writes nothing for null text. Returns false when the writer is null or
	 * already in error. The caller ignores the result.
	 */
	public boolean writeAll(PrintWriter out, String str) {
		if (str == null) {
			return true;
		}
		if (out == null || out.checkError()) {
			return false;
		} else {
			out.write(str);
			return true;
		}
	}
}
