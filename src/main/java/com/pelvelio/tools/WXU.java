/*
 * Connects users of a public chat account with agents on the service desk, in both directions.
 * receiveMsgWX handles a user's message: if a session JSON is cached under the openId plus
 * "_ZSP_ID", it forwards the text to the agent or sends a waiting notice. Otherwise it queues a
 * new session through SSCTools, writes a Z_TX_CO row and caches the session. parseMsg handles
 * agent traffic: it finds the openId through the "_ZSP_SSCNUM_OPENID" key, records the answering
 * agent, sends card and session info, runs close and transfer commands or relays text to the user.
 * cleanCoData removes the row and cached keys when a session ends.
 */
package com.pelvelio.tools;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.qp.tools.ATU;
import com.qp.tools.HttpUtil;
import com.qp.tools.JSONU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ATBO;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.SSCTools;
import com.pelvelio.db.TTQueue;
import com.pelvelio.log.LogUtil;
import com.pelvelio.servlet.InterfaceServlet;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WXU {
	// one format per thread: SimpleDateFormat is not thread-safe
	public static ThreadLocal<SimpleDateFormat> formatx = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		}
	};
	
	/**
	 * Every method in this class logs to this "AT" logger.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
	/**
	 * Takes sender and target from a cached session map: nf is the map's sscNum and nt its
	 * agentNum. Only msg goes through JSONObject.quote. If agentNum is missing, toNum stays null,
	 * so nt becomes the literal text null and sendPubMsg gets a null target. receiveMsgWX calls
	 * this only once agentNum is present.
	 */
	public static void sendPushMsg(String msg,HashMap<String,String> dataMap) throws Exception {
		// An empty message or map is only logged; nothing is sent and no exception is thrown.
		if(msg != null && msg.length()>0 && dataMap!= null && dataMap.size() > 0) {
			
			String colineNo = dataMap.get("txNo") ;
			String sscNum= dataMap.get("sscNum") ;
			String recordChl = dataMap.get("rchl") ;
			
			if(sscNum != null && sscNum.length()>0) {
				String toNum = null ;
				if(dataMap.containsKey("agentNum")) {
					toNum = dataMap.get("agentNum") ;
				}
				String sendMsg = "{\"nf\":\""+sscNum+"\",\"nt\":\""+toNum+"\", \"msg\":"+JSONObject.quote(msg)+"}" ;
				LogUtil.debug("sscNum:"+sscNum+" to:"+toNum+" txNo:"+colineNo+" sendSmackMsg msg:"+sendMsg, SKIP_Logger);
				HttpUtil.sendPubMsg(sendMsg, toNum, recordChl) ;
			} else {
				LogUtil.error("Exception sendPushMsg sscNum null "+sscNum+" "+colineNo+" msg:"+msg, SKIP_Logger);
			}
		} else {
			LogUtil.error("Exception sendPushMsg all null "+(dataMap == null ? null : dataMap.size())+" msg:"+msg, SKIP_Logger);
		}
	}
	
	/**
	 * Explicit-address variant: msg, fromNum and toNum must all be non-empty, or the call only
	 * logs. recordChl may be null and is passed through. parseMsg calls it with nt as fromNum and
	 * nf as toNum, so the reply goes back the other way.
	 */
	public static void sendPushMsg(String msg,String fromNum, String toNum, String recordChl) throws Exception {
		if(msg != null && msg.length()>0 && fromNum != null
				&& fromNum.length()>0 && toNum != null && toNum.length()>0) {
			
			String sendMsg = "{\"nf\":\""+fromNum+"\",\"nt\":\""+toNum+"\", \"msg\":"+JSONObject.quote(msg)+"}" ;
			LogUtil.debug("sscNum:"+fromNum+" to:"+toNum+" txNo:"+fromNum+" sendSmackMsg msg:"+sendMsg, SKIP_Logger);
			HttpUtil.sendPubMsg(sendMsg, toNum, recordChl) ;
			
		} else {
			LogUtil.error("Exception sendPushMsg 2 all null sscNum:"+fromNum+" targetNum:"+toNum+" msg:"+msg, SKIP_Logger);
		}
		
	}
	
	/**
	 * Sends text to a chat user by one of two routes, chosen by the ProjectType setting. Only msg
	 * is URL-encoded; openId and wid go into the form as they are. The HTTP call waits up to
	 * 120000 ms for connect and read. Every exception is logged and swallowed, so callers never
	 * learn that a send failed.
	 */
	public static void wx_publicSendTxtMsg(String weixinId,String msg,String toUserName){
		try{
			// A missing ProjectType fails the null check and takes the HTTP gateway route.
			if(ConfInfo.confMapDBConf.get("ProjectType")!=null
					&&ConfInfo.confMapDBConf.get("ProjectType").equals("BOC")){
				InterfaceServlet.sendWXMsgBack(msg, weixinId, toUserName, false);
			}else{
				LogUtil.debug("[send public wxmsg][txNo_wid:"+weixinId+"][toUserName:"+toUserName+"][msg:"+msg+"]", SKIP_Logger);
				String urlStr="http://"+ATUtility.DMZ_LOADBACK_IP+"/WXINFO/WXSDK/weixin";
				String params="action=TO_WX_MSG_MED_SSC_AT_MSG&openId="+toUserName+"&wid="+weixinId+"&content="+URLEncoder.encode(msg, "UTF-8");
				String responseBodyStr = TXTools.httpConReq(urlStr, TTQueue.TX_METHOD.POST.name(), params, "UTF-8", 120000, 120000, null);
				LogUtil.debug("wx_publicSendTxtMsg :"+responseBodyStr, SKIP_Logger);
			}
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
		}
	}
	/**
	 * Posts a hang-up action to the same gateway endpoint with shorter 10000 ms timeouts; failures
	 * are logged and swallowed.
	 */
	public static void wx_publicHangUp(String weixinId,String toUserName){
		try{
			LogUtil.debug("[wx_public HangUp][txNo_wid:"+weixinId+"][toUserName:"+toUserName+"]", SKIP_Logger);
			String urlStr="http://"+ATUtility.DMZ_LOADBACK_IP+"/WXINFO/WXSDK/weixin";
			String params="action=TO_WX_MSG_HANG_UP&openId="+toUserName+"&wid="+weixinId;
			String responseBodyStr = TXTools.httpConReq(urlStr, TTQueue.TX_METHOD.POST.name(), params, "UTF-8", 10000, 10000, null);
			LogUtil.debug("wx_publicHangUp :"+responseBodyStr, SKIP_Logger);
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
		}
	}
	
	/**
	 * Entry for a user's text. The result is "AlreadIn" when skName= is present and the openId
	 * already has a cached session, or "ALLBUSY:" plus a notice when the queue is full. Otherwise
	 * it is the queue count, or "1" when no skName was given. When a session map is found, the
	 * message goes on to receiveMsgWX.
	 */
	public static String wx_parsePublicTxtMsg(String msg,String isEncode,String weixinId,String toUserName,String timestamp) throws Exception {
		
		String queueCount=null;
		
		String wxgroupName = null;
		// The skill name is everything after the first "skName=", so "a=1&skName=loan" gives
		// "loan".
		if(msg!= null && msg.indexOf("skName=")!= -1) {
			wxgroupName = msg.substring(msg.indexOf("skName=")+ "skName=".length());
		}
		if(wxgroupName != null && wxgroupName.length()>0) {
			// The same key receiveMsgWX writes, so an existing session blocks a second join
			// request.
			String sessionJson =MemTools.get(toUserName+"_ZSP_ID");
			if(sessionJson!=null && sessionJson.length()>0){
				LogUtil.debug("wx_parsePublicTxtMsg AlreadIn openId:"+toUserName+" weixinId:"+weixinId+" skName:"+wxgroupName,SKIP_Logger);
				return  "AlreadIn";	
			}
			queueCount = SSCTools.loadSGQueueInfo(wxgroupName);
			LogUtil.debug("ZIM_WX_PUBLIC_TXT openId:"+toUserName+" weixinId:"+weixinId+" skName:"+wxgroupName+" queueCount:"+queueCount+" timestamp:"+timestamp, SKIP_Logger);
			
			// The queue limit defaults to 30; page setting 5201 overrides it, and an unparsable
			// value is logged and leaves 30 in place.
			int maxWaitQueueCount = 30;
			if(ATBO.pageConfMap.containsKey("5201")){
				String waitQueueCount = ATBO.pageConfMap.get("5201");
				try{
					maxWaitQueueCount = Integer.parseInt(waitQueueCount);
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
				}
			}
			
			// With a limit of 30, a queueCount of "30" already counts as busy because the test is
			// >=. A null or non-numeric count makes parseInt throw. The error is logged and
			// processing goes on as if not busy.
			try{
				int waitQCount = Integer.parseInt(queueCount);
				if(waitQCount>=maxWaitQueueCount){
					// An empty or missing setting 5205 falls back to the built-in notice text.
					String systemBusyPage = ATBO.pageConfMap.get("5205");
					if(systemBusyPage==null||systemBusyPage.length()<=0){
						systemBusyPage = "很抱歉，目前客服代表繁忙。请稍候再试";
					}
					return "ALLBUSY:"+systemBusyPage;
				}
			}catch(Exception e){
				LogUtil.error(e, SKIP_Logger);
			}
			//clean zim co data.
			cleanCoData(null, toUserName, true);
		}
		
		// msg must be non-null from here on, because getBytes is called on it. Only the exact
		// value "true" triggers decodeUTF2.
		if(isEncode!=null && isEncode.length()>0 && isEncode.equals("true")){
			msg = ATU.decodeUTF2(msg);
		}
		// Five reinterpretations of the text are built for the debug log; only contentGB2 and
		// contentGBx1 are used afterwards. contentGBx1 turns UTF-8 bytes that were read as
		// ISO-8859-1 back into proper text.
		String contentGBx = new String(msg.getBytes("ISO-8859-1"),"gbk");
		String contentGBx1 = new String(msg.getBytes("ISO-8859-1"),"utf-8");
		String contentGB2 = new String(msg.getBytes("gbk"), "gbk");
		String contentGB3 = new String(msg.getBytes("UTF-8"));
		String contentGB4 = new String(msg.getBytes("ISO-8859-1"));
		LogUtil.debug("wx_parsePublicTxtMsg contentGBx:"+contentGBx+"contentGBx1:"+contentGBx1+" contentGB2:"+contentGB2+" contentGB3:"+contentGB3+" contentGB4:"+contentGB4, SKIP_Logger);
		
		// This lookup is keyed by weixinId, not the openId. On a cache miss it falls back to
		// TXTools.loadCoTxMap with type 10.
		String memKey = weixinId+"_ZSP_ID";
		String dataStrMem = MemTools.get(memKey) ;
		LogUtil.debug("wx_parsePublicTxtMsg wid json:"+dataStrMem, SKIP_Logger);
		HashMap<String,String> dataMapMem = null ;
		if(!ATU.isEmpty(dataStrMem)) {
			dataMapMem =JSONU.Json2Map(dataStrMem) ;
		} else {
			dataMapMem = TXTools.loadCoTxMap(weixinId,10);
		}
		
		// The found map gets the openId, wid, optional skName and chosen content. It is passed
		// with a null param_txt, so receiveMsgWX reads the text from content. Decoded input uses
		// the gbk round trip and raw input uses contentGBx1.
		if(dataMapMem!=null && dataMapMem.size()>0) {
			dataMapMem.put("openId", toUserName) ;
			dataMapMem.put("wid", weixinId) ;
			if(wxgroupName !=null && wxgroupName.length()>0){
				dataMapMem.put("skName", wxgroupName);
			}
			
			if(isEncode!=null && isEncode.length()>0 && isEncode.equals("true")){
				dataMapMem.put("content", contentGB2); 
			}else{
				dataMapMem.put("content", contentGBx1); 
			}
			receiveMsgWX(dataMapMem,null);
		}
		if(queueCount == null){
			queueCount = "1";
		}
		return queueCount;
		
	}
	
	/**
	 * Null or empty input gives "". Each literal "<br>" becomes a newline, so "a<br>b" gives
	 * "a\nb"; other forms such as "<br/>" are left alone.
	 */
	public static String wx_msgFilter(String wxmsg){
		if(wxmsg==null || wxmsg.length()==0){
			return "";
		}
		wxmsg=wxmsg.replaceAll("<br>", "\n");
		return wxmsg;
	}
	
	/**
	 * Routes one user message. param_txt, when non-null, replaces the map's content. A null
	 * content does nothing. Any exception inside is logged and not rethrown, despite the throws
	 * clause.
	 */
	public static void receiveMsgWX(HashMap<String,String> paramsMap,String param_txt) throws Exception {
		try	{
			LogUtil.debug(" receiveMsg wx ", SKIP_Logger);
			
			String content = null ;
			if(param_txt == null) {
				content = paramsMap.get("content") ;
			} else {
				content = param_txt ;
			}

			String from = paramsMap.get("openId");
			String wid = paramsMap.get("wid");
			
			String wxDefaultSk = null;
			if(paramsMap.containsKey("skName")) {
				wxDefaultSk = paramsMap.get("skName");
			}
			
			LogUtil.debug("from :"+from+" wid:"+wid+" receiveMsg wx "+content, SKIP_Logger);
			
			if(content!=null) 
			{
				// The openId plus "_ZSP_ID" key holds the session JSON. Its presence decides
				// between continuing a session and opening a new one.
				String memKey=from+"_ZSP_ID";
				String dataStrMem = MemTools.get(memKey);
				LogUtil.debug("receiveMsgWX openid json:"+dataStrMem, SKIP_Logger);
				
				HashMap<String,String> dataMapMem = null;
				
				StringBuffer sb = new StringBuffer();
				long begtime = System.currentTimeMillis();
				
				if(!ATU.isEmpty(dataStrMem)) {
					
					dataMapMem = JSONU.Json2Map(dataStrMem);
					// This befTimestamp lives only in the local map. On this branch sb stays
					// empty, so the cached JSON is not rewritten below.
					dataMapMem.put("befTimestamp", String.valueOf(begtime));
					// parseMsg adds agentNum when an agent answers, so its presence means the text
					// can go straight to that agent.
					if(dataMapMem.containsKey("agentNum")){
						sendPushMsg(content,dataMapMem);
					}else{//transfer to agent but not answered yet.
						// Before an agent answers, the user's text is not forwarded. The user
						// instead gets a waiting notice, from page setting 5204 or the default,
						// with its full-width placeholder replaced by an end-service link.
						String inCallMsg="目前客服人员都在服务中，请您耐心等待。或｛结束等待｝。";
						if(ATBO.pageConfMap.containsKey("5204")){//转人工前可以对用户留言
							inCallMsg=ATBO.pageConfMap.get("5204");
						}
						String endLink=null;
						try{
							// The token joins openId, wid and the current millis with "_ZSP_". The
							// one-argument encode uses the platform default charset.
							String currToken=java.net.URLEncoder.encode(from+"_ZSP_"+wid+"_ZSP_"+System.currentTimeMillis());
							endLink="<a href='https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN")+"/WXService/service?method=WX_END_R_ZSP_"+currToken+"'>点击结束服务</a>";
						}catch(Exception e){
							LogUtil.error(e, SKIP_Logger);
						}
						inCallMsg=inCallMsg.replaceAll("｛结束等待｝", endLink);
						wx_publicSendTxtMsg(wid, inCallMsg, from);
						
						LogUtil.debug(wid+" openid:"+from+" drop bef ans msg "+content+" inCallMsg:"+inCallMsg, SKIP_Logger);
					}
					
				} else {
					// New session. The skill group is "dzyh" unless the map has defaultSK, and a
					// non-empty skName other than "false" overrides both. For example, skName
					// "false" with no defaultSK gives "dzyh".
					int tableType = 10;
					
					String defaultSk = paramsMap.get("defaultSK");
					String skillNameWX = (paramsMap!=null && defaultSk!=null) ? defaultSk : "dzyh";
					
					if(wxDefaultSk != null && wxDefaultSk.length()>0 && !wxDefaultSk.equals("false")){
						skillNameWX = wxDefaultSk;
					}
					
					String colineNo = ATUtility.getColineNo();
					String recordChl = ATUtility.loadRecordChl();
					String replyIp = "127.0.0.1" ;
					// The queue message is comma-separated in the order type, colineNo, 0, 2,
					// skill, replyIp.
					SSCTools.ToSSCMsgQ(tableType+","+colineNo+",0,2,"+skillNameWX+","+replyIp);
					
					// Both txNo and uin are set to the openId. firstContent keeps the opening
					// message so parseMsg can hand it to the agent once the session is answered.
					sb.append("{\"txNo\":"+JSONObject.quote(from));
					sb.append(",");
					sb.append("\"uin\":"+JSONObject.quote(from));
					sb.append(",");
					sb.append("\"firstContent\":"+JSONObject.quote(content));//first msg.
					sb.append(",");
					sb.append("\"type\":\""+tableType+"\"");
					sb.append(",");
					sb.append("\"replyIp\":\""+replyIp+"\"");
					sb.append(",");
					sb.append("\"sscNum\":\""+colineNo+"\"");
					sb.append(",");
					sb.append("\"befTimestamp\":\""+begtime+"\"");
					sb.append(",");
					sb.append("\"callBeginTime\":\""+begtime+"\"");
					sb.append(",");
					sb.append("\"rchl\":\""+recordChl+"\"");
					sb.append(",");
					sb.append("\"wid\":"+JSONObject.quote(wid));
					
					sb.append(",");
					sb.append("\"skName\":"+JSONObject.quote(skillNameWX));
					
					sb.append("}");
					
					dataMapMem =JSONU.Json2Map(sb.toString()) ;
					try{
						// This reverse mapping from colineNo to openId is what lets parseMsg find
						// the session from the nt field.
						MemTools.set(colineNo+"_ZSP_SSCNUM_OPENID", from);
					}catch(Exception e){
						LogUtil.error(e, SKIP_Logger);
					}

					String currTime = formatx.get().format(new Timestamp(begtime));
					ArrayList<String> sqlList = new ArrayList<String>();
					
					// The row starts with an empty agentNum, which parseMsg fills on answer. The
					// bot history delete for this openId runs in the same batch.
					String sql ="replace into Z_TX_CO(colineNo,agentNum,openId,type,rchl,wid,inboundTime) values("+
							colineNo+","+"'',"+
							"'"+escapeSql(from)+"'"+",'"+tableType+"'"+", '"+escapeSql(recordChl)+"'"+",'"+escapeSql(wid)+"','"+currTime+"')" ;
					LogUtil.debug("coinboud sql:"+sql, SKIP_Logger);
					sqlList.add(sql) ;
					
					sql="delete from ZBotQAndAM where openid='"+escapeSql(from)+"'";
					LogUtil.debug("del bot history sql:"+sql, SKIP_Logger);
					sqlList.add(sql) ;
					
					DAOTools.execBatchS(sqlList, "ZDesk",false);
					
				}
				
				// sb is non-empty only on the new-session path. The status, timestamp and
				// timeout-alert keys are refreshed on every message. A cache failure is logged and
				// does not undo the database rows.
				try {
					
					if(sb!=null&&sb.length()>0){
						MemTools.set(from+"_ZSP_ID", sb.toString());
					}
					
					MemTools.set(from+"_ZSP_STATUS", "CO_STATUS_INBOUND");
					MemTools.set(from+"_ZSP_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
					MemTools.set(from+"_ZSP_TIMEOUTALERT", "false_ZSP_false");
					
				} catch (Exception me) {
					LogUtil.error(me, SKIP_Logger);
				}
				
			}
			
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		} 
	}
	
