/*
 * Receives HTTP requests from a chat message relay and from service pages, dispatches them on the
 * "name" and "method" parameters, and writes back a plain or JSONP-wrapped result. Incoming user
 * messages go either to a bot (ATBO.talkToBotWX) or, once a user's cached status marks human
 * service, to WXU for the agent queue; the WX_Q, WX_END and WX_END_R_ZSP_ methods move a user into
 * and out of that queue. Per-user state lives in MemTools under keys built from the openId, and
 * the static encode field, url and msgId are shared by all requests. Outgoing replies are posted
 * back to the relay by sendWXMsgBack, and links and signature checks share one SHA1 scheme keyed
 * by token. init must run first so that ATBO.pageConfMap holds the message templates read here.
 */
package com.pelvelio.servlet;

import atg.taglib.json.util.JSONObject;

import com.qp.tools.ATU;
import com.qp.tools.HttpUtil;
import com.qp.tools.JSONU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ATBO;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.StartTask;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.TXTools;
import com.pelvelio.tools.WXU;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信服务接口 Servlet
 * 
 */

public class InterfaceServlet extends HttpServlet {
    private static final long serialVersionUID = -6613276920757772603L;
	
	/**
	 * Stops the shared StartTask.exec through shutdownNow before the container tears the servlet
	 * down, so work started there does not keep running after undeploy.
	 */
	@Override
	public void destroy() {
		LogUtil.warn("InterfaceServlet destroy all begin",SKIP_Logger);
		StartTask.exec.shutdownNow();
		LogUtil.warn("InterfaceServlet destroy all end",SKIP_Logger);
		super.destroy();
	}

	/**
	 * Configuration is parsed only if ATUtility.hasParse is still false, then the page
	 * configuration is loaded; later requests read templates from it under keys "5211", "5102" and
	 * "5190".
	 */
	@Override
	public void init() throws ServletException {
		LogUtil.warn("InterfaceServlet start  DATA 2014-05-12 ADD TAG",SKIP_Logger);
		if (!ATUtility.hasParse)
			ATUtility.parseConfAT();
		
		ATBO.refreshPageConf();

		super.init();
	}
	
	/**
	 * Both POST and GET go through processComm; any exception is only logged, so the container
	 * never gets an error from here.
	 */
	protected void doPost(HttpServletRequest request,  HttpServletResponse response) throws ServletException,IOException{
		try {
			processComm(request,response);
		} catch (Exception e) {
			LogUtil.error(e,SKIP_Logger);
		}
	}
	
	protected void doGet(HttpServletRequest request,  HttpServletResponse response) throws ServletException, IOException {	
		try {
			processComm(request,response);
		} catch (Exception e) {
			LogUtil.error(e,SKIP_Logger);
		}
	}
	
	/**
	 * Charset detected from the first message whose content reaches detection while this is null;
	 * it is static, so every later request reuses that first result. It shares its name with the
	 * static encode(String) method, which Java keeps apart.
	 */
	public static volatile String encode = null;
	
