package com.pelvelio.db;

import atg.taglib.json.util.JSONObject;

public class MsgInfo implements Comparable<MsgInfo> {
	
	public String receipt; //接收的回执
	public int failedTimes; //失败次数
	
	public String callerNum; //主叫号码
	public String reqType;
	public long clientTime; //客户端时间戳
	public String clientId; //客户端标识符
	public String reid;
	public String sessionId; //msgid
	public String phoneNum; //手机号码
	public String action;
	public String medType;
	public String msgId; //MsgId
	public long serverTime; //服务器到达时间戳
	public String msg;
	public String msgLen; //自身消息长度
	public String allMsgLen; //所有消息长度
	public long msgBeginTime;
	public String isAgent; //1-坐席
	public String commond; //坐席命令
	public String commondTxt;
	public String calledNum;
	public long retime = System.currentTimeMillis();
	public String nickFrom = DEFAULT_NICK_FROM;
	/**
	 * This value also serves as a marker: parseSSCMsg drops everything up to it, and ToSSCMsgQ
	 * prepends it.
	 */
	public static final String DEFAULT_NICK_FROM = "SSC_AT_MSG";
	/**
	 * Later msgBeginTime sorts first; equal times go by sessionId, the later first, so that
	 * SendSSCMsg's msgTree keeps every frame sent in the same millisecond.
	 */
	public int compareTo(MsgInfo other) {
		if (this.msgBeginTime < other.msgBeginTime) {
			return 1;
		} else if (this.msgBeginTime == other.msgBeginTime) {
			return String.valueOf(other.sessionId).compareTo(String.valueOf(this.sessionId));
		} else {
			return -1;
		}			
	}
	
	public void test(StringBuffer s) {
		s.append("111111");
	}
	
	/**
	 * Equal only for the same instance, or when both sessionIds are non-null and match; a null
	 * sessionId on either side gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof MsgInfo)) return false;		
		MsgInfo compareMsgInfo = (MsgInfo)obj;
		if (this.sessionId != null && compareMsgInfo.sessionId != null) {
			return this.sessionId.equals(compareMsgInfo.sessionId);
		} else {
			return false;
		}
	}
	
	/**
	 * Copies only the routing and content fields. msgId, receipt, failedTimes, the timestamps and
	 * the other fields keep their defaults, and retime takes the clone's creation time.
	 */
	public MsgInfo cloneMsg() {
		MsgInfo cinfo = new MsgInfo();
		cinfo.medType = this.medType;
		cinfo.callerNum = this.callerNum;
		cinfo.isAgent = this.isAgent;
		cinfo.commond = this.commond;
		cinfo.commondTxt = this.commondTxt;
		cinfo.calledNum = this.calledNum;
		cinfo.phoneNum = this.phoneNum;
		cinfo.allMsgLen = this.allMsgLen;
		cinfo.sessionId = this.sessionId;
		cinfo.msg = this.msg;
		cinfo.nickFrom = this.nickFrom;
		return cinfo;
	}
	
	/**
	 * Builds {"nf":..,"nt":.., "msg":..} from nickFrom, phoneNum and msg; the nicks are inserted as
	 * they are, msg as a JSON string.
	 */
	public static String getPkgMsg(MsgInfo msgInfo) {
		String tophone = msgInfo.phoneNum;		
		String msgSend = msgInfo.msg;		
		
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append("{");
		msgBuffer.append("\"nf\":\"");
		msgBuffer.append(msgInfo.nickFrom);
		msgBuffer.append("\"");
		msgBuffer.append(",");
		
		msgBuffer.append("\"nt\":\"");
		msgBuffer.append(tophone);
		msgBuffer.append("\"");
		msgBuffer.append(",");		
		
		msgBuffer.append(" ");
		msgBuffer.append("\"msg\":");
		msgBuffer.append(JSONObject.quote(msgSend));
	
		msgBuffer.append("}");	
		
		return msgBuffer.toString();
	}
}