/**
 * nf, nt and msg are required; a missing key logs the error and returns null. Otherwise it returns
 * reid, or null when reid is absent. Test order matters: ANSWER and ASK_VCARD are checked before
 * the generic "ZING_MSG_" branch, which would also match them. Text without that prefix is relayed
 * to the user.
 */
public static String parseMsg(JSONObject json,String orgMsg) {
		
		String from = null ;
		String to = null ;
		String data = null ;
		String from_sign = null ;
		
		HashMap<String,String> dataMap = null ;
		
		try {
			
			from = json.getString("nf") ;
			to   = json.getString("nt") ;
			data = json.getString("msg") ;
			
			if(json.has("reid")) {
				from_sign = json.getString("reid");
			} 
		} catch (JSONException e) {
			LogUtil.error(e, SKIP_Logger);
			return null;
		}
		
		LogUtil.debug("parseMsg msg:"+data, SKIP_Logger);
		
		// sscNum holds nf and agentNum holds nt. The nt value is looked up under the key
		// receiveMsgWX stored by colineNo.
		String sscNum = from ; 
		String agentNum = to ;
		
		try {
			//got sscnum and agentnum, to get recordChannel
			if(agentNum != null && agentNum.length()>0) {
				String txNoWid = MemTools.get(agentNum+"_ZSP_SSCNUM_OPENID") ;
				if(txNoWid != null && txNoWid.length()>0) {
					String dataStr = MemTools.get(txNoWid+"_ZSP_ID") ;
					if(!ATU.isEmpty(dataStr)){
						LogUtil.debug("parseMsg json:"+dataStr, SKIP_Logger);
						dataMap =JSONU.Json2Map(dataStr) ;
						if(dataMap.size()>0) {
							String recordChl = dataMap.get("rchl") ;
							String tableType = dataMap.get("type") ;
							String wxTxNo = dataMap.get("wid");
							String wxDefaultSk = dataMap.get("skName");

							// Once a session is found, every incoming message is mirrored
							// unchanged to the session's recordChl before it is handled.
							HttpUtil.sendPubMsg(orgMsg, recordChl, null) ;
							
							if(data.indexOf("ZING_MSG_ANSWER")!= -1) {
								
								try{
									
									// The first user message is delivered once and then removed.
									// The map is written back below, so a repeated ANSWER does not
									// resend it.
									if(dataMap.containsKey("firstContent")){//treat first msg.
										String firstMsg = dataMap.get("firstContent");
										sendPushMsg(firstMsg,to,sscNum,recordChl);
										dataMap.remove("firstContent");
									}
									
									if(sscNum !=null && sscNum.length()>0 && tableType.equals(String.valueOf(10))) {
										// tell the WeChat user which agent is serving
										String currToken = java.net.URLEncoder.encode(txNoWid+"_ZSP_"+wxTxNo+"_ZSP_"+System.currentTimeMillis());
										String inCallMsg="座席:"+sscNum+" 为您服务，如果您想结束服务，请<a href='https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN")+"/WXService/service?method=WX_END_R_ZSP_"+currToken+"'>点击这里。</a>";
										wx_publicSendTxtMsg(wxTxNo, inCallMsg, txNoWid);
									}
									
									// This records the answering agent in the session row.
									String sql="UPDATE Z_TX_CO SET agentNum='"+escapeSql(sscNum)+"' WHERE colineNo='"+escapeSql(to)+"'" ;
									DAOTools.execUpdateS(sql, "ZDesk") ;
									LogUtil.debug("parseMsg sql:"+sql, SKIP_Logger);
									
									// Adding agentNum to the cached JSON switches receiveMsgWX
									// into forwarding mode for this openId.
									dataMap.put("agentNum", sscNum) ;
									String finalJson = JSONU.map2JsonStr(dataMap) ;
									LogUtil.debug("update json :"+finalJson, SKIP_Logger);
									MemTools.set(txNoWid+"_ZSP_ID", finalJson.toString());
									
								}catch(Exception e){
									LogUtil.error(e, SKIP_Logger);
								}
								
								
							} else if(data.indexOf("ZING_MSG_ASK_VCARD")!= -1) {
								
								// Each extra field carries its own leading comma. endType holds
								// the openId.
								String replyIp = dataMap.get("replyIp") ;
								String extraFields = "";
								
								if(recordChl!=null && recordChl.length()>0){
									extraFields = extraFields + ",\"recordChl\":\"" + recordChl + "\"";
								}
								if(txNoWid!=null && txNoWid.length()>0){
									extraFields = extraFields + ",\"endType\":\"" + txNoWid + "\"";
								}
								
								// SUBSTRING is 1-based, so position 9 onward is kept:
								// "ABCDEFGHloan" gives "loan". The first row with a non-null value
								// is used, and with none the skill name itself is used.
								String sql = "SELECT SUBSTRING(group_desc,9) AS gName FROM SU_INIT_SKILLGROUP WHERE group_name='"+escapeSql(wxDefaultSk)+"'";
								LogUtil.debug(sql, SKIP_Logger);
								ArrayList objList = DAOTools.execSelectS(sql, "z3000");
								String businessType1 = null;
								Object[] objArr =null;
								String groupDesc = null;
								if(objList.size()>0) {
									for(int i=0;i<objList.size();i++){
										objArr = (Object[])objList.get(i);
										if(objArr[0]!=null){
											groupDesc = String.valueOf(objArr[0]);
											businessType1 = groupDesc;
											break;
										}
									}
								}
								if(groupDesc==null){
									businessType1 = wxDefaultSk;
								}
								LogUtil.debug(objList.size()+" load businessType1:"+businessType1, SKIP_Logger);
								
								Timestamp currTimes = new Timestamp(System.currentTimeMillis());
								String currTime=formatx.get().format(currTimes);

								 String jsonMsg = "{\"msgType\":\"ZING_MSG_VCARD\",\"sscName\":\"" + to
									 + "\",\"colineIp\":\"" + replyIp
									 + "\",\"sgName\":\"" + wxDefaultSk
									 + "\",\"fileName\":\"" + getRecordFileName(to, sscNum, replyIp)
									 + "\" " + extraFields + "}";
								try {
									LogUtil.debug("vcard info send :"+jsonMsg, SKIP_Logger);
									sendPushMsg(ATUtility.encodeStr(jsonMsg),to,sscNum,recordChl);
									
									// The bot keys append BOT_BEGIN_TIME and BOT_TALK_COUNT
									// directly to the openId, with no separator. The begin time is
									// stored as epoch millis. A missing or unparsable value falls
									// back to the current time.
									String botBeginKey=txNoWid+"BOT_BEGIN_TIME";
									String botTalkCountKey=txNoWid+"BOT_TALK_COUNT";
									
									String inboundTime = MemTools.get(botBeginKey);
									String botTalkCount= MemTools.get(botTalkCountKey);
									String botBeginTime=null;
									Timestamp botBeginTimes=null;
									
									if(!ATU.isEmpty(inboundTime)){
										try{
											botBeginTimes=new Timestamp(Long.parseLong(inboundTime));
											inboundTime=formatx.get().format(botBeginTimes);
											botBeginTime=formatx.get().format(botBeginTimes);
										}catch(Exception e){
											inboundTime=currTime;
											botBeginTime=currTime;
										}
									}else{
										inboundTime=currTime;
										botBeginTime=currTime;
									}
									
									if(ATU.isEmpty(botTalkCount)){
										botTalkCount="0";
									}

									// Whole seconds between bot start and now: a start at 1000000
									// ms and now at 1090500 ms gives 90. It stays "0" when no bot
									// start was parsed.
									String businessPerd = "0";
									if(botBeginTimes!=null){
										try{
											businessPerd=String.valueOf((currTimes.getTime()-botBeginTimes.getTime())/1000);
										}catch(Exception e){
											businessPerd="0";
										}
									}else{
										businessPerd="0";
									}
									
									// "wechat" is used both as the ip field and as the prefix of
									// the record file name.
									String ip = "wechat";

									String sesJson= "{\"msgType\":\"ZING_MSG_SESSION_INFO\",\"colineNo\":\"" +to
											+ "\",\"ip\":\"" + ip
											+ "\",\"businessPerd\":\"" + businessPerd
											+ "\",\"inboundTime\":\"" + inboundTime
											+ "\",\"BotBeginTime\":\"" + botBeginTime
											+ "\",\"BotTalkCount\":\"" + botTalkCount
											+ "\",\"CSRBeginTime\":\"" + currTime
											+ "\",\"IMRBeginTime\":\"" + currTime
											+ "\",\"area\":\"" + ""
											+ "\",\"sgName\":\"" + wxDefaultSk
											+ "\",\"cusType\":\"" + "微信客户"
											+ "\",\"businessType1\":\"" + businessType1
											+ "\",\"businessType2\":\"" + businessType1
											+ "\",\"fileName\":\"" + getRecordFileName(to, sscNum, ip)
											+ "\" }";
									
									LogUtil.debug("session info send :"+sesJson, SKIP_Logger);
									sendPushMsg(ATUtility.encodeStr(sesJson),to,sscNum,recordChl);
									
								} catch (Exception me) {
									LogUtil.error(me, SKIP_Logger);
								}
							} else if(data.indexOf("ZING_MSG_")!=-1) {
								// For type 10, the user gets the closing notice, from setting 5211
								// or the default. agentHangUp then queues the hang-up and clears
								// the session.
								if(data.indexOf("ZING_MSG_INBOUND_CLOSE_AGENT")!=-1) {
									if(tableType.equals(String.valueOf(10))){
										String inCallMsg="感谢您使用在线客服，人工服务已经结束。";
										if(ATBO.pageConfMap.containsKey("5211")){
											inCallMsg=ATBO.pageConfMap.get("5211");
										}
										wx_publicSendTxtMsg(wxTxNo, inCallMsg, txNoWid);
									}
									agentHangUp(tableType, to, sscNum, null, txNoWid);
								} else if(data.indexOf("ZING_MSG_TRANSFER")!=-1) {
									// Needs at least three colon-separated parts:
									// "ZING_MSG_TRANSFER:loan:x" queues group "loan" with nf and
									// nt.
									if(data.indexOf(":")!=-1){
										String [] valueArr = data.split(":");
										if(valueArr!=null && valueArr.length>2){
											String newGroup = valueArr[1];
											SSCTools.ToSSCMsgQ("2,"+from+",1,9,"+newGroup+","+to);
										}
									}
								}else if(data.indexOf("ZING_MSG_SKILL_TRANSFER")!=-1) {
									// Needs only one colon: "ZING_MSG_SKILL_TRANSFER:loan" answers
									// the agent with "ZING_MSG_OK_SKILL_TRANSFER:loan:" plus nt.
									if(data.indexOf(":")!=-1){
										String [] valueArr = data.split(":");
										String newGroup = valueArr[1];
										String transferMsg = "ZING_MSG_OK_SKILL_TRANSFER:"+newGroup+":"+to;
										try {
											LogUtil.debug("tran sk info send :"+transferMsg, SKIP_Logger);
											sendPushMsg(transferMsg,to,sscNum,recordChl);
											
										} catch (Exception me) {
											LogUtil.error(me, SKIP_Logger);
										}
									}
								}
								
							} else {
								//other web agent msg, forwarded to the WeChat user.
								if(tableType.equals(String.valueOf(10))){
									// Plain agent text reaches the user only for sessions of type
									// 10.
									wx_publicSendTxtMsg(wxTxNo, data, txNoWid);
								}
							}
							
						}
					
					} else {
						LogUtil.error("Exception parseMsg null openid json nf:"+sscNum+" nt"+agentNum, SKIP_Logger);
					}
				}
			}
			
		}catch(Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		
		return from_sign ;
	}