	/**
	 * The "name" parameter wins: "json" handles a relay message, and otherwise "method" selects
	 * one branch. When nothing matches, ret stays null, so without a callback nothing is written;
	 * with a callback the body becomes callback('null').
	 */
	public void processComm(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String method = request.getParameter("method");
		String name = request.getParameter("name");			
		// Both are defaulted to "" so the equals and indexOf tests below cannot throw on a missing
		// parameter.
		if (name == null)name = "";
		if (method == null)method = "";
		
		String ret = null;
		String callback = request.getParameter("callback");	
		
		LogUtil.debug("method:"+method+" callback:"+callback,SKIP_Logger);
		
		// getSession creates a session if none exists; 3 * 60 * 60 = 10800 seconds, a three-hour
		// idle timeout.
		request.getSession().setMaxInactiveInterval(3 * 60 * 60);
		
		try {
			if (name.equals("json")) {
				String jsonStr = request.getParameter("value");
				
				String isReturn= request.getParameter("isReturn");
				
				LogUtil.debug("boc interface "+jsonStr,SKIP_Logger);
				
				jsonStr = JSONU.formatJsonStr(jsonStr);
				JSONObject jsonRoot = new JSONObject(jsonStr);
				if (jsonRoot != null && jsonRoot.has("method")) {					
					String jsonMethod = jsonRoot.getString("method");
					if (jsonMethod == null)
						jsonMethod = "";
					// Only this relay method is acted on; any other value leaves ret null.
					if (jsonMethod.equals("transferInformationByService")) {						
						if (jsonRoot.has("params")) {
							JSONObject json = jsonRoot.getJSONObject("params");
							String channel = null;
							String pubId = null;
							String openId= null;
							String time = null;
							String type = null;
							// Unlike its siblings, content starts as "" so the getBytes calls
							// below do not throw when the field is absent.
							String content= "";
							String msgId= null;
							String functionId= null;
							
							if (json.has("functionId")) {
								functionId = json.getString("functionId");
							}
											
							if (json.has("channel")) {
								channel = json.getString("channel");
							}
							if (json.has("pubId")) {
								pubId = json.getString("pubId");
								LogUtil.debug("pubId:"+pubId,SKIP_Logger);
							}
							if (json.has("openId")) {
								openId = json.getString("openId");
							}
							if (json.has("time")) {
								time = json.getString("time");
							}
							if (json.has("type")) {
								type = json.getString("type");
							}
							if (json.has("content")) {
								content = json.getString("content");
							}
							if (json.has("msgId")) {
								msgId = json.getString("msgId");
							}
							
							// Any result other than GBK, GB2312 or UTF-8, including null, falls
							// back to UTF-8.
							if (encode == null) {
								UniversalDetector detector = new UniversalDetector(null);
								detector.handleData(content.getBytes(), 0, 
										content.getBytes().length);
								detector.dataEnd();
								encode = detector.getDetectedCharset();
								if (encode == null
										|| !(encode.equalsIgnoreCase("GBK")
												|| encode.equalsIgnoreCase("GB2312") || encode
													.equalsIgnoreCase("UTF-8")))
									encode = "UTF-8";
							}

							// 得到内容编码格式后，对解码 获取中文
							String contentDecode = null;
							// URL-decodes as UTF-8; on a malformed escape, which throws, the raw
							// content is kept. This decoded form is what the human-service branch
							// forwards.
							try {
								contentDecode = URLDecoder.decode(content, "utf-8");
							} catch (Exception e2) {
								contentDecode = content; 
							}

							// Reads the chars back as their ISO-8859-1 bytes and re-decodes them
							// with the detected charset, recovering text that was decoded one byte
							// per char; this is the text sent to the bot. The variants on the next
							// lines are only logged.
							String contentGBx1 = new String(content.getBytes("ISO-8859-1"), encode);
							String contentGBx = new String(content.getBytes("ISO-8859-1"), "gbk");	
							String contentGBxx1 = new String(content.getBytes("ISO-8859-1"), "utf-8");
							String contentGB2 = new String(content.getBytes("gbk"));
							String contentGB3 = new String(content.getBytes("UTF-8"));
							String contentGB4 = new String(content.getBytes("ISO-8859-1"));
							
							LogUtil.debug(" encode:"+encode+" "+content+" contentGBx:"+contentGBx +"contentGBx1:"+contentGBxx1 +" contentGB2:"+contentGB2+" contentGB3:"+contentGB3+" contentGB4:"+contentGB4+" contentTmp:"+contentGBx1+" contentDecode:"+contentDecode,SKIP_Logger);
							
							LogUtil.debug(" json " + " channel :" + channel + " pubId :"
											+ pubId + " openId :" + openId + " time :" + time + " type :"
											+ type + " content :" + content + " msgId :" + msgId+ " functionId :" + functionId,SKIP_Logger);
							// "01" sends the user a signed link; "00" with non-empty content
							// routes the text to the bot or to a human agent, depending on the
							// cached status.
							if (functionId != null && functionId.equals("01")) {//发送链接
								
								// Same scheme as checkSignature with openId in place of nonce: for
								// token "abc", ts "1400" and openId "o1", natural String order
								// gives "1400", "abc", "o1", and the SHA1 hex of "1400abco1"
								// becomes s.
								long ts = System.currentTimeMillis();
								
								final java.util.List<String> tmpList = new ArrayList<String>();
								tmpList.add(token);
								tmpList.add(String.valueOf(ts));
								tmpList.add(openId);
								Collections.sort(tmpList, new Comparator<String>() {
									@Override
									public int compare(String s, String t1) {
										return (s.compareTo(t1));
									}
								});
								
								String signature = encode(tmpList.get(0) + tmpList.get(1) + tmpList.get(2));// 加密字串，用於校驗
								
								// The link carries openId, pubId as weixinId, the signature and
								// the same ts, so whoever checks it can rebuild the signature from
								// token.
								String url="https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN")+"/wxs/imr.htm?openId="+openId+"&weixinId="+pubId+"&s="+signature+"&t="+ts;
								// autoReturnMsg is false, so an empty message would be dropped
								// rather than replaced by a fallback.
								sendWXMsgBack(url, pubId, openId, false);
								// Clears the user's BOT_NEXT_NODE entry once the link has gone
								// out.
								MemTools.del("BOT_NEXT_NODE"+openId);
							} else if (functionId != null && functionId.equals("00") && content != null && content.length() > 0) {//人工或机器人服务							
								// A user with no status starts in bot mode, and the moment bot
								// mode begins is stored under openId + "BOT_BEGIN_TIME".
								String CO_STATUS_VAR= openId+"_ZSP_STATUS";
								String CO_STATUS= MemTools.get(CO_STATUS_VAR) ;						
								
								if(ATU.isEmpty(CO_STATUS)){
									MemTools.set(CO_STATUS_VAR, "CO_STATUS_BOT");
									CO_STATUS= "CO_STATUS_BOT";	
									MemTools.set(openId+"BOT_BEGIN_TIME", String.valueOf(System.currentTimeMillis()));
								}				
								
								//如果 是机器人服务
								if (CO_STATUS.indexOf("CO_STATUS_BOT") != -1) {
									String botResponse = null;
									// With isReturn "true" the bot reply becomes this response's
									// body; otherwise it is pushed to the relay with autoReturnMsg
									// true, so an empty reply is replaced by the human-service
									// fallback.
									if ( isReturn != null &&  isReturn.equals("true")) {
										botResponse= ATBO.talkToBotWX(contentGBx1, openId);
										ret = botResponse;
									} else {
										botResponse= ATBO.talkToBotWX(contentGBx1, openId);
										sendWXMsgBack(botResponse, pubId, openId, true);																			
									}
									// Counts answered turns: a missing count becomes "1", a
									// positive count such as "3" becomes "4", zero or negative is
									// left as is, and unparsable text is reset to "1".
									if (botResponse != null && botResponse.length() > 0) {
										int talkCount= 1;
										String talkCountStr= MemTools.get(openId+"BOT_TALK_COUNT");
										if(ATU.isEmpty(talkCountStr)){
											MemTools.set(openId+"BOT_TALK_COUNT", "1");
										}else{
											try {
												talkCount= Integer.parseInt(talkCountStr);
												
												if(talkCount>0)
													MemTools.set(openId+"BOT_TALK_COUNT", String.valueOf(talkCount+1));	
												
											} catch (Exception e) {
												MemTools.set(openId+"BOT_TALK_COUNT", "1");
											}											
										}							
									}
								}//如果 是人工服务	
								else if(CO_STATUS.indexOf("CO_STATUS_INBOUND") != -1){	
									// Human service needs both ids; the URL-decoded text, not the
									// charset-repaired one, is forwarded.
									if (openId != null && openId.length() > 0 && pubId != null && pubId.length() > 0)
										WXU.wx_parsePublicTxtMsg(contentDecode, "", 
											pubId, openId, time);
									else
										LogUtil.error("Exception transferInformationByService wx_parsePublicTxtMsg openid or wid is null "+ pubId+" "+openId+" "+contentDecode,SKIP_Logger);
								}			
							}
						} else {
							LogUtil.debug("transferInformationByService has no params ",SKIP_Logger);
						}
					} 
				}
			} else if (method.indexOf("WX_END_R_ZSP_") != -1) {
				// A method like "WX_END_R_ZSP_o1_ZSP_gh1_ZSP_1400" splits into "WX_END_R", "o1",
				// "gh1", "1400", giving openid o1 and wid gh1, the layout built by WX_Q. With
				// fewer parts the index throws, the outer catch logs it and no response is
				// written.
				String[] paramArr = method.split("_ZSP_");
				
				String openid= paramArr[1];
				String wid= paramArr[2];
				// The user's queue record is a JSON object with type, sscNum, rchl and agentNum;
				// without it this branch does nothing.
				String txtJson= MemTools.get(openid+"_ZSP_ID") ;
				if(!ATU.isEmpty(txtJson)){
					HashMap<String, String> map = JSONU.Json2Map(txtJson);						
					String kind = map.get("type");
					String sscNum = map.get("sscNum");		
					String rchl = map.get("rchl");
					String agentNum = map.get("agentNum");
					LogUtil.debug("method: "+ method +" openId:"+openid+" wid:"+wid+" type:"+kind+" sscNum:"+sscNum+" agentNum:"+agentNum
							+" rchl:"+rchl,SKIP_Logger);
					// Channel "10" here matches the channel 10 used when loading coTxMap.
					WXU.SSCMsgCancelQueue(String.valueOf(10), sscNum, agentNum, rchl, openid);
					
					String endStr= "感谢您使用在线客服，人工服务已经结束。";				
					// Configured text under "5211" replaces the built-in end message.
					if(ATBO.pageConfMap.containsKey("5211"))
						endStr= ATBO.pageConfMap.get("5211");
					
					WXU.wx_publicSendTxtMsg(wid, endStr, openid);
					
					int channel= 10;
					
					// Redirects to the end page under the path from the coTxMap for this wid;
					// without a map no redirect is sent and ret stays null.
					HashMap coTxMap= TXTools.loadCoTxMap(wid,channel);				
					if(coTxMap !=null && coTxMap.size()>0){
						String path= (String) coTxMap.get("path");	
						response.sendRedirect("https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN") +"/"+ path +"/end.htm");
					}else{
						LogUtil.debug("WX_END_R_ZSP_ path is null "  ,SKIP_Logger);	
					}
					
				}
			} else if (method.equals("WX_Q")) {
				// 转为人工服务，并发送结束人工服务的链接
				
				String openid = request.getParameter("openId");
				String wid = request.getParameter("wid");
				String vcardDisMsg = request.getParameter("vcardDisMsg");	
				
				String skNameVal = request.getParameter("skName");
				
				String vcardDisMsgFix= "";
				
				// vcardDisMsg is optional and defaults to ""; openid, wid and skName are all
				// required, and if any is missing nothing happens and ret stays null.
				if (vcardDisMsg != null)
					vcardDisMsgFix = ATU.decodeUTF2(vcardDisMsg);
				
				if (openid != null && openid.length() > 0 && wid != null
						&& wid.length() > 0 && skNameVal!= null && skNameVal.length()>0) {					
					try {						
						// The skill group is passed inside the message text as " skName=<value>",
						// and WXU returns the queue number used in the redirect below.
						String content= vcardDisMsgFix +" skName="+skNameVal;
						
						int channel= 10;
						
						HashMap coTxMap= TXTools.loadCoTxMap(wid,channel);
						if(coTxMap !=null && coTxMap.size()>0){
							String sscNum = WXU.wx_parsePublicTxtMsg(
									content, "", wid, openid, String.valueOf(System
											.currentTimeMillis()));
							String path= (String) coTxMap.get("path");	
							// An empty configured path falls back to "wxs".
							if(ATU.isEmpty(path))
								path= "wxs";
							String endLinkHtml= "";
							try {
								// The single-argument URLEncoder.encode uses the platform default
								// charset; the resulting value becomes the WX_END_R_ZSP_ method,
								// which splits it back on "_ZSP_".
								String param = URLEncoder.encode(openid +"_ZSP_" +wid +"_ZSP_"+ System.currentTimeMillis());
								
								endLinkHtml ="<a href='https://"+ ConfInfo.confMapDBConf.get("ZIMDOMAIN")+ "/WXService/service?method=WX_END_R_ZSP_"+ param+ "'>点击这里。</a>";
							} catch (Exception e2) {
								LogUtil.error(e2,SKIP_Logger);
							}
							
							String inCallMsg= "";
							
							if(endLinkHtml != null && endLinkHtml.length()>0)
								inCallMsg= "如果您想结束人工服务，"+endLinkHtml;	
							
							if(inCallMsg !=null && inCallMsg.length() >0)
								WXU.wx_publicSendTxtMsg(wid, inCallMsg, openid);
							
							LogUtil.debug(wid+" openid:"+openid+" INTERFACE_METHOD_WX_QUEUE send inCallMsg:"+inCallMsg,SKIP_Logger);
							
							// Host-relative redirect to the queue page, with the queue number as
							// qc.
							response.sendRedirect("/"+path+"/queue.htm?qc="+ sscNum);								
						}
										
					} catch (Exception e) {
						LogUtil.error(e,SKIP_Logger);
					}
				}
			} else if (method.equals("WX_END")) {
				// 结束人工服务
				String openid = request.getParameter("openId");
				// Same teardown as WX_END_R_ZSP_, but the ids come from request parameters, and
				// the redirect happens only when redict equals "redict".
				String wid = request.getParameter("wid");	
				String txtJson= MemTools.get(openid+"_ZSP_ID") ;
				String redict = request.getParameter("redict");
				if(!ATU.isEmpty(txtJson)){
					HashMap<String, String> map = JSONU.Json2Map(txtJson);
					
					String kind = map.get("type");
					String sscNum = map.get("sscNum");		
					String rchl = map.get("rchl");
					String agentNum = map.get("agentNum");
					LogUtil.debug("method: "+ method +" openId:"+openid+" wid:"+wid+" type:"+kind+" sscNum:"+sscNum+" agentNum:"+agentNum
							+" rchl:"+rchl,SKIP_Logger);
					WXU.SSCMsgCancelQueue(String.valueOf(10), sscNum, agentNum, rchl, openid);
					
					String endStr= "感谢您使用在线客服，人工服务已经结束。";				
					if(ATBO.pageConfMap.containsKey("5211"))
						endStr= ATBO.pageConfMap.get("5211");
					
					WXU.wx_publicSendTxtMsg(wid, endStr, openid);
					if(redict != null && redict.equals("redict")){
						
						HashMap coTxMap= TXTools.loadCoTxMap(wid,10);				
						if(coTxMap !=null && coTxMap.size()>0){
							String path= (String) coTxMap.get("path");	
							
							response.sendRedirect("https://"+ ConfInfo.confMapDBConf.get("ZIMDOMAIN")+"/"+path+"/end.htm");
						}else{
							LogUtil.debug("INTERFACE_METHOD_WX_END path is null "  ,SKIP_Logger);	
						}
					}
				}else{
					LogUtil.error("INTERFACE_METHOD_WX_END openid json is null "+ openid+" "+wid 
							,SKIP_Logger);	
				}
				
				// Set even when no queue record was found, so the caller always gets END_OK.
				ret = "END_OK";
			}else if(method.equals("checkSignature")){        			
				
    		// Plain parameters are read first; a "params" JSON object, when present, overrides any
    		// of the four fields it contains.
    		String signature = request.getParameter("signature");
    		String timestamp = request.getParameter("timestamp");
    		String nonce = request.getParameter("nonce");
    		String verification = request.getParameter("verification");
    		
			JSONObject params = null;
			
			String paramsStr = request.getParameter("params");
			
			if(paramsStr!=null && paramsStr.length()>0){
				params = new JSONObject(paramsStr);
				if (params.has("signature")) {
					signature = params.getString("signature");
				}
				if (params.has("timestamp")) {
					timestamp = params.getString("timestamp");
				}
				if (params.has("nonce")) {
					nonce = params.getString("nonce");
				}
				if (params.has("verification")) {
					verification = params.getString("verification");
				}
			}
    		
			// Starts as verification "1" and is replaced by the "0" version when the signature is
			// missing or does not match; verification from the request is never echoed.
			ret = "{\"result\":{\"signature\":" + JSONObject.quote(signature) + ",\"timestamp\":" + JSONObject.quote(timestamp) + ",\"nonce\":" + JSONObject.quote(nonce)
					+ ",\"verification\":\"1\"}" + ",\"_isException_\":false}";
			
			if (signature == null || !checkSignature(token, signature, timestamp, nonce)) {
				ret = "{\"result\":{\"signature\":" + JSONObject.quote(signature) + ",\"timestamp\":" + JSONObject.quote(timestamp) + ",\"nonce\":" + JSONObject.quote(nonce)
						+ ",\"verification\":\"0\"}" + ",\"_isException_\":false}";
			}		
			
			} else if (method.equals("LOAD_WX_SK")) {
				
				// SQL SUBSTRING is 1-based, so starting at 9 drops eight characters: a group_desc
				// of "IM_TRAN_Sales" yields gName "Sales".
				String sql = "SELECT group_name,SUBSTRING(group_desc,9) AS gName FROM SU_INIT_SKILLGROUP "
					+ "WHERE group_desc LIKE '%IM_TRAN_%'";
				
				LogUtil.debug("LOAD_WX_SK sql:" + sql,SKIP_Logger);	
				
				ret = DAOTools.queryJsonStr2(sql, "z3000", "SU_INIT_SKILLGROUP");
				
				LogUtil.debug("LOAD_WX_SK:" + ret,SKIP_Logger);				
			} 
			
