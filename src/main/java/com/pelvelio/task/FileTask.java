/*
 * Turns a queue of chat messages into per-conversation HTML transcript files and, when a
 * conversation ends, into report rows in two databases. run drains recordQ every 40 seconds and
 * hands each message to parseRecord, which finds or creates a FileInfo and a VTChatSession stored
 * under the same key, built from the two nicknames. parseReport treats any body containing ZING_
 * as a control message that fills session fields; every other body is escaped and appended to the
 * transcript. A hangup-type marker leads to onCoHangup, which completes the timings, loads extra
 * fields, writes the rows through saveSessionInfo, flushes the file and then removes both map
 * entries, so the next message between the same pair starts a new file and a new session.
 */
package com.pelvelio.task;

import atg.taglib.json.util.JSONObject;

import com.qp.tools.ATU;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.FileInfo;
import com.pelvelio.db.RecordData;
import com.pelvelio.db.RecordMsg;
import com.pelvelio.db.VTChatSession;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.ATParseEncoding;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.Utility;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jsoup.nodes.Entities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Producers add RecordMsg objects to recordQ and run consumes them; the two maps hold
 * per-conversation state from the first message until a hangup marker clears it.
 */
public class FileTask implements Runnable {

	/**
	 * Only the queue is a concurrent collection; the two maps are plain HashMaps keyed by the
	 * nickname pair key built in parseRecord.
	 */
	public FileTask() {
		recordQ = new ConcurrentLinkedQueue<RecordMsg>();
		chlMsgMap = new HashMap<String, FileInfo>();
		chlSessionMap = new HashMap<String, VTChatSession>();
	}