/**
 * Builds the record file name: colineIp_txNo_millis_colineNo_yyyyMMddHHmmss.html
 * @param txNo
 * @param colineNo
 * @param colineIp
 * @return
 */
public static String getRecordFileName(String txNo,String colineNo,String colineIp){
	String fileName=null;
	long currMl=System.currentTimeMillis();
	// A new formatter per call, so no thread-local is needed here. A null colineIp gives a name
	// starting with "_", for example "wechat_C1_<millis>_S9_<yyyyMMddHHmmss>.html" when colineIp
	// is "wechat".
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	
	String openTimeDesc=null;
	Timestamp currTimes=null;

	if(colineIp==null){
		colineIp="";
	}
	if(currMl>0){
		currTimes=new Timestamp(currMl);
		openTimeDesc=sdf.format(currTimes);
		fileName=colineIp+"_"+txNo+"_"+currMl+"_"+colineNo+"_"+openTimeDesc+".html";
	}

	return fileName;
}

public static void SSCMsgCancelQueue(String tableType,String colineNo,String sscNum,String recordChl,String uin) throws Exception {
	// Queues a cancel message (type, colineNo, 0, 15) and tells the agent the inbound session
	// failed. It then clears by colineNo, which takes priority over uin, without delMemo.
	SSCTools.ToSSCMsgQ(tableType+","+colineNo+",0,15,,");
	sendPushMsg("ZING_MSG_FAILINBOUND_CLOSE",colineNo,sscNum,recordChl);
	
	cleanCoData(colineNo, uin, false);
}