			String callbackStr = "";
			if (callback != null)
				callbackStr = jsonp(callback, ret);
			else
				callbackStr = ret;
			
			try {
				// Must be set before getWriter, because the writer's charset is fixed when it is
				// obtained.
				response.setCharacterEncoding("utf-8");
				PrintWriter resp = response.getWriter();
				writeAll(resp, callbackStr);

				resp.flush();
				resp.close();
			} catch (Exception e2) {
				LogUtil.error(e2,SKIP_Logger);
			}
			
		} catch (Exception e) {
			LogUtil.error(e,SKIP_Logger);
		} catch (Error e){
			LogUtil.error(e.getMessage(),SKIP_Logger);
			LogUtil.error("!!!Exxception zim server "+e.getMessage(),SKIP_Logger);
		}
		
	}
	
	
	// JSONP: the callback keeps only the characters of a script name, ret goes in as a script string
	public static String jsonp(String callback, String ret) {
		// For callback "cb<x>" and ret "a'b" this returns cbx('a\'b'); a null ret becomes the text
		// 'null'.
		return callback.replaceAll("[^\\w.$]", "") + "('" + String.valueOf(ret).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r") + "')";
	}
	
	/**
	 * A null body writes nothing yet reports success; a null writer or one already in an error
	 * state reports false. processComm ignores the result.
	 */
	public boolean writeAll(PrintWriter po, String ret) {
		if (ret == null)
			return true;
		if (po == null)
			return false;
		if (po.checkError())
			return false;

		po.write(ret);

		return true;
	}
	
	/**
	 * Seeded with the start time in milliseconds, and each outgoing message takes incrementAndGet,
	 * so ids are unique within this process.
	 */
	static AtomicLong msgId = new AtomicLong(System.currentTimeMillis());
	
	/**
	 * Built on first use from the WXServiceIP property and then reused for every later call.
	 */
	public static String url = null;

	/**
	 * A non-empty msg is filtered, JSON-quoted and posted as an OnLineService message. An empty
	 * msg with autoReturnMsg true is replaced by a link to human service, or by the off-hours
	 * text, before posting.
	 */
	public static void sendWXMsgBack(String msg, String pubId, String openId,
			boolean autoReturnMsg) {
		if(url==null){
			url ="http://"+ConfInfo.pBase.getProperty("WXServiceIP")+"/WeiBankSendModule/_bfwajax.do?name=json";
		}	
		if (msg != null && msg.length() > 0) {	
			
			msg= WXU.wx_msgFilter(msg);
            
			msg= JSONObject.quote(msg);
			
			String json = "{\"method\":\"OnLineService\",\"params\":{\"channel\":\"01\", \"pubId\":\""
					+ pubId
					+ "\", \"openId\":\""
					+ openId
					+ "\", \"time\":\""
					+ System.currentTimeMillis()
					+ "\", \"type\":\"01\", \"content\":"
					+ msg
					+ ", \"msgId\":\""
					+ msgId.incrementAndGet()
					+ "\"},\"cookies\":null,\"others\":null,\"callback\":null,\"jsonp\":false}";
			
			// Only these three characters are percent-escaped so the form body decodes back to the
			// same JSON: "50% a&b+c" becomes "50%25 a%26b%2Bc". % is replaced first so the escapes
			// added afterwards are not escaped again.
			json= json.replaceAll("%", "%25").replaceAll("&", "%26").replaceAll("\\+", "%2B");
			
			String pars = "json="+ json;

			LogUtil.debug("sendWXMsgBack url:" + url + " msg:"+ json ,SKIP_Logger);
			
			HttpUtil.httpConReq(url, HttpUtil.TX_METHOD.POST.name(), pars, "UTF-8",10000, 10000, null, true, "application/x-www-form-urlencoded");
			
		} else if (autoReturnMsg) {
			LogUtil.error("vvxception sendWXMsgBack null msg",SKIP_Logger);
			msg = "";
			long ts = System.currentTimeMillis();
			final java.util.List<String> tmpList = new ArrayList<String>();
			tmpList.add(token);
			tmpList.add(String.valueOf(ts));
			tmpList.add(openId);
			Collections.sort(tmpList, new Comparator<String>() {
				@Override
				public int compare(String s, String t1) {
					return (s.compareTo(t1));
				}
			});
			
			encode(tmpList.get(0) + tmpList.get(1) + tmpList.get(2));
			
			// The "5102" template marks the link's place with ｛人工服务｝ in full-width braces, which
			// are not regex metacharacters, so replaceAll treats it literally.
			if(ATBO.pageConfMap.containsKey("5102")){//直接有模版 的情况 
				String msgTmplate= ATBO.pageConfMap.get("5102");
				String param = URLEncoder.encode(openId+"_ZSP_"+pubId+"_ZSP_"+ts);
				String replaceStr= null;
				try {
					replaceStr= "<a href='https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN") +"/wxs/imr.htm?param="+param+"'>人工服务</a>";					
				}catch (Exception e) {
					LogUtil.error(e,SKIP_Logger);
				}
				
				msg= msgTmplate.replaceAll("｛人工服务｝", replaceStr);
				
			}else{//没有模版 的情况
				// Without a template, the already URL-encoded param is also passed through
				// ATU.encodeUTF2.
				String param = URLEncoder.encode(openId+"_ZSP_"+pubId+"_ZSP_"+ts);
				try {
					msg= "<a href='https://"+ConfInfo.confMapDBConf.get("ZIMDOMAIN") +"/wxs/imr.htm?param="+ATU.encodeUTF2(param)+"'>人工服务</a>";
				}catch (Exception e) {
					LogUtil.error(e,SKIP_Logger);
				}					
			}
			
			String timeOk= ATUtility.getChatWorkTimeStatus();
			LogUtil.debug("wx is service time : " + timeOk,SKIP_Logger);	
			
			// Outside service hours, unless ATUtility returns "true", the text is replaced by
			// template "5190" or by the built-in notice.
			if(timeOk == null || !timeOk.equals("true")){
				if(ATBO.pageConfMap.containsKey("5190")){
					msg = ATBO.pageConfMap.get("5190");	//非服务时间消息
				}else{
					msg= "非常抱歉，目前不在服务时间。";	
				}					
			}
			
			String json = "{\"method\":\"OnLineService\",\"params\":{\"channel\":\"01\", \"pubId\":\""
					+ pubId
					+ "\", \"openId\":\""
					+ openId
					+ "\", \"time\":\""
					+ System.currentTimeMillis()
					+ "\", \"type\":\"01\", \"content\":\""
					+ msg
					+ "\", \"msgId\":\""
					+ msgId.incrementAndGet()
					+ "\"},\"cookies\":null,\"others\":null,\"callback\":null,\"jsonp\":false}";

			String pars = "json=" + json;

			LogUtil.debug("sendWXMsgBack url:" + url + " msg:"+ json ,SKIP_Logger);
			
			HttpUtil.httpConReq(url, HttpUtil.TX_METHOD.POST.name(), pars, "UTF-8",10000, 10000, null, true, "application/x-www-form-urlencoded");	
			
			try {
				// Blocks the calling request thread for two seconds after the fallback message is
				// sent.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first; & 0x0f undoes sign extension,
	 * so byte -1 gives "ff" and 0x3a gives "3a". A 20-byte SHA1 digest yields 40 characters.
	 */
	private static String getFormattedText(byte bytes[]) {
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		for (int j = 0; j < len; j++) {
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	// 校验方法
	public static final boolean checkSignature(String token, String signature,
			String timestamp, String nonce) {
		// token, timestamp and nonce must be non-null, since a null reaches compareTo and throws.
		// They are sorted in natural String order, concatenated and hashed with SHA1.
		final java.util.List<String> tmpList = new ArrayList<String>();
		tmpList.add(token);
		tmpList.add(timestamp);
		tmpList.add(nonce);
		Collections.sort(tmpList, new Comparator<String>() {
			@Override
			public int compare(String s, String t1) {
				return (s.compareTo(t1));
			}
		});
		String tmpStr = encode(tmpList.get(0) + tmpList.get(1) + tmpList.get(2));// 加密字串，用於校驗

		LogUtil.debug("checkSignature:" + tmpStr,SKIP_Logger);

		// The comparison is case-sensitive against lowercase hex, so an uppercase signature does
		// not match.
		return tmpStr.equals(signature);
	}

	/**
	 * null in gives null out; str.getBytes uses the platform default charset, and any exception is
	 * rethrown unchecked.
	 */
	public static final String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			messageDigest.update(str.getBytes());
			// 计算 SHA1 摘要
			return getFormattedText(messageDigest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Manual test harness: prints the URL-decoded form of a sample payload, then posts sample
	 * OnLineService JSON to this service, once through HttpClient and once through
	 * HttpUtil.httpJson.
	 */
	public static void main(String[] args) {
		String enc = "%7B%22method%22%3A%22OnLineService%22%2C%22params%22%3A%7B%22channel%22%3D%2201%22%2C+%22pubId%22%3D%22gh_000000000000%22%2C+%22openId%22%3D%22oExampleOpenId00000000000001%22%2C+%22time%22%3D%221400842600765%22%2C+%22type%22%3D%2201%22%2C+%22content%22%3D%22https%3A%2F%2F203.0.113.17%2Fwxs%2Fimr.htm%3FopenId%3DoExampleOpenId00000000000001%26weixinId%3Dgh_000000000000%26s%3Deae2411d0a6d0168021808303b677cc6eeddb62f%26t%3D1400842600765%22%2C+%22msgId%22%3D%221400842525189%22%7D%2C%22cookies%22%3Anull%2C%22others%22%3Anull%2C%22callback%22%3Anull%2C%22jsonp%22%3Afalse%7D";
		
		System.out.println(URLDecoder.decode(enc));
		
		String url = "http://" + ConfInfo.pBase.getProperty("webAppServer") + "/WXService/service";
		HttpClient httpClient = new HttpClient();
		PostMethod method = new PostMethod(url);
		method
				.addParameter(
						"json",
						"{\"method\":\"OnLineService\",\"params\":{\"content\":\"132132\",\"time\":\"123456789\",\"pubId\":\"2\",\"msgId\":\"1056\",\"type\":\"2\",\"channel\":\"01\",\"openId\":\"oExampleOpenId00000000000002\"},\"cookies\":null,\"others\":null,\"callback\":null,\"jsonp\":false}");
		try {
			int statusCode = httpClient.executeMethod(method);
			System.out.println("调用接口--状态：" + statusCode);
			System.out.println("调用接口--结果：" + method.getResponseBodyAsString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			HttpUtil.httpJson(url, 
					"json="+URLEncoder.encode(
					"%%%%%%%%%%{\"method\":\"OnLineService\",\"params\":{\"content\":\"test2\",\"time\":\"123456789\",\"pubId\":\"2\",\"msgId\":\"1056\",\"type\":\"2\",\"channel\":\"01\",\"openId\":\"oExampleOpenId00000000000002\"},\"cookies\":null,\"others\":null,\"callback\":null,\"jsonp\":false}"
					));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every signature in this class, both checked and generated, is computed from this value, so
	 * changing it changes all of them.
	 */
	public static String token ="YOUR_WX_TOKEN"; // 就是url版本 回调的 秘钥
	
	public static String WX_MSG_URL = "boc";

	public static String projectType = "boc";
	
	/**
	 * The "AT" logger passed to every LogUtil call in this class.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

}