	public void run() {
		while (flag) {
			// Drains every queued message before sleeping; an exception from one message is logged
			// and the loop moves on to the next message.
			while (!recordQ.isEmpty()) {
				try {
					RecordMsg msg = recordQ.remove();
					LogUtil.debug("FileTask remove " + msg.msgBody, SKIP_Logger);
					// A false result only means the transcript append or write failed; the message
					// is not put back on the queue.
					if (!parseRecord(msg)) {
						LogUtil.debug(" parseRecord failed  " + msg.nickFrom + " " + msg.nickTo, SKIP_Logger);
					}
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				}
			}
			try {
				// Messages that arrive during this 40-second pause wait for the next pass. Because
				// flag is tested only at the top of the outer loop, stop takes effect after the
				// current drain and sleep. An interrupt is logged and the loop carries on.
				Thread.sleep(40000);
			} catch (InterruptedException e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}

	}

	/**
	 * Page head written as the first content of every new transcript file; it declares a gbk
	 * charset for the page.
	 */
	final public String headerStr = "<html> <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\"></meta>      <script type=\"text/javascript\"    src=\"../../js/soundmanager2-jsmin.js?v=2.575\"></script>  <script language=\"javascript\"> function Z_PreLoadImgxx(a,b,c) {try{ opener.Z_PreLoadImgxx(a,b,c); }catch(e){ parent.Z_PreLoadImgxx(a,b,c); }} </script>    </head>";

	/**
	 * Used for the time shown on each transcript line, for the time strings bound into the
	 * database rows and as the second-chance parser for session times.
	 */
	final public SimpleDateFormat formatx = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Compact timestamp pattern used only inside new transcript file names.
	 */
	final public SimpleDateFormat formatx2 = new SimpleDateFormat(
			"yyyyMMddHHmmss");
    /**
     * Day pattern that names the daily folder under record_data, both when a file is created and
     * when the record path is built.
     */
    final public SimpleDateFormat formatD = new SimpleDateFormat("yyyyMMdd");
    
	static public final String ZING_ANSWER_CALLBACK = "ZING_ANSWER_CALLBACK";

	static public final String ZING_MSG_VCARD = "ZING_MSG_VCARD";
	static public final String ZING_MSG_ASK_VCARD = "ZING_MSG_ASK_VCARD";
	static public final String ZING_MSG_INBOUND = "ZING_MSG_INBOUND";
	static public final String ZING_MSG_SESSION_INFO = "ZING_MSG_SESSION_INFO";
	static public final String ZING_MSG_FAILINBOUND_CLOSE = "ZING_MSG_FAILINBOUND_CLOSE";
	static public final String ZING_MSG_RINGFAIL = "ZING_MSG_RINGFAIL";
	static public final String ZING_MSG_INBOUND_CLOSE_AGENT = "ZING_MSG_INBOUND_CLOSE_AGENT";
	static public final String ZING_MSG_MYD = "ZING_MSG_MYD";
	static public final String ZING_MSG_KEEP_ALIVE_ASK = "ZING_MSG_KEEP_ALIVE_ASK";
	static public final String ZING_MSG_ANS_KEEP_ALIVE = "ZING_MSG_ANS_KEEP_ALIVE";
	static public final String AT_XMPP_MSG_LOGOUT = "AT_XMPP_MSG_LOGOUT";
	static public final String AT_XMPP_MSG_TEST = "AT_XMPP_MSG_TEST";

	/**
	 * parseReport matches these markers with indexOf, so a body that contains a marker anywhere is
	 * treated as that marker.
	 */
	static public final String ZING_MSG_ANSWER = "ZING_MSG_ANSWER";

	static public final String ZING_DELIVERY_RECEIPTS = "ZING_DELIVERY_RECEIPTS";

	static public final String ZING_MSG_TRANSFER = "ZING_MSG_TRANSFER";
	static public final String ZING_MSG_SKILL_TRANSFER = "ZING_MSG_SKILL_TRANSFER";
	static public final String ZING_MSG_OK_SKILL_TRANSFER = "ZING_MSG_OK_SKILL_TRANSFER";
	
	static public final String ZING_MSG_SERV_END_ALL_REPORT = "ZING_MSG_SERV_END_ALL_REPORT";

	/**
	 * Turns on the extra debug line at the start of parseRecord.
	 */
	public static boolean isFileDebug = true;

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
	/**
	 * Wakes every 30 seconds and walks chlSessionMap until flag2 is cleared; it only reads the
	 * map, and any exception ends the loop after it is logged.
	 */
	private class RecDogTask implements Runnable {
		public volatile boolean flag2 = true;

		public void run() {
			try {
				while (flag2) {
					try {
						Thread.sleep(30000);
					} catch (Exception e) {
					}
					long now = System.currentTimeMillis();
					for (Map.Entry entry : chlSessionMap
							.entrySet()) {
						String key = (String) entry.getValue();
						if (chlSessionMap.containsKey(key)) {
							VTChatSession obj = chlSessionMap.get(key);
						}

					}

				}

			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}

	};

    /**
     * The run loop sees the cleared flag only after its current drain and sleep.
     */
    public void stop() {
    	flag = false;
    }
	
	/**
	 * Returns true when the message was consumed, whether it was written, treated as a control
	 * message or dropped, and false only when writing the transcript line failed.
	 */
	public boolean parseRecord(RecordMsg msg) {
			
			if (isFileDebug) {
				LogUtil.debug("parseRecord " + msg.msgBody+" nickFrom:"+msg.nickFrom+" nickTo:"+msg.nickTo, SKIP_Logger);
			}
			// A message missing a sender, receiver or body is dropped but still reported as
			// handled, so run logs no failure for it.
			if (msg.nickFrom == null || msg.nickTo == null || msg.msgBody == null) {
				return true;
			}
			// Both directions of a conversation share one key. A message from alice to bob creates
			// "alice_ZSP_bob"; bob's reply builds "bob_ZSP_alice", misses it, finds key2
			// "alice_ZSP_bob", and key is reassigned so parseReport uses the same session entry.
			String key = msg.nickFrom  + "_ZSP_"+msg.nickTo;
			String key2 =  msg.nickTo + "_ZSP_"+msg.nickFrom;
			FileInfo fInfo = null;

			if (chlMsgMap.containsKey(key)) {
				fInfo = chlMsgMap.get(key);
			} else if (chlMsgMap.containsKey(key2)) {
				fInfo = chlMsgMap.get(key2);
				key = key2;
			} else {
				// The first message of a pair fixes the folder from its own time through formatD,
				// and names the file from fixed host text, nickTo, the raw millisecond time,
				// nickFrom and the formatx2 time, ending in .htm.
				Timestamp currentT = new Timestamp(msg.msgTime);
				String current_date = formatD.format(currentT);
				
				fInfo = new FileInfo();				
				fInfo.maxMsgLine = 20;
				fInfo.fileDir = "/usr/local/nginx/html/ZIM/record_data/" + current_date
						+ "/";				
				fInfo.fileName = "127.0.0.1" + "_" + msg.nickTo + "_"
						+ msg.msgTime + "_" + msg.nickFrom + "_"
						+ formatx2.format(currentT) + ".htm";
				// The header goes in before any chat line so that it heads the page.
				fInfo.appendMsg(headerStr);
				chlMsgMap.put(key, fInfo);
			}
			LogUtil.debug("parseRecord key:" + key, SKIP_Logger);
			// parseReport returns true for every body containing ZING_, so control messages never
			// reach the transcript.
			if (parseReport(key, msg, fInfo)) {
				return true;
			} else {
				LogUtil.debug("fInfo.appendMsg " + msg.msgBody, SKIP_Logger);
				String strTime = ""; 
				try {
					try {
						// If formatting fails, strTime stays empty and the line is still written,
						// showing only the sender.
						strTime = formatx.format(msg.msgTime);
					} catch (Exception e) {

					}					
					strTime = "<div>" + strTime + " &nbsp; " + Entities.escape(msg.nickFrom) + ":";
					if (msg.msgBody != null && msg.msgBody.length() > 0) {
						// Heuristic for percent-encoded bodies: decode when there are more than
						// five pieces or more pieces than a third of the length. "a%20b" splits
						// into 2 pieces, and 5/3 is 1, so it is decoded; "50% off" splits into 2
						// pieces, and 7/3 is 2, so it is kept as it is.
						String[] datas = msg.msgBody.split("%");
						int data_len = datas.length;
						if (data_len>5 || data_len>msg.msgBody.length()/3) {
							msg.msgBody = ATU.unescape2(msg.msgBody);
						}
					}
					// Chat text goes into the page as text, not markup.
					fInfo.appendMsg(strTime + Entities.escape(msg.msgBody) + "</div>");
					// Each chat line is written with toFile(false); only endFile uses
					// toFile(true), at hangup.
					fInfo.toFile(false);

				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
					// The only path that returns false.
					return false;
				}
			}

		return true;
	}

	/**
	 * Gets or creates the session under the same key as the file. Returns false for plain chat so
	 * that the caller writes it, and true for any body containing ZING_, even an unknown marker or
	 * one whose payload failed to parse.
	 */
	public boolean parseReport(String key, RecordMsg msg, FileInfo fInfo) {
		boolean isParseOK = false;
		VTChatSession coRepor = null;
		if (chlSessionMap.containsKey(key)) {
			coRepor = chlSessionMap.get(key);
		} else {
			coRepor = new VTChatSession();
			chlSessionMap.put(key, coRepor);
		}
		String msgBody = msg.msgBody;
		// For plain text, agentAnsCount rises when the sender equals the phoneNum stored by
		// complateBefAnsVar. The body length is added to fileSize, which becomes both file_size
		// and record_length in the quality record.
		if (msgBody.indexOf("ZING_") == -1) {
			LogUtil.debug(" ZING_ is null "+msgBody, SKIP_Logger);
			if (null != coRepor.phoneNum && coRepor.phoneNum.equals(msg.nickFrom)) {
				coRepor.agentAnsCount++;
				coRepor.phoneNum= msg.nickFrom;
			}	
			coRepor.fileSize +=msgBody.length();
			return isParseOK;
		} else {
			isParseOK = true;
		}
		// ZING_MSG_NO_WRITTING is kept out of the logs here and in the drop branch, but it still
		// counts as handled.
		if (msgBody.indexOf("ZING_MSG_NO_WRITTING")==-1) {
			LogUtil.debug("parse ZING_  msg:" + msgBody, SKIP_Logger);	
		}
		
		// The tests run in order and the first matching marker wins. An answer sets the phone and
		// coline fields and the queue time, then takes the agent id and name from the colon
		// fields.
		if (msgBody.indexOf(ZING_MSG_ANSWER) != -1 ) {
			onCoAns(coRepor, msg);			
			LogUtil.error("ZING_MSG_ANSWER rev " + coRepor.colineNo +" "+coRepor.agentId, SKIP_Logger);			
			getAgentInfo(msgBody, coRepor);
		} else if (msgBody.indexOf(ZING_MSG_VCARD) != -1) {
			// The argument order is reversed here: phoneNum takes the receiver and colineNo the
			// sender, unlike the answer and ASK_VCARD branches.
			complateBefAnsVar(coRepor, msg.nickTo, msg.nickFrom);			
			parseCardMsg(coRepor, msg, fInfo);			
		} else if (msgBody.indexOf(ZING_MSG_SESSION_INFO) != -1) {
			try {			
				// The payload is decoded with ATU.decodeStr and read as JSON. Fields set before an
				// exception keep their values, because the outer catch only logs.
				String attrMsg = ATU.decodeStr(msgBody);				
				JSONObject jsonObject = new JSONObject(attrMsg);
				String inboundTimeStr = jsonObject.getString("inboundTime");
				String CSRBeginTimeStr = jsonObject.getString("CSRBeginTime");
				String IMRBeginTimeStr = jsonObject.getString("IMRBeginTime");
				String BotBeginTimeStr = jsonObject.getString("BotBeginTime");
				LogUtil.debug("inboundTimeStr:" + inboundTimeStr
						+ " CSRBeginTimeStr:" + CSRBeginTimeStr
						+ " IMRBeginTimeStr:" + IMRBeginTimeStr
						+ " BotBeginTimeStr:" + BotBeginTimeStr, SKIP_Logger);
				String BotTalkCountStr = jsonObject.getString("BotTalkCount");				
				// A value that does not parse as an integer gives a count of 0.
				try {
					coRepor.BotTalkCount = (BotTalkCountStr == null) ? 0
							: Integer.parseInt(jsonObject
									.getString("BotTalkCount"));
				} catch (Exception e) {
					coRepor.BotTalkCount = 0;
				}
				String businessPerdStr = jsonObject.getString("businessPerd");
				try {
					// businessPerd is passed to Utility.round with 0 places and the string form of
					// the result is parsed as an int; any failure is logged and gives 0.
					coRepor.businessPerd = (businessPerdStr == null) ? 0
							: Integer.parseInt(String
									.valueOf(Utility.round(businessPerdStr, 0)));
				} catch (Exception e) {
					LogUtil.debug("businessPerdStr:" + businessPerdStr,
							SKIP_Logger);
					LogUtil.error(e, SKIP_Logger);
					coRepor.businessPerd = 0;
				}
				// Each time is tried first as epoch milliseconds and then as formatx text, falling
				// back to the current time. A null or empty string leaves the field as it was.
				try {
					coRepor.inboundTime = new Timestamp(Long.parseLong(inboundTimeStr));
				} catch (Exception e) {
					if (inboundTimeStr != null && inboundTimeStr.length() > 0) {
						try {
							coRepor.inboundTime = new Timestamp(formatx.parse(
									inboundTimeStr).getTime());
						} catch (Exception e3) {
							coRepor.inboundTime = new Timestamp(System
									.currentTimeMillis());
						}
					}
				}
				try {
					coRepor.CSRBeginTime = new Timestamp(Long
							.parseLong(CSRBeginTimeStr));
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
					if (CSRBeginTimeStr != null && CSRBeginTimeStr.length() > 0) {
						try {
							coRepor.CSRBeginTime = new Timestamp(formatx.parse(
									CSRBeginTimeStr).getTime());
						} catch (Exception e2) {
							coRepor.CSRBeginTime = new Timestamp(System
									.currentTimeMillis());
						}
					}
				}
				try {
					coRepor.IMRBeginTime = new Timestamp(Long
							.parseLong(IMRBeginTimeStr));
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
					if (IMRBeginTimeStr != null && IMRBeginTimeStr.length() > 0) {
						try {
							coRepor.IMRBeginTime = new Timestamp(formatx.parse(
									IMRBeginTimeStr).getTime());
						} catch (Exception e2) {
							coRepor.IMRBeginTime = new Timestamp(System
									.currentTimeMillis());
						}
					}
				}

				try {
					coRepor.BotBeginTime = new Timestamp(Long
							.parseLong(BotBeginTimeStr));
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
					if (BotBeginTimeStr != null
							&& BotBeginTimeStr.length() > 0) {
						try {
							coRepor.BotBeginTime = new Timestamp(formatx.parse(
									BotBeginTimeStr).getTime());
						} catch (Exception e2) {
							coRepor.BotBeginTime = new Timestamp(System
									.currentTimeMillis());
						}
					}
				}
				// The session records the transcript's current file name along with the JSON text
				// fields.
				coRepor.area = jsonObject.getString("area");				
				coRepor.fileName = fInfo.fileName;
				coRepor.businessType1 = jsonObject.getString("businessType1");
				coRepor.businessType2 = jsonObject.getString("businessType2");
				coRepor.sgName = jsonObject.getString("sgName");
				coRepor.ip = jsonObject.getString("ip");
				coRepor.cusType = jsonObject.getString("cusType");
				coRepor.colineNo = jsonObject.getString("colineNo");

				// Defaults to now so that the later arithmetic in onCoAns and the record path in
				// saveSessionInfo always have a start time.
				if (coRepor.CSRBeginTime == null) {
					coRepor.CSRBeginTime = new Timestamp(System
							.currentTimeMillis());
				}
				if (coRepor.ringBeginTime == null) {
					coRepor.ringBeginTime = new Timestamp(System
							.currentTimeMillis());
				}
				isParseOK = true;
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		} else if (msgBody.indexOf(ZING_MSG_FAILINBOUND_CLOSE) != -1 ) {
			// These three end markers and ZING_MSG_SERV_END_ALL_REPORT all go through onCoHangup,
			// which saves the session and removes the key from both maps.
			onCoHangup(coRepor, key, fInfo.fileName);			
		} else if (msgBody.indexOf(ZING_MSG_RINGFAIL) != -1) {
			onCoHangup(coRepor, key, fInfo.fileName);
		} else if (msgBody.indexOf(ZING_MSG_INBOUND_CLOSE_AGENT) != -1) {
			onCoHangup(coRepor, key, fInfo.fileName);
		} else if (msgBody.indexOf(ZING_MSG_MYD) != -1) {
			// Flags the satisfaction request; at hangup loadMYDBusiness may replace both cookie
			// and MYD with the values stored in VT_CoInfoTmp.
			coRepor.cookie = "MYD:1";
			coRepor.MYD = "已推送";
		} else if (msgBody.indexOf(ZING_MSG_ANSWER) != -1) {			
			LogUtil.error("ZING_MSG_ANSWER rev " + coRepor.colineNo +" "+coRepor.agentId, SKIP_Logger);
			getAgentInfo(msgBody, coRepor);	
			isParseOK = true;
		} else if (msgBody.indexOf(ZING_MSG_ASK_VCARD) != -1) {
			// The sender becomes phoneNum and the receiver becomes colineNo, then the agent id and
			// name are read from the colon fields.
			complateBefAnsVar(coRepor, msg.nickFrom, msg.nickTo);		
			getAgentInfo(msgBody, coRepor);			
		} else if (msgBody.indexOf(ZING_MSG_SERV_END_ALL_REPORT) != -1) {
			onCoHangup(coRepor, key, fInfo.fileName);			
		} else {
			// Unknown markers are logged and dropped, yet the method still returns true, so they
			// never reach the transcript.
			if (msgBody.indexOf("ZING_MSG_NO_WRITTING")==-1) {
			LogUtil.error("drop ZING_  msg:" + msgBody, SKIP_Logger);						
			}
		}

		return isParseOK;
	}

	/**
	 * Does nothing if no session is stored under key. Otherwise it replaces the VT_ChatSession row
	 * for the colineNo and, when a phone number is known, adds or updates the quality-check
	 * record.
	 */
	public void saveSessionInfo(String key,String file_name) {

		VTChatSession chatS = null;
		if (chlSessionMap.containsKey(key)) {
			chatS = chlSessionMap.get(key);
		}
		if (chatS == null) {
			return;
		}
		try {
			HashMap<String, String> sgNameMap = (HashMap<String, String>) ConfInfo.dynamicFields
					.get("sgNameMap");
			// Placeholder time that stands in for any session timestamp that was never set.
			final Timestamp defaultTime = new Timestamp(formatx.parse(
					"1971-01-01 01:01:01").getTime());
			// Target charset for the text columns, taken from the Report_charset property and
			// defaulting to GBK when it is missing or empty.
			String charSet = ConfInfo.proerties.getProperty("Report_charset");
			if (charSet == null || charSet.length() == 0) {
				charSet = "GBK";
			}			

			String sql = null;

			String endType= chatS.endType;
			String agentId = (chatS.agentId == null ) ? "" : chatS.agentId;			
			String agentName = (chatS.agentName == null) ? "" : chatS.agentName;
			Timestamp inboundTime = (null == chatS.inboundTime) ? defaultTime
					: chatS.inboundTime;
			Timestamp chatCloseTime = (null == chatS.endTime) ? defaultTime
					: chatS.endTime;

			// Each text field is converted to charSet with ATUtility.changeStrEncoding; a null MYD
			// gets a fixed default text, and the other fields default to empty.
			String MYD = ATUtility.changeStrEncoding(chatS.MYD==null?"未评价":chatS.MYD,
					charSet);
			String MYD2 = ATUtility.changeStrEncoding(chatS.MYD2==null?"":chatS.MYD2,
					charSet);
			String cusType = ATUtility.changeStrEncoding((chatS.cusType == null ? "" : chatS.cusType), charSet);
			String area = ATUtility.changeStrEncoding(((chatS.area==null) ? ""
					: chatS.area), charSet);
			String businessType1 = ATUtility.changeStrEncoding(((chatS.businessType1==null) ? ""
					: chatS.businessType1), charSet);
			String businessType2 = ATUtility.changeStrEncoding(((chatS.businessType2==null) ? ""
					: chatS.businessType2), charSet);
			String sgName = ATUtility.changeStrEncoding(((chatS.sgName==null) ? ""
					: chatS.sgName), charSet);
			String businessAgent1 = ATUtility.changeStrEncoding((chatS.businessAgent1==null)?"":chatS.businessAgent1,charSet);
			String businessAgent2 = ATUtility.changeStrEncoding((chatS.businessAgent2==null)?"":chatS.businessAgent2,charSet);
			String cusName = ATUtility.changeStrEncoding((chatS.cusName==null)?"":chatS.cusName,charSet);
			Timestamp IMRBeginTime = (null == chatS.IMRBeginTime) ? defaultTime
					: chatS.IMRBeginTime;
			Timestamp CSRBeginTime = (null == chatS.CSRBeginTime) ? defaultTime
					: chatS.CSRBeginTime;
			Timestamp ringBeginTime = (null == chatS.ringBeginTime) ? defaultTime
					: chatS.ringBeginTime;
			Timestamp chatBeginTime = (null == chatS.chatBeginTime) ? defaultTime
					: chatS.chatBeginTime;
			Timestamp chatHangupTime = (null == chatS.hangUpTime) ? defaultTime
					: chatS.hangUpTime;
			// The empty-string default is written back onto the session, so it is also the value
			// bound into the insert.
			chatS.cookie = chatS.cookie==null?"":chatS.cookie;
			LogUtil.debug(
					"agentName:" + agentName
							+ " businessType2:" + businessType2
							+ " businessType1:" + businessType1
							+ " area:" + area
							+ " cusType:" + cusType
							+ " MYD:" + MYD
							+ " MYD2:" + MYD2
			 , SKIP_Logger);
			// These debug lines show the same values with the encoding reported by
			// ATUtility.getStrEncoding and by ATParseEncoding.
			LogUtil.debug(
					"agentName:" + agentName
							+ " businessType2:" + ATUtility.getStrEncoding(businessType2)
							+ " businessType1:" + ATUtility.getStrEncoding(businessType1)
							+ " area:" + ATUtility.getStrEncoding(area)
							+ " cusType:" + ATUtility.getStrEncoding(cusType)
							+ " MYD:" + ATUtility.getStrEncoding(MYD)
							+ " MYD2:" + ATUtility.getStrEncoding(MYD2)
			 , SKIP_Logger);
			ATParseEncoding encodingParser = new ATParseEncoding();
			LogUtil.debug(
					"agentName:" + agentName
							+ " businessType2:" + encodingParser.getEncoding(businessType2.getBytes())
							+ " businessType1:" + encodingParser.getEncoding(businessType1.getBytes())
							+ " area:" + encodingParser.getEncoding(area.getBytes())
							+ " cusType:" + encodingParser.getEncoding(cusType.getBytes())
							+ " MYD:" + encodingParser.getEncoding(MYD.getBytes())
							+ " MYD2:" + encodingParser.getEncoding(MYD2.getBytes())
			 , SKIP_Logger);
			LogUtil.debug("sessioninfo new xxx inboundTime:" + inboundTime
							+ "endTime:" + chatCloseTime + "MYD:" + MYD
							+ "MYD2:" + MYD2 + "cusType:"
							+ cusType + "area:" + area + "businessType1:"
							+ businessType1 + "businessType2:"
							+ businessType2 + "sgName:" + sgName
							+ "businessAgent1:" + businessAgent1
							+ "businessAgent2:" + businessAgent2
							+ "IMRBeginTime:" + chatS.IMRBeginTime
							+ " BotBeginTime:" + chatS.BotBeginTime
							+ "BotTalkCount:" + chatS.BotTalkCount
							+ "CSRBeginTime:" + chatS.CSRBeginTime
							+ "sessionId:" + chatS.sessionID
							+ "ringBeginTime:" + chatS.ringBeginTime
							+ "chatBeginTime:" + chatS.chatBeginTime
							+ "hangUpTime:" + chatS.hangUpTime
							+ " ip:" + chatS.ip
							+ "cookie:" + chatS.cookie + "agentId:" + agentId
							+ "agentName:" + agentName + "colineNo:"
							+ chatS.colineNo + " endType:" + endType
					, SKIP_Logger);

			String sqlv = "";
			String inboundTimeS = null;
			String chatCloseTimeS = null;
			String BotBeginTimeS = null;
			String IMRBeginTimeS = null;
			String CSRBeginTimeS = null;
			String ringBeginTimeS = null;
			String chatBeginTimeS = null;
			String chatHangupTimeS = null;
			// Used when the session has no ip; alias1 stays empty unless agent info is loaded
			// below.
			String ipS = "127.0.0.1";
			String alias1 = "";
			int plan_id = 1;
			
			// A time that cannot be formatted becomes the all-zero time string. BotBeginTime is
			// the only one formatted from the raw field rather than a defaulted local, so a null
			// there gives the fallback.
			try {
				inboundTimeS = formatx.format(inboundTime);
				} catch (Exception e) {
					inboundTimeS = "0000-00-00 00:00:00";
				} 
			try {
				chatCloseTimeS = formatx.format(chatCloseTime);
			} catch (Exception e) {
				chatCloseTimeS = "0000-00-00 00:00:00";
			}
			try {
				BotBeginTimeS = formatx.format(chatS.BotBeginTime);
			} catch (Exception e) {
				BotBeginTimeS = "0000-00-00 00:00:00";
			}
			
			
			try {
				IMRBeginTimeS = formatx.format(IMRBeginTime);
			} catch (Exception e) {
				IMRBeginTimeS = "0000-00-00 00:00:00";
			}
			
			try {
				CSRBeginTimeS = formatx.format(CSRBeginTime);
			} catch (Exception e) {
				CSRBeginTimeS = "0000-00-00 00:00:00";
			}
			
			try {
				ringBeginTimeS = formatx.format(ringBeginTime);
			} catch (Exception e) {
				ringBeginTimeS = "0000-00-00 00:00:00";
			}
			
			try {
				chatBeginTimeS = formatx.format(chatBeginTime);
			} catch (Exception e) {
				chatBeginTimeS = "0000-00-00 00:00:00";
			}
			
			if ((chatS.ip!=null) && (chatS.ip.length()>0)) {
				ipS = chatS.ip;
			}		
			try {
				chatHangupTimeS = formatx.format(chatHangupTime);
			} catch (Exception e) {
				chatHangupTimeS = "0000-00-00 00:00:00";
			}
			// Deleting before inserting keeps a single VT_ChatSession row per colineNo, so a
			// repeated hangup for the same colineNo replaces its row. A failed delete is logged
			// and the insert is still attempted.
			sql = "delete from VT_ChatSession where colineNo=?";
			sqlv = "insert into VT_ChatSession (inboundTime,endTime,MYD,MYD2,cusType,area,businessType1,businessType2,sgName,businessAgent1,businessAgent2,IMRBeginTime,BotBeginTime,BotTalkCount,CSRBeginTime,sessionId,ringBeginTime,chatBeginTime,hangUpTime,ip,cookie,agentId,agentName,colineNo,fileName,agentAnsCount,queuePeriod,businessPerd,solvePerd,endType,cusName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			LogUtil.debug(sqlv, SKIP_Logger);
			Connection extConn = null;
			try {
				extConn = DAOTools.getConnectionOutS("z3000_ext");
				try {
					PreparedStatement delStmt = extConn.prepareStatement(sql);
					// colineNo is non-empty here because onCoHangup returns before saving when it
					// is missing.
					delStmt.setString(1, String.valueOf(chatS.colineNo));
					delStmt.executeUpdate();
					delStmt.close();
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				}
				// The 31 values are bound in the order of the column list; the four counters are
				// bound with setObject.
				PreparedStatement insStmt = extConn.prepareStatement(sqlv);
				insStmt.setString(1, inboundTimeS);
				insStmt.setString(2, chatCloseTimeS);
				insStmt.setString(3, MYD);
				insStmt.setString(4, MYD2);
				insStmt.setString(5, cusType);
				insStmt.setString(6, area);
				insStmt.setString(7, businessType1);
				insStmt.setString(8, businessType2);
				insStmt.setString(9, sgName);
				insStmt.setString(10, businessAgent1);
				insStmt.setString(11, businessAgent2);
				insStmt.setString(12, IMRBeginTimeS);
				insStmt.setString(13, BotBeginTimeS);
				insStmt.setString(14, String.valueOf(chatS.BotTalkCount));
				insStmt.setString(15, CSRBeginTimeS);
				insStmt.setString(16, String.valueOf(chatS.sessionID));
				insStmt.setString(17, ringBeginTimeS);
				insStmt.setString(18, chatBeginTimeS);
				insStmt.setString(19, chatHangupTimeS);
				insStmt.setString(20, String.valueOf(chatS.ip));
				insStmt.setString(21, chatS.cookie);
				insStmt.setString(22, agentId);
				insStmt.setString(23, agentName);
				insStmt.setString(24, String.valueOf(chatS.colineNo));
				insStmt.setString(25, String.valueOf(file_name));
				insStmt.setObject(26, chatS.agentAnsCount);
				insStmt.setObject(27, chatS.queuePeriod);
				insStmt.setObject(28, chatS.businessPerd);
				insStmt.setObject(29, chatS.solvePerd);
				insStmt.setString(30, String.valueOf(endType));
				insStmt.setString(31, String.valueOf(chatS.cusName));
				insStmt.executeUpdate();
				insStmt.close();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			} finally {
				// The connection is released even when the insert fails.
				DAOTools.releaseConnectionOutS("z3000_ext", extConn);
			}
			PreparedStatement pstmt = null;
			sqlv = "insert into SU_QC_SOURCE_RECORD_DATA(plan_id,srn_name,channel,begin_time,end_time,call_number,caller_number,phone_number,channel_state,file_exist,file_size,record_length,associated_sg,file_name,file_location,generate_time,business_type,alias1,alias2,alias3,is_mp3,client_name,email_adresse,quartier,client_satisfy,texte_longueur,client_attendre_length,repeter_numero,ip_adresse,alias6,colineUid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?,?,?,?,?)";
			// currentT becomes the generate_time of a new quality record.
			Timestamp currentT = new Timestamp(System.currentTimeMillis());
			String begin_date = formatx.format(CSRBeginTime);
			// The record path uses the day of CSRBeginTime, which has already been defaulted and
			// so is never null.
			String current_date = formatD.format(CSRBeginTime);
			String recordName = "/usr/local/nginx/html/ZIM/record_data/"+ current_date+"/"+file_name;
			String channelLocation = "127.0.0.1";
			String isMp3 = "txt";
			RecordData record = null;
			String srn_name = "127.0.0.1";
			int source_record_cod = 0;
			int file_exist = 2;
			int onceSlavCount = 1;
			String email_adresse="";
			String ddh = "";
			String alias3 = "";
			String alias6= "";
			// The quality-check record is written only when a phone number is known; the agent
			// lookup provides phyName, loginName and name.
			if (null!=chatS.phoneNum && chatS.phoneNum.length()>0) {
				HashMap agentInfo = DAOTools.loadAgentInfo(chatS.phoneNum);
				String srn_name2 = (String)agentInfo.get("phyName");
				alias1 = (String)agentInfo.get("loginName");
				alias6= (String)agentInfo.get("name");
				
		        int talkPeriod2 = 0;
				int queuePeriod2=0;
				// Negative solve and queue periods are stored as 0; positive values are copied as
				// they are.
				try{
					if (chatS.solvePerd>0) {
						talkPeriod2 = chatS.solvePerd;
					}				
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
					talkPeriod2 = 0;
				}
				
				try{
					if (chatS.queuePeriod>0) {
						queuePeriod2 = chatS.queuePeriod;
					}				
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
					queuePeriod2=0;
				}

				LogUtil.debug(chatCloseTime + " saveZimRecord beginTime:" + chatS.CSRBeginTime + " businessType:"
								+ chatS.businessType1 + " callNumber:" + chatS.phoneNum + " callerNumber:"
								+ chatS.colineNo + " queuePeriod:" + chatS.queuePeriod + " talkPeriod:" + chatS.solvePerd
								+ " alias3:" + alias3+"cusName:"+cusName + " email:"+email_adresse+" area:"+area+" MYD:"+MYD+" phyName:"+srn_name2
								+ " srn_name:" + ipS, SKIP_Logger);
				if (null != chatS.CSRBeginTime) {
					Connection dbConn_ps = null;
					try { 
													
						begin_date = formatx.format(CSRBeginTime);
						current_date = formatD.format(CSRBeginTime);
						recordName = "/usr/local/nginx/html/ZIM/record_data/"+ current_date+"/"+file_name;
						// mkdir creates only the last folder level, and only when that folder is
						// missing.
						File file = new File("/usr/local/nginx/html/ZIM/record_data/"+ current_date);
						if (!file.exists()) {
							file.mkdir();
						}
						File file3 = new File(recordName);
						
						dbConn_ps = DAOTools.getConnectionOutS("ZQC");
						
						// caller_number holds the colineNo, so this checks whether a quality
						// record for this conversation already exists.
						String checkSql = "select caller_number from SU_QC_SOURCE_RECORD_DATA where caller_number=?";
						boolean rowExists = false;
						PreparedStatement stmt_ps = dbConn_ps.prepareStatement(checkSql);
						stmt_ps.setString(1, chatS.colineNo);
						ResultSet res = stmt_ps.executeQuery();
						if (res.next()) {
							rowExists = true;
						}
						res.close();
						stmt_ps.close();
						if (rowExists) {
				            // An existing record gets only its customer, area, satisfaction and ip
				            // columns refreshed; the times and sizes keep their first values.
				            String updateSql = "update SU_QC_SOURCE_RECORD_DATA set client_name=?, email_adresse=?, "
							+" quartier=?,client_satisfy=?,ip_adresse=? where caller_number=?";
				            LogUtil.debug("sql:"+updateSql, SKIP_Logger);
				            PreparedStatement updStmt = dbConn_ps.prepareStatement(updateSql);
				            updStmt.setString(1, cusName);
				            updStmt.setString(2, email_adresse);
				            updStmt.setString(3, area);
				            updStmt.setString(4, MYD);
				            updStmt.setString(5, ipS);
				            updStmt.setString(6, chatS.colineNo);
				            updStmt.executeUpdate();
				            updStmt.close();
							
						} else {
							// A new record is filled from the session and bound to the insert
							// through DAOTools.setRecordData.
							pstmt = dbConn_ps.prepareStatement(sqlv);
							record = new RecordData();
							record.plan_id = plan_id;
							record.srn_name = srn_name;
							record.ipAdresse = ipS;
							record.channel = source_record_cod;
							record.begin_time = begin_date;
							record.end_time = chatCloseTimeS;
							record.call_number = chatS.phoneNum;
							record.caller_number = chatS.colineNo;
							record.phone_number = chatS.phoneNum;
							record.channel_state = 0;
							record.file_exist = file_exist;
							record.file_size = chatS.fileSize;
							record.record_length = chatS.fileSize;								
							record.associated_sg = chatS.businessType1;
							record.file_name = file_name;
							record.file_location = channelLocation;
							record.generate_time = formatx.format(currentT);
							record.business_type = chatS.businessType1;
							record.isMp3 = isMp3;
							record.cusName = cusName;
							record.email = email_adresse;
							record.area = area;
							record.MYD = MYD;
							record.alias1 = alias1;
							record.alias2 = srn_name2;
							record.alias3 = alias3;
							record.talkPeriod = talkPeriod2;
							record.queuePeriod = queuePeriod2;
							record.onceSlavCount = onceSlavCount;
							record.ddh = ddh;			
							record.call_type = "";			
							record.alias6 = alias6;
							// colineUid carries the endType from parseCardMsg, or "notvalid" when
							// none was received.
							if (null!=endType && endType.length()>0) {
								record.colineUid = endType;
							} else {
								record.colineUid = "notvalid";
							}						
							DAOTools.setRecordData(pstmt, record);
							LogUtil.debug(file_name+"  "+chatS.colineNo +"  "+ sqlv, SKIP_Logger);
							try {
								pstmt.close();
								pstmt = null;
							} catch (Exception e4) {
								LogUtil.error(e4, SKIP_Logger);
							}
						}
					
					} catch (Exception e3) {
						LogUtil.error(e3, SKIP_Logger);
					} finally {
						DAOTools.releaseConnectionOutS("ZQC", dbConn_ps);
					}

				} else {
					LogUtil.error("vvxc saveZimRecord  date", SKIP_Logger);
				}
			}
	
		} catch (Exception e) {
			// Any failure not caught by the inner handlers is logged here, and the method returns
			// without throwing.
			LogUtil.error("Exception saveSessionInfo ", SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);

		}
	}

	/**
	 * Copies satisfaction, agent, cookie, area and customer-name fields from VT_CoInfoTmp into the
	 * session. It does nothing for an empty colineNo, and a null column leaves the matching field
	 * unchanged. With several rows, the last non-null value for each column wins. Indexes follow
	 * the select list.
	 */
	public void loadMYDBusiness(VTChatSession session) {
		if (null==session.colineNo || session.colineNo.length()<=0) {
			return ;
		}
		String sql = "select MYD,MYD2,businessAgent1,businessAgent2,cookie,area,cusName from VT_CoInfoTmp where colineNo=?";
		String MYD = null;
		String MYD2 = null;
		String cookie = null;
		String area = null;
		
		ArrayList<?> dataList = selectExtRows(sql, session.colineNo);
		LogUtil.debug(sql, SKIP_Logger);
		
		for (int i = 0; i < dataList.size(); i++) {
			Object[] data = (Object[]) dataList.get(i);
			if (data[0] != null) {
				try {
					MYD = String.valueOf(data[0]);
					// MYD is replaced only by a non-empty value, so the ternary always takes the
					// stored value.
					if (MYD != null && MYD.length() > 0) {
						session.MYD = (MYD == null || MYD.length() == 0) ? "未评价" : MYD;
					}
				} catch (Exception e) {
					session.MYD = "未评价";
				}

			}
			if (data[1] != null) {
				try {
					MYD2 = String.valueOf(data[1]);
					if (MYD2 != null) {
						session.MYD2 = MYD2;
					}
				} catch (Exception e) {
					session.MYD2 = "";
				}

			}		

			if (data[2] != null) {
				try {
					session.businessAgent1 = String.valueOf(data[2]);					
				} catch (Exception e) {
					session.businessAgent1 = "";
				}
			}

			if (data[3] != null) {
				try {
					session.businessAgent2 = String.valueOf(data[3]);					
				} catch (Exception e) {
					session.businessAgent2 = "";
				}
			}
			
			if (data[4] != null) {
				try {
					cookie = String.valueOf(data[4]);
					session.cookie = cookie;
				} catch (Exception e) {
					session.cookie = "";
				}
			}
			if (data[5] != null) {
				try {
					area = String.valueOf(data[5]);
					session.area = area;
				} catch (Exception e) {

				}

			}
			if (data[6] != null) {
				try {
					session.cusName = String.valueOf(data[6]);					
				} catch (Exception e) {
					
				}
			}

		}

	}
	public volatile boolean flag = true;
	public HashMap<String, FileInfo> chlMsgMap;
	public HashMap<String, VTChatSession> chlSessionMap;

	public ConcurrentLinkedQueue<RecordMsg> recordQ;
	public static ConcurrentHashMap<String, String> nickAReportChlMap = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) {
		
	}

	/**
	 * Runs a query with a single string parameter and returns each row as an Object array in
	 * select-list order. On any error it logs and returns the rows read so far, or an empty list,
	 * and the connection is always released.
	 */
	private ArrayList<Object[]> selectExtRows(String sql, String param) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		Connection conn = null;
		try {
			conn = DAOTools.getConnectionOutS("z3000_ext");
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, param);
			ResultSet rs = stmt.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[cols];
				for (int i = 0; i < cols; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} finally {
			DAOTools.releaseConnectionOutS("z3000_ext", conn);
		}
		return rows;
	}

	/**
	 * Reads the agent id and name from colon-separated fields. For ZING_MSG_ASK_VCARD they are
	 * fields 1 and 2, so "ZING_MSG_ASK_VCARD:7:Ann" gives id "7" and name "Ann". For
	 * ZING_MSG_ANSWER they are fields 4 and 5 and are read only when there are at least six
	 * fields.
	 */
	private void getAgentInfo(String msg, VTChatSession session) {
		// ZING_MSG_ASK_VCARD:agentId:agentName
		LogUtil.error("getAgentInfo msg:"+msg, SKIP_Logger);
		// Any body that is not an answer with a colon ends up here: an ASK_VCARD body with a colon
		// is read, and anything else changes nothing.
		if (!(msg.indexOf(":") != -1 && msg.indexOf(ZING_MSG_ANSWER) != -1)) {
			 if (msg.indexOf(":") != -1 && msg.indexOf(ZING_MSG_ASK_VCARD) != -1) {
					String vals[] = msg.split(":");
					if (vals.length > 1 && (null != vals[1]) && vals[1].length() > 0) {
						session.agentId = vals[1];
						LogUtil.debug("ZING_MSG_ASK_VCARD getAgentInfo agentId:" + session.agentId, SKIP_Logger);
					}
					if (vals.length > 2 && (null != vals[2]) && vals[2].length() > 0) {
						session.agentName = vals[2];
						LogUtil.debug("ZING_MSG_ASK_VCARD getAgentInfo agentName:" + session.agentName, SKIP_Logger);
					}
			}
		 return;
		}
		// Field positions are counted from the start of the whole body, so any text before the
		// marker shifts them.
		String vals[] = msg.split(":");
		if (vals.length > 5 && (null != vals[4]) && vals[4].length() > 0) {
			session.agentId = vals[4];
			LogUtil.debug("getAgentInfo agentId:" + session.agentId, SKIP_Logger);
		}
		if (vals.length > 5 && (null != vals[5]) && vals[5].length() > 0) {
			session.agentName = vals[5];
			LogUtil.debug("ZING_MSG_ANSWER getAgentInfo agentName:" + session.agentName, SKIP_Logger);
		}		
	}
	/**
	 * Gives the transcript its final write with toFile(true). It leaves the map entry in place,
	 * since clearKeyMsg removes it afterwards.
	 */
	public void endFile(String key) {

		FileInfo fInfo = null;
		if (chlMsgMap.containsKey(key)) {
			fInfo = chlMsgMap.get(key);		
			
			try {						
				LogUtil.debug("save rec end " + key + " fileName:"+fInfo.fileName, SKIP_Logger);
				fInfo.toFile(true);
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			} 				
			
		} else {
			LogUtil.error("endFile not content key "+key, SKIP_Logger);
		}

	}

	/**
	 * Fills in missing end times and derives the durations in seconds. Within onCoHangup, endTime
	 * is already set, so only hangUpTime and the durations can change here.
	 */
	public void doLocalHangup(VTChatSession currH) {
		Timestamp now = null;
		if (null == currH.hangUpTime) {
			now = new Timestamp(System.currentTimeMillis());
			currH.hangUpTime = now;
		}
		if (null == currH.endTime) {
			now = new Timestamp(System.currentTimeMillis());
			currH.endTime = now;
		}

		if (currH.solvePerd<=0 && (null != currH.hangUpTime)
				&& (null != currH.chatBeginTime)) {
			// Whole seconds from the chat start to the hangup: a start at 10:00:00.000 and a
			// hangup at 10:05:30.900 give 330900 ms, which becomes 330.
			currH.solvePerd = (int) ((currH.hangUpTime.getTime() - currH.chatBeginTime
					.getTime()) / 1000L);
		}
		// Recomputed only when queuePeriod is exactly -1; any other value, including one set by
		// onCoAns, is kept.
		if (currH.queuePeriod==-1 && (null != currH.CSRBeginTime)) {
			currH.queuePeriod = (int) ((currH.endTime.getTime() - currH.CSRBeginTime
					.getTime()) / 1000L);
		}
		// An unknown phone becomes empty, so saveSessionInfo skips the quality-check record.
		if (currH.phoneNum == null) {
			currH.phoneNum = "";
		}
	}
	
	/**
	 * Ends a conversation: it stamps the end times, looks up the session id, loads the extra
	 * fields, saves the rows, flushes the file and removes the key from both maps.
	 */
	private void onCoHangup(VTChatSession currH, String key, String file_name) {
		if (null == currH.hangUpTime) {
			currH.hangUpTime = new Timestamp(System.currentTimeMillis());
		} 
		// endTime is always overwritten with now, while an earlier hangUpTime is kept.
		currH.endTime = new Timestamp(System.currentTimeMillis());
		// Without a colineNo no database row is written; the transcript is flushed and the state
		// is dropped.
		if (null == currH.colineNo || currH.colineNo.length()==0) {
			LogUtil.debug("null colineNo onCoHangup return "+key, SKIP_Logger);
			endFile(key);
			clearKeyMsg(key);
			return;
		}
		doLocalHangup(currH);
		
	    // Newest LOG_SESSION_ID row for this colineNo.
	    String sql = "select session_id,begin_time from LOG_SESSION_ID where "
					+ "caller_number=? order by begin_time desc limit 1";
	    java.sql.Timestamp timestamp = null;
	    String ivrId = "";
	    
			ArrayList<?> dataList = selectExtRows(sql, currH.colineNo);
			Object[] data = null;
			for (int i = 0; i < dataList.size(); i++) {
				data = (Object[]) dataList.get(i);
				if (data[0] == null) {
					continue;
				}
				timestamp = ATUtility.getTimestamp2(data[1], formatx);
				ivrId = String.valueOf(data[0]);
				LogUtil.debug("colineNo:"+currH.colineNo + " load sessionId "+ivrId + " time:"+timestamp , SKIP_Logger);
				if (null!=timestamp) {
					// The id is used only if its row began less than 86400000 ms, that is 24
					// hours, before now; otherwise sessionID keeps its previous value.
					long age = System.currentTimeMillis() - timestamp.getTime();
					if (age < 86400000L) {
						currH.sessionID = String.valueOf(data[0]);						
					}
					
				}
				// Only the first row with a non-null id is examined.
				break;// 只读取第一行

			}
			// The order matters: saveSessionInfo reads the session from chlSessionMap, so
			// clearKeyMsg has to run after it, and loadMYDBusiness has to run before it so that
			// the loaded fields reach the rows.
			loadMYDBusiness(currH);
		saveSessionInfo(key,file_name);
		endFile(key);		
		clearKeyMsg(key);
		LogUtil.error(currH.agentId + " onCoHangup "+ currH.colineNo+" "+currH.hangUpTime+" "+currH.endTime, SKIP_Logger);
	}
	/**
	 * complateBefAnsVar runs first so that CSRBeginTime is never null in the subtraction. The
	 * queue time is the whole seconds from CSR start to the first answer, for example 90500 ms
	 * gives 90. A later answer keeps chatBeginTime but recomputes the value.
	 */
	private void onCoAns(VTChatSession currH, RecordMsg msg) {
		complateBefAnsVar(currH, msg.nickFrom, msg.nickTo);

		if (null == currH.chatBeginTime) {
			currH.chatBeginTime = new Timestamp(System.currentTimeMillis());
		}
		currH.queuePeriod = (int) ((currH.chatBeginTime.getTime() - currH.CSRBeginTime
				.getTime()) / 1000L);
	}
	
	/**
	 * Start times are set only once, at the first control message that reaches this method. A null
	 * nickname leaves the matching field unchanged.
	 */
	private void complateBefAnsVar(VTChatSession currH, String nickFrom,
			String nickTO) {
		if (null == currH.CSRBeginTime) {
			currH.CSRBeginTime = new Timestamp(System.currentTimeMillis());
		}
		if (null == currH.ringBeginTime) {
			currH.ringBeginTime = new Timestamp(System.currentTimeMillis());
		}
		
		if (null != nickFrom) {
			currH.phoneNum = nickFrom;
		}
		if (null != nickTO) {
			currH.colineNo = nickTO;
		}
		LogUtil.debug("complateBefAnsVar end " + currH.phoneNum +" "+currH.colineNo, SKIP_Logger);
	}
	
	/**
	 * Reads endType and fileName from the decoded JSON; a parse failure is logged and leaves both
	 * fields unchanged.
	 */
	private void parseCardMsg(VTChatSession coRepor, RecordMsg msg, FileInfo fInfo) {
		try {
			String attrMsg = ATU.decodeStr(msg.msgBody);
			LogUtil.debug("parseCardMsg:" + attrMsg, SKIP_Logger);
			JSONObject jsonObject = new JSONObject(attrMsg);
			if (jsonObject.has("endType")) {
				coRepor.endType = jsonObject.getString("endType");
			}
			
			if (jsonObject.has("fileName")) {
				coRepor.fileName = jsonObject.getString("fileName");
				// Renaming FileInfo changes where later lines are written and the file name that
				// onCoHangup passes to saveSessionInfo.
				fInfo.fileName = coRepor.fileName;
			}
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			LogUtil.error("parseCardMsg:" + msg.msgBody, SKIP_Logger);
		}
	}
	/**
	 * Removes the key from both maps, so the next message between the same two nicknames creates a
	 * new file and session.
	 */
	private void clearKeyMsg(String key) {
		
		if (chlMsgMap.containsKey(key)) {
			chlMsgMap.remove(key); 
		}
		if (chlSessionMap.containsKey(key)) {
			chlSessionMap.remove(key);
		}
		
		LogUtil.debug("clearKeyMsg "+key, SKIP_Logger);
	}

}
