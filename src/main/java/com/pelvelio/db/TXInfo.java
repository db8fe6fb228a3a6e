/*
 * Holds the live state of one chat endpoint in public mutable fields: login tokens for several
 * channel types, a link to a peer endpoint, and the customer's position in an IMR menu.
 * sendMsgAuto sends text to uin through the transport chosen by the peer's type. loginSmack opens
 * a SubChlObj connection and sets selfJid and sscNum, which the publish helpers and queue messages
 * then use as the sender. Queue requests are comma-separated strings passed to SSCTools.ToSSCMsgQ.
 * The cancel path resets menu state through reInitIMRVAR.
 */
package com.pelvelio.db;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.HttpUtil;
import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.SmSTask;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.MailUtil;
import com.pelvelio.tools.TXTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.solosky.litefetion.LiteFetion;
import net.solosky.litefetion.bean.Buddy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TXInfo extends BaseAbs implements Serializable {

	public ConcurrentHashMap<String, TXInfo> firends = new ConcurrentHashMap<String, TXInfo>();
	public ConcurrentHashMap<String, TXInfo> firends2 = new ConcurrentHashMap<String, TXInfo>();
	public SubChlObj con;  //jabber连接对象

	public String txStatusMsg;  //机器人发消息提醒客户端提醒用的
	public boolean isInIMR;
	public boolean isUseBot;
	public String IMRName = null;
	public String replyIp;
	public String uin;
	public String peerUin;   //两个机器人或客服发消息给对方的
	public String txNo;
	public String nick;
	public int face;
	public long flag;
	public long callBeginTime;
	public String refer = "http://d.web2.qq.com/proxy.html?v=20110331002";
	public String cookie = "";
	public HashMap<String, String> cookieMap = new HashMap<String, String>();
	public String password;
	public String ptwebqq;
	public String vfwebqq;
	public String skey;
	public String clientid;
	public String psessionid = "";
	public String peerTxNo = "";

	public String loginSig = "";
	public int reloginTimes = 0;

	/**
	 * Endpoint whose channel carries outgoing messages for this one; when null, sendMsgAuto falls
	 * back to the SMS client.
	 */
	public TXInfo peerTx;

	public int type;
	public LiteFetion client;
	public String txVerifyCode;

	public String status;
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");


	public long befPoll2Timestamp;

	public long befTimestamp; 
	/**
	 * sscnumber
	 */
	public String sscNum;
	
	/**
	 * sms-number
	 */
	public String peerSmsNum;
	
	/**
	 * Shared by all instances and advanced once per genClientId call.
	 */
	public static int txSeed;
	public String hostPop3;
	public String hostSmtp;
	public String pop3Port;
	public String defaultSK;
	public String keyWords;
	public String firstContent;

	public static void main(String[] args) {
		System.out.println("main ");
	}
	public boolean hasLogin;
	public boolean isOutBound = false;
	public boolean hasForceLogout = false;

	public static final String STATUS_NO_LOGIN = "nologin";
	public static final String STATUS_KICK = "statusKick";
	public static final String STATUS_LOGIN = "statusLogin";


	public String selfJid = null;
	public String peerJid = null; // send to  peer JID(bridge)
	/**
	 * Passed to every publish call; loaded only when isRecord is true, otherwise null.
	 */
	public String recordChl = null; // main channel send to  sub channels
	public boolean isRecord = false;//是否开启记录
	public String wxuuid = null;
	public String wxsid = null;
	public String wxuin = null;
	public String wxuserName = null;
	public String wxsk = null;// skey
	public String wxval1 = null;
	public String wxval2 = null;
	public String wxval3 = null;
	public String wxval1000 = null;
	public String wxMsgId = null;

	public String wxdeviceid;

	/**
	 * Neither the constructors nor reInitIMRVAR reset IMRMap; the fields from node to nowMenu are
	 * reset by both.
	 */
	public HashMap<String,HashMap<String,String>> IMRMap;
	public HashMap<String,String> node;
	public HashMap<String,String> nowIMRMenuIdMap;
	public ArrayList<String> levelArr;
	public long IMRTimestamp;
	public String nowNodeID;
	public String lastNodeID;
	public String nowSgName;
	public String nowMenu;
	public static final String IMRHiddenSign = "Z_ND";
	public static final String IMR_ROOT = "欢迎";
	public static final String ConstBR = "\n";

	public boolean hasSendFirstAlert = false;
	public boolean hasSendSecondAlert = false;
	/**
	 * Unlike the type-only constructor, this one creates no LiteFetion client, so client stays
	 * null even for type 5.
	 */
	public TXInfo(String uin, String nick, int face, long flag, int type,boolean isRecord) {
		init(SKIP_Logger);//初始化log
		
		clientid = genClientId();
		this.uin = uin; //会员ID
		this.nick = nick; //会员名字
		this.face = face;
		this.flag = flag;
		this.type = type;
		
		sscNum = null;
		peerSmsNum = null;
		replyIp = null;
		status = STATUS_NO_LOGIN;
		IMRName = null;
		txStatusMsg = "no init";
		isInIMR = false;
		isUseBot = false;
		lastNodeID = null;
		node = null;
		nowSgName = null;
		peerJid = null;
		nowIMRMenuIdMap = new HashMap<String,String>();
		IMRTimestamp = 0;
		levelArr = new ArrayList<String>();
		nowNodeID = null;
		nowMenu = null;
		hasSendFirstAlert = false;
		hasSendSecondAlert = false;
		this.isRecord = isRecord;
		// Only record-enabled endpoints get a recordChl; otherwise null is passed to sendPubMsg.
		if (isRecord) {
			recordChl = ATUtility.loadRecordChl();
		}
		
		//停止已有连接
		if (con != null) {
			try {
				con.cleanAndStop();
			} catch (Exception e) {
			} finally {
				con = null;
			}
		}
	}

	public TXInfo(int type,boolean isRecord) {
		init(SKIP_Logger);//初始化log
		// init params
		clientid = genClientId();
		this.type = type;
		// sendMsgAuto needs this client when a type 5 endpoint is the peer, since it looks up
		// buddies through peerTx.client.
		if (this.type == 5) {
			client = new LiteFetion();
		}
		
		sscNum = null;
		peerSmsNum = null;
		replyIp = null;
		status = STATUS_NO_LOGIN;
		IMRName = null;
		txStatusMsg = "no init";
		isInIMR = false;
		isUseBot = false;
		lastNodeID = null;
		node = null;
		nowSgName = null;
		nowIMRMenuIdMap = new HashMap<String,String>();
		IMRTimestamp = 0;
		levelArr = new ArrayList<String>();
		nowNodeID = null;
		nowMenu = null;
		hasSendFirstAlert = false;
		hasSendSecondAlert = false;
		this.isRecord = isRecord;
		if (isRecord) {
			recordChl = ATUtility.loadRecordChl();
			LogUtil.debug("loadRecordChl :"+recordChl,SKIP_Logger);
		}
	}

	/**
	 * Seeds a fresh Random with the next txSeed and appends current millis mod 1000000 with no
	 * padding, e.g. nextInt giving 42 at 1234567890123 ms yields "42890123". Synchronized so no
	 * two callers share a seed.
	 */
	public static synchronized String genClientId() {
		return new Random(txSeed++).nextInt(100) + "" + (System.currentTimeMillis() % 1000000);
	}

	/**
	 * With no peer the SMS client is used; otherwise peerTx.type decides: type 8 is only logged,
	 * and 10 or any unlisted code sends nothing.
	 */
	public void sendMsgAuto(String msg) {
		if (peerTx == null) {
			SmSTask.smsClient.send(uin, msg);
		} else {
			if (peerTx.type == 4) {
				TXTools.sendMsg(uin, msg, peerTx);
			} else if (peerTx.type == 5) {
				// A non-numeric uin leaves -1 as the id for the buddy lookup.
				int fetionId = -1;
				try {
					fetionId = Integer.parseInt(uin);
				} catch (Exception e) {
				}
				Buddy buddy = peerTx.client.getBuddyByUserId(fetionId);
				peerTx.client.sendMessage(buddy, msg, false);
			} else if (peerTx.type == 7) {
				MailUtil.sendMail(msg, "回复您的邮件", uin, peerTx);
			}
			else if (peerTx.type == 8) {
				debug("weibo send:"+msg);
			}else if (peerTx.type == 9) {
				TXTools.wx_webwxsendmsg(peerTx, msg, uin);
			}
			else if (peerTx.type == 10) {
			}
		}

	}

	/**
	 * Uses the next coline number as both selfJid and sscNum and connects to the address stored
	 * under nowOpenfireIp. Failures are logged and swallowed; the return is whatever selfJid
	 * holds, even if the connection never started.
	 */
	public String loginSmack() {
		try {
			selfJid = ATUtility.getColineNo();
			sscNum = selfJid;
			con = new SubChlObj(ConfInfo.confMapDBConf.get("nowOpenfireIp"), selfJid, selfJid, "127.0.0.1", PubSubInterface.WEBSOCKET_TYPE_SERV_CHAT, false);
			con.startConn();
		} catch (Exception e) {
			error(e);
		}
		return selfJid;
	}
	
	public void newSmackChat(String pJid)
	{
		peerJid = pJid;
	}
	
	/**
	 * Publishes {"nf":selfJid,"nt":peerJid,"msg":msg} on the peerJid channel; a null JID arrives
	 * as the quoted text null, so loginSmack and newSmackChat come first.
	 */
	public void sendSmackMsg(String msg) throws Exception, UnsupportedEncodingException 
	{
		debug("txNo:" + txNo + " uin:" + uin + " sendSmackMsg msg:" + msg);
		msg = "{\"nf\":\""+jsonEscape(selfJid)+"\",\"nt\":\""+jsonEscape(peerJid)+"\", \"msg\":\""+jsonEscape(msg)+"\"}";
		LogUtil.debug("send chl:"+peerJid+" msg:"+msg,SKIP_Logger);
		HttpUtil.sendPubMsg(msg, peerJid,recordChl);
	}
	
	/**
	 * Same payload with sender, target and channel given by the caller; the selfJid parameter
	 * hides the field.
	 */
	public void sendSmackMsg(String msg,String selfJid,String nt,String selfChl) throws Exception, UnsupportedEncodingException 
	{
		debug("txNo:" + txNo + " uin:" + uin + " sendSmackMsg msg:" + msg);
		msg = "{\"nf\":\""+jsonEscape(selfJid)+"\",\"nt\":\""+jsonEscape(nt)+"\", \"msg\":\""+jsonEscape(msg)+"\"}";
		LogUtil.debug("send chl:"+selfChl+" msg:"+msg,SKIP_Logger);
		HttpUtil.sendPubMsg(msg, selfChl,recordChl);
	}
	private static String jsonEscape(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public void clearAll() {
		hasSendFirstAlert = false;
		hasSendSecondAlert = false;
	}
	
	/**
	 * Errors while stopping are ignored and con is always nulled; a second call with con null does
	 * nothing.
	 */
	public void clearSmack() {
		try {
			if (con != null) {
				con.cleanAndStop();
			}
		} catch (Exception e) {
		} finally {
			con = null;
		}
	}
	
	/**
	 * Queues type,sscNum,0,2,sgName,replyIp, taking sgName from nowSgName, else defaultSK, else
	 * dzyh; e.g. type 9, sscNum 1001, no names and no replyIp give "9,1001,0,2,dzyh,null".
	 */
	public void sendSSCMsgInbound()
	{
		final String dzyh = "dzyh";
		String fallbackSgName;
		isInIMR = false;
		if (this == null || defaultSK == null) {
			fallbackSgName = dzyh;
		} else {
			fallbackSgName = defaultSK;
		}
		String sgName = nowSgName == null ? fallbackSgName : nowSgName;
		String tempMsg = type+","+sscNum+",0,2,"+sgName+","+replyIp;
		SSCTools.ToSSCMsgQ(tempMsg);
	}
	
	/**
	 * Also restarts both timers at the current time.
	 */
	public void reInitIMRVAR() {
		lastNodeID = null;
		node = null;
		nowSgName = null;
		nowIMRMenuIdMap = new HashMap<String,String>();
		IMRTimestamp = 0;
		levelArr = new ArrayList<String>();
		nowNodeID = null;
		nowMenu = null;
		befTimestamp = System.currentTimeMillis();
		callBeginTime = System.currentTimeMillis();
	}
	
	/**
	 * Queues the code-15 cancel for sscNum, then sends ZING_MSG_FAILINBOUND_CLOSE to a non-empty
	 * peerJid. If that publish throws, isInIMR and the menu state stay unchanged.
	 */
	public void sendSSCMsgCancelQueue() throws Exception {

		SSCTools.ToSSCMsgQ(type+","+sscNum+",0,15,,");
		if (peerJid != null && peerJid.length() > 0) {
			sendSmackMsg("ZING_MSG_FAILINBOUND_CLOSE", sscNum, peerJid, peerJid);
		}
		// Menu state is reset only for a customer inside the menu, followed by a one-second pause
		// on the calling thread.
		if (isInIMR) {
			reInitIMRVAR();
			Thread.sleep(1000);
		}
		isInIMR = false;
	}

	private static final long serialVersionUID = 2662675048684326025L;

	
	
}