/***
 * 坐席挂机
 * 
 * **/
public static void agentHangUp(String tableType,String colineNo,String agentNum,String recordChl,String from) throws Exception {
	// The queue message puts agentNum second and colineNo last. Cleanup is keyed by colineNo, with
	// the openId passed for the cache keys.
	SSCTools.ToSSCMsgQ(tableType+","+agentNum+",0,6,,"+colineNo);
	
	cleanCoData(colineNo, from, false);
	
}

public static void cleanCoData(String colineNo,String zimId,boolean delMemo) throws Exception {
	String sql = null ;
	// colineNo wins over zimId. When both are empty, no SQL runs but MemTools.cleanCoAll is still
	// called with the given values.
	if(colineNo != null && colineNo.length()>0) {
		sql = "delete from Z_TX_CO where colineNo='"+escapeSql(colineNo)+"'" ;
		
	} else if(zimId != null && zimId.length()>0) {
		sql = "delete from Z_TX_CO where openId='"+escapeSql(zimId)+"'" ;
		
	}
	
	LogUtil.debug("cleanCoData sql:"+sql, SKIP_Logger);
	if(sql != null) DAOTools.execUpdateS(sql, "ZDesk") ;
	MemTools.cleanCoAll(zimId, colineNo, delMemo);
	
}

private static String escapeSql(String value){
	if(value==null){
		return null;
	}
	// Doubles backslashes and single quotes, so "O'Brien\x" becomes "O''Brien\\x". Null stays null
	// and then appears as the text null when concatenated into SQL.
	return value.replace("\\", "\\\\").replace("'", "''");
}

}
