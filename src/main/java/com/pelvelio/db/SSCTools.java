/*
 * Parses and routes length-prefixed, semicolon-separated messages between publish/subscribe
 * channels. parseSSCMsg strips an optional SSC_AT_MSG marker and a length-plus-id header, then
 * turns each ';'-separated record of comma fields into a MsgInfo. ToSSCMsgQ wraps a message in a
 * JSON envelope for a randomly chosen sscSubChl channel. ToSSCMsgQAT either broadcasts
 * ZING_MSG_BROADCAST text to every StartTask.smackList channel or parses and queues the message,
 * and procToSSCMsg rebroadcasts agent status records. loadSGQueueInfo reads a queue count from the
 * ZMonitor database.
 */
package com.pelvelio.db;

import atg.taglib.json.util.JSONObject;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.HttpUtil;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.StartTask;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.TXTools;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSCTools {
	
	/**
	 * 1-登陆事件
	 * 2-欢迎语
	 * 4-接通成功
	 * 5-接通失败
	 * 6-挂机
	 * 7-IMR状态变化（进入，离开）
	 * 9-转接
	 * 10-建立会议桥
	 * 11-坐席外呼
	 * 12-坐席状态
	 * 13-坐席注销
	 */
	public static final String MED_CMD_LOGIN = "1";
	public static final String MED_CMD_WELCOME = "2";
	public static final String MED_CMD_LINK_OK = "4";
	public static final String MED_CMD_LINK_FAIL = "5";
	public static final String MED_CMD_HANGUP = "6";
	public static final String MED_CMD_IMR_ACTION = "7";
	public static final String MED_CMD_TRANSFER = "9";
	public static final String MED_CMD_MEETING = "10";
	public static final String MED_CMD_AGENT_DIAL = "11"; //坐席呼外
	public static final String MED_CMD_AGENT_STATUS = "12";
	public static final String MED_CMD_AGENT_LOGOUT = "13";	
	public static final String MED_CMD_AGENT_DIAL_CO = "14";
	public static final String MED_CMD_CO_HANGUP = "15";
	public static final String MED_CMD_ZIM_IP_CHANGE = "16";
	
	
	/**
	 * Left-pads with zeros to at least 8 characters: 42 becomes 00000042, and a value already 8 or
	 * more digits long is returned unchanged.
	 */
	public static String toSSCLenStr(int len) {
		String lenStr = String.valueOf(len);
		while (lenStr.length() < 8) {
			lenStr = "0"+lenStr;
		}		
		return lenStr;
	}
	
	
	
	/*
	 * (媒体类型，主叫号码，是否坐席，坐席命令，话单，被叫号码)
	 */
	public static ArrayList<MsgInfo> parseSSCMsg(String msg) {
		// Returns null for null or empty input; otherwise it returns a list, which is empty when
		// every record is blank.
		if (msg != null && msg.length() > 0) {
			if (msg.indexOf(MsgInfo.DEFAULT_NICK_FROM) != -1) {
				// Everything up to and including the marker is dropped, so the header is read from
				// just after it.
				msg = msg.substring(msg.indexOf(MsgInfo.DEFAULT_NICK_FROM)+MsgInfo.DEFAULT_NICK_FROM.length());
			}
			ArrayList<MsgInfo> msgList = new ArrayList<MsgInfo>();
			MsgInfo msgInfo = null;
			String msgLen = null;
			String msgId = null;			
			int msgIndex = 0;
			// The header is read only when a '#' is present: 8 characters of length, then the id
			// up to the first '#'. Example: 00000012abc#2,100,1,12,x gives msgLen 00000012,
			// sessionId abc and body 2,100,1,12,x.
			if (msg.indexOf("#") >= 0) {
				msgLen = msg.substring(msgIndex, msgIndex+8);
				msgIndex += 8;				
				msgId = msg.substring(msgIndex, msg.indexOf("#"));
				msgIndex += msgId.length();
				 msgIndex++;	//len(#) == 1
				msg = msg.substring(msgIndex, msg.length());
			}
			
			LogUtil.debug("msg "+msg+" msgLen:"+msgLen+" sessionId:"+msgId, SKIP_Logger);
			
			String[] content = msg.split(";");
			for (int i = 0; i < content.length; i++) {
				if (content[i] == null || content[i].length() == 0) {
					continue;
				}
				// The fields are, in order: media type, caller, agent flag, command, command text
				// and called number. Any missing fields stay null. Java's split drops trailing
				// empty fields, so 2,100,1,1,, yields four fields and leaves commondTxt and
				// calledNum null.
				String[] contentInner = content[i].split(",");
				if (contentInner.length > 0) { 
					msgInfo = new MsgInfo();
					msgInfo.medType = contentInner.length >= 1 ? contentInner[0] : null;
					msgInfo.callerNum = contentInner.length >= 2 ? contentInner[1] : null;
					msgInfo.isAgent = contentInner.length >= 3 ? contentInner[2] : null;
					msgInfo.commond = contentInner.length >= 4 ? contentInner[3] : null;
					msgInfo.commondTxt = contentInner.length >= 5 ? contentInner[4] : null;
					msgInfo.calledNum = contentInner.length >= 6 ? contentInner[5] : null;
					msgInfo.phoneNum = msgInfo.callerNum;
					msgInfo.allMsgLen = msgLen;
					msgInfo.sessionId = msgId;
					msgInfo.msg = content[i];
					msgList.add(msgInfo);					
				}	
			}
			return msgList;
		}
		return null;
	}
	
	
	public static void ToSSCMsgQ(String msg) {
    	// sscSubCount from the database configuration gives the number of sub channels. A count of
    	// 0 or less sends nothing; otherwise the channel suffix comes from ATUtility.getRandomInt.
    	String sscSubCount =  ConfInfo.confMapDBConf.get("sscSubCount");
    	int subCount = Integer.parseInt(sscSubCount);
		if (subCount > 0) {
			String nickFrom = "ToSSCMsgQ";
			int m = ATUtility.getRandomInt(subCount);
			String nickTo = "sscSubChl"+m;
			
			// Adds the marker that parseSSCMsg strips, unless the message already contains it.
			if (msg.indexOf(MsgInfo.DEFAULT_NICK_FROM) == -1) {
				msg = MsgInfo.DEFAULT_NICK_FROM+msg;
			}
			
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("{");
			msgBuffer.append("\"nf\":\"");
			msgBuffer.append(nickFrom);
			msgBuffer.append("\"");
			msgBuffer.append(",");
			
			msgBuffer.append("\"nt\":\"");
			msgBuffer.append(nickTo);
			msgBuffer.append("\"");
			msgBuffer.append(",");			
			
			msgBuffer.append(" ");
			msgBuffer.append("\"msg\":");
			msgBuffer.append(JSONObject.quote(msg));
		
			msgBuffer.append("}");	
		    
		    HttpUtil.sendPubMsg(msgBuffer.toString(), nickTo, null);
		}
	}
	
public static void ToSSCMsgQAT(String msg) {
		
		// Broadcast text runs from the marker to the end and is sent by HTTP publish to every
		// smackList channel. Any other message is parsed, its first record is queued on
		// TXTools.sscMsgQueueRef, and all its records go to procToSSCMsg.
		if (msg.indexOf("ZING_MSG_BROADCAST") != -1) { //必须广播
			String broadcastMsg = msg.substring(msg.indexOf("ZING_MSG_BROADCAST"));
			    String msgBuffer = "{\"nf\":\"bcsscformat\",\"nt\":\"bcsscformat\", \"msg\":"+JSONObject.quote(broadcastMsg)+"}";
				broadcastAgentMsg(msgBuffer, false);

		} else {			
			ArrayList<MsgInfo> msgInfoList = parseSSCMsg(msg);
			MsgInfo msgInfo = msgInfoList.get(0);
				
			TXTools.sscMsgQueueRef.add(msgInfo);
			SSCTools.procToSSCMsg(msgInfoList);
		}		
	}
	
	public static void procToSSCMsg(ArrayList<MsgInfo> msgList) {
		if (msgList == null || msgList.size() == 0) {
			LogUtil.debug("Exception procToSSCMsg msgList is null", SKIP_Logger);
			return;
		}
		MsgInfo msgInfo = null;
		for (int i = 0; i < msgList.size(); i++) {
			msgInfo = msgList.get(i);
			// Only agent records with the agent status command ("12") are rebroadcast.
			if (SSCTools.isAgent(msgInfo)) {
				if (MED_CMD_AGENT_STATUS.equals(msgInfo.commond)) {//坐席状态			
					String msgToQueue = "{\"nf\":\""+msgInfo.callerNum 
							+"\",\"nt\":\"bcsscformat\", \"msg\":"
							+JSONObject.quote(msgInfo.msg)+"}";
				    broadcastAgentMsg(msgToQueue, true);
				}
			}
		}
	}
	
	/**
	 * When isFormat is true, each channel's PubSubInterface from SubChlObj.pubsubObjMap receives
	 * the text through msg2Self; otherwise the text goes out by HttpUtil.sendPubMsg. Null or empty
	 * text is only logged.
	 */
	public static void broadcastAgentMsg(String msgToQueue, boolean isFormat) {
		if (msgToQueue == null || msgToQueue.length() == 0) {
			LogUtil.debug("Exception broadcastAgentMsg msg is null"+msgToQueue, SKIP_Logger);
			return;
		}
		for (int i = 0; i < StartTask.smackList.size(); i++) {
			String nickTo = StartTask.smackList.get(i);
			LogUtil.debug("broadcastAgentMsg to:"+nickTo+" msg:"+msgToQueue, SKIP_Logger);
			if (isFormat) {
				PubSubInterface pubsubObj = SubChlObj.pubsubObjMap.get(nickTo);
				pubsubObj.msg2Self(msgToQueue);
			} else {
				HttpUtil.sendPubMsg(msgToQueue, nickTo, null);
			}
		}
	}
	
	
	public static void procToSSCMsg(String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		ArrayList<MsgInfo> msgList = parseSSCMsg(msg);
		procToSSCMsg(msgList);		
	}	
	
	/**
	 * "1" marks an agent; a record without the field is no agent's.
	 */
	public static boolean isAgent(MsgInfo msgInfo) {
		if ("1".equals(msgInfo.isAgent)) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * select QueuingCount from `Tbl_TJCallcenterMss` where BusinessId LIKE '%PZ11201%';
	 */
	public static String loadSGQueueInfo(String sgName) {
		String queueCount = null;
		try {
			// The escaped name is matched as a substring of BusinessId.
			String SQL = "select QueuingCount from `Tbl_TJCallcenterMss` where BusinessId LIKE '%"+escapeSql(sgName)+"%'";
			ArrayList<Object[]> sqlRet = DAOTools.execSelectS(SQL, "ZMonitor");
			Object[] row;
			
	    	// When several rows match, the last non-null QueuingCount wins. No rows, only null
	    	// counts, or a query failure all give the default "1".
	    	for(int j=0;j<sqlRet.size();j++){					
				row = sqlRet.get(j);
				if (row[0] != null) {
					queueCount = String.valueOf(row[0]);
				} 	
			}		    
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		
		LogUtil.debug("loadSGQueueInfo sgName:"+sgName+" queueCount:"+queueCount, SKIP_Logger);
		if (queueCount == null) {
			queueCount = "1";
		}
		return queueCount;
	}
	
	// escapes a value for use inside a single-quoted SQL literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static void sendSSCRingFailed(MsgInfo msgInfo) {
		// Sends an agent record (flag 1) with command 5, MED_CMD_LINK_FAIL, and text RINGFAIL,
		// keeping the media type, caller and called number.
		ToSSCMsgQ(msgInfo.medType+","+msgInfo.callerNum+",1,5,RINGFAIL,"+msgInfo.calledNum);
	}
	
	/**
	 * Delivers msgAdmin to the nick's own channel; a nick with no registered channel is skipped.
	 */
	public static void sendAgentRingFailed(String nick, String msgAdmin) {
		PubSubInterface pubsubObj = SubChlObj.pubsubObjMap.get(nick);
		if (pubsubObj != null) {
			pubsubObj.msg2Self(msgAdmin);
		}						
	}
	
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
	public static void main(String[] args) {
		parseSSCMsg("2,100,1,1,,");
	}
}
