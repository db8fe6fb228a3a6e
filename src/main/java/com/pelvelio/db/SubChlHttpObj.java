/*
 * Publishes messages to a single subscriber channel over HTTP, as a PubSubInterface
 * implementation. The constructor records the server address and nick and starts in
 * STATUS_DISCONNECT with an empty queue. msg2Self POSTs the UTF-8-encoded text to the server's pub
 * endpoint with id selfNick, and retries once after 100 ms when the reply lacks the expected
 * markers. The connection methods hold no connection and return true.
 */
package com.pelvelio.db;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.ATU;
import com.qp.tools.HttpUtil;
import com.pelvelio.log.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubChlHttpObj implements PubSubInterface{
	public String getServNick() {
		return servNick;
	}

	public void setServNick(String servNick) {
		this.servNick = servNick;
	}

	public String servNick;
	public String selfNick;
	public String realNick;
	public String password;
	public String ip;
	public boolean isAgent;
    public ConcurrentLinkedQueue<MsgInfo> chatQueue;
    public String userIp;
    public int sendfailCount;
    public int conFailCount;
    
    public static boolean IS_SMACK_DEBUG = false;
    public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
    public static final int STATUS_DESTORY = 0;
    public static final int STATUS_RECONNECTING = 1;
    public static final int STATUS_CONNECT = 2;
    public static final int STATUS_DISCONNECT = 3;
    public static String charset = "UTF-8";
    public int status;
    
    public SubChlHttpObj(String subIp, String selfNick, String password, String userIp, boolean isAgent) {
    	this.ip = subIp;
    	this.selfNick = selfNick;
    	this.realNick = selfNick;
    	this.password = password;
    	this.userIp = userIp;
    	chatQueue = new ConcurrentLinkedQueue<MsgInfo>();
    	status = STATUS_DISCONNECT;
    	sendfailCount = 0;
    	conFailCount = 0;
    	this.isAgent = isAgent;
    	LogUtil.debug("new SmackObj ip:"+subIp+" selfNick:"+selfNick+"", SKIP_Logger);   
    }
    
	public boolean startConn(boolean force) {
		return true;
	}
	  
	public static void main(String[] agrs) {
		
	}
    
    public  void msg2Self(String msg){
    	try {
    		LogUtil.debug("http://"+ip+"/pub?id="+selfNick+"&_="+System.currentTimeMillis() + " lp msg2self "+msg, SKIP_Logger);
    		msg = ATU.encodeUTF2(msg);    		
    		// The _ parameter carries the current millisecond time, so each request URL differs.
    		String subURI = "http://"+ip+"/pub?id="+selfNick+"&_="+System.currentTimeMillis();
    		String ret = HttpUtil.httpConReq(subURI, HttpUtil.TX_METHOD.POST.name(), 
    				msg, charset, 60000, 60000, null,true, null);
    		boolean isReSend = false;
    		if (ret != null) {
    			// A reply containing published_messages or channel counts as delivered; any other
    			// reply, or null, triggers exactly one retry.
    			if (ret.indexOf("published_messages") != -1 || ret.indexOf("channel") != -1) {
    				LogUtil.debug("SubChlHttpObj ret:"+ret, SKIP_Logger);		
    			} else {
    				isReSend = true;
    			}
    		} else {
    			isReSend = true;
    		}
    		
    		if (isReSend) {
    			Thread.sleep(100);//sleep 100 ms
				// The retry builds a fresh time parameter, and its outcome is only logged, not
				// checked.
				ret = HttpUtil.httpConReq("http://"+ip+"/pub?id="+selfNick+"&_="+System.currentTimeMillis(), HttpUtil.TX_METHOD.POST.name(), 
	    				msg, charset, 60000, 60000, null,true, null);
				LogUtil.debug("finally SubChlHttpObj ret:"+ret, SKIP_Logger);		
    		}
   		
		} catch (Exception e) {
			LogUtil.error("sendMsg vvxc "+msg, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			// On any exception the message is logged and startConn(false) is called, which returns
			// true here.
			startConn(false);
		}
	}

	public void cleanAndStop() {
		LogUtil.debug("cleanAndStop", SKIP_Logger);
		try {
			// The queue is set to null after clearing, so later reads of chatQueue on this object
			// see null.
			if (chatQueue != null) {
	    		chatQueue.clear();
	    		chatQueue = null;
	    	}
		} catch (Exception fe) {
			LogUtil.error(fe, SKIP_Logger);
		}
	}


	public int getType() {
		// Reports this channel as the HTTP-connected kind defined in TTQueue.
		return TTQueue.PUB_OBJ_TYPE_HTTP_CONNECT;
	}


	@Override
	public boolean startConn() {
		return true;
	}


	@Override
	public void resetCon() {
		
	}
	
	public boolean isNickAgent() {
		return isAgent;
	}

	public String getRealNick() {
		return realNick;
	}
}
