/*
 * Keeps one WebSocket subscription per nick to a push server and turns each incoming frame into a
 * queue entry or a receipt removal. The six-argument constructor builds the channel URI from ip
 * and selfNick, and startConn, or replaceNowSubObj for a fresh client, connects it. The socket
 * callbacks then move status through DISCONNECT, RECONNECTING, CONNECT and DESTORY. onOpen
 * registers the connected client in the static pubsubObjMap under selfNick; msg2Self polls that
 * map when its own socket is down, and cleanAndStop clears the entry. onMessage parses and
 * verifies each frame, then appends it to recordQ for the record type, or otherwise clears
 * delivery receipts and routes it to SSCTools or chatQueue.
 */
package com.pelvelio.db;

import atg.taglib.json.util.JSONObject;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.ATU;
import com.qp.tools.JSONU;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.MsgReceiptsTask;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅的端点
 */
public class SubChlObj extends WebSocketClient implements PubSubInterface{

	/**
	 * Registry shared by every instance and keyed by selfNick. onOpen and replaceNowSubObj
	 * overwrite the entry, startConnBAK adds one only when the key is absent, and cleanAndStop
	 * removes it. Readers cast values to SubChlObj, so storing any other PubSubInterface here
	 * makes those casts throw.
	 */
	public static ConcurrentHashMap<String,PubSubInterface> pubsubObjMap = new ConcurrentHashMap<String, PubSubInterface>();
	
	/**
	 * onMessage fills it with chat frames for non-record clients; replaceNowSubObj hands this same
	 * queue to the replacement client, so unread entries survive a reconnect.
	 */
	public ConcurrentLinkedQueue<MsgInfo> chatQueue;
	/**
	 * No constructor creates it, so the owner must assign it before a record-type client receives
	 * frames; otherwise the add in onMessage throws and the exception is only logged.
	 */
	public ConcurrentLinkedQueue<RecordMsg> recordQ;
	public ConcurrentHashMap<String, String> repectKeyMap;
	public String ip;
	public String selfNick;
	public String password;
	public String userIp;
	/**
	 * Volatile because the socket's callback thread (onOpen, onClose, onError) writes it while
	 * other threads read it; the check-then-set steps in startConn, startConnBAK and cleanAndStop
	 * run under this object's lock.
	 */
	public volatile int status;
	public static boolean IS_SMACK_DEBUG = false;
	/**
	 * Failure count used by startConnBAK to limit its retries; onOpen and resetCon set it back to
	 * zero.
	 */
	public int conFailCount;
	public int sendfailCount;
	public static Logger SKIP_Logger = LoggerFactory
			.getLogger("AT");
	/**
	 * Time in milliseconds since the epoch of the last direct send from msg2Self or of the last
	 * frame onMessage got past verification.
	 */
	public long befTimestamp;
	public String type;
	
	/**
	 * Because 0 is also the default of an int field, a client built by either URI-only constructor
	 * starts as STATUS_DESTORY.
	 */
	public static final int STATUS_DESTORY = 0;
	public static final int STATUS_RECONNECTING = 1;
	public static final int STATUS_CONNECT = 2;
	public static final int STATUS_DISCONNECT = 3;
	
	public boolean isAgent;
	public String realNick;
	public String servNick;
	
	/**
	 * This constructor and the next leave ip, selfNick, password, the queues and status at Java
	 * defaults, so startConn rejects such a client at its empty-field check.
	 */
	public SubChlObj(URI uri) {  
        super( uri, new Draft_17());   
    }   
	
	public SubChlObj(URI serverUri, Draft draft) {
        super( serverUri, draft );   
    }  
    
	public SubChlObj(String ip,String selfNick,String password,String userIp,String type,boolean isAgent){
		// selfNick goes unencoded into the channels query parameter and ip forms the authority
		// part, so ip may carry a port.
		super( URI.create("ws://"+ip+"/wst?channels="+selfNick), new Draft_17());
		this.ip = ip;
		this.selfNick = selfNick;
		this.realNick = selfNick;
		this.password = password;
		this.userIp = userIp;
		this.type = type;
		this.chatQueue = new ConcurrentLinkedQueue<MsgInfo>();
		this.repectKeyMap = new ConcurrentHashMap<String, String>();
		// Starting at DISCONNECT instead of the default 0 lets the first startConn pass its status
		// guard.
		this.status = STATUS_DISCONNECT;
		this.sendfailCount = 0;
		this.conFailCount = 0;
		this.isAgent = isAgent;
		LogUtil.debug("new SmackObj ip:" + ip + " selfNick:" + selfNick + "",SKIP_Logger);
	}
	
	/**
	 * Marks a connect attempt as in progress so that concurrent startConn calls back off, and
	 * restarts failure counting.
	 */
	public void initConStatus(){
		this.status = STATUS_RECONNECTING;
		this.conFailCount = 0;		
	}
	
	/**
	 * Synchronized, so two callers cannot both pass the status guard: the second sees RECONNECTING
	 * or CONNECT and gets false. It returns true only after connectBlocking reports the handshake
	 * done, by which point onOpen has set CONNECT and registered this client.
	 */
	@Override
	public synchronized boolean startConn() {
		LogUtil.debug("startConn nick:" + selfNick,SKIP_Logger);

		// All three fields must be non-empty, even though only ip and selfNick go into the URI.
		if (this.ip == null || this.ip.length() == 0 || this.selfNick == null
				|| this.selfNick.length() == 0 || this.password == null
				|| this.password.length() == 0) {
			LogUtil.error("startConn info is null ip:" + this.ip + " nick:"
					+ this.selfNick + " password" + password, SKIP_Logger);
			return false;
		}
		if (status == STATUS_RECONNECTING || status == STATUS_CONNECT) {
			LogUtil.debug(" startConn has connect return ", SKIP_Logger);
			return false;
		}		
		try {
			this.initConStatus();
			// false when the server refuses: onError has logged it, and onClose has run
			if (!this.connectBlocking()) {
				return false;
			}
		} catch (Exception e) {
			LogUtil.error(
					"Exception startConn :selfNick:" + this.selfNick + " ip:"
							+ this.ip, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			try {
				// The pause runs while the lock is held, so every other synchronized call on this
				// object waits as well.
				Thread.sleep(500);
			} catch (Exception e1) {
				LogUtil.error(e1, SKIP_Logger);
			}

			return false;
		}
		LogUtil.info("startConn sucess " + ip + " " + selfNick, SKIP_Logger);	
		return true;
	}
	
	/**
	 * With isConExcReCon true the status guard is skipped. conFailCount counts failures, so
	 * failures 1 and 2 retry after 100 ms and the third gives up. That is at most 3 attempts.
	 * A refused connection, which throws nothing, returns false at once.
	 */
	public boolean startConnBAK(boolean isConExcReCon) {
		LogUtil.debug("startConn nick:" + this.selfNick + " isConExcReCon:" + isConExcReCon,SKIP_Logger);
		
		if(this.ip == null || this.ip.length() == 0 || this.selfNick == null || this.selfNick.length() == 0 
				|| this.password == null || this.password.length() == 0){
			LogUtil.error("startConn info is null ip:" + this.ip + " nick:" + this.selfNick + " password"+this.password,SKIP_Logger);
			return false;
		}		
		
		// Only the outer call claims the connection slot. Recursive retries pass true, so their
		// own RECONNECTING status does not trip the guard and conFailCount keeps counting.
		if(!isConExcReCon){
			synchronized (this) {
				if(status == STATUS_RECONNECTING || status == STATUS_CONNECT){
					return false;
				}		
				status = STATUS_RECONNECTING;
				conFailCount = 0;
			}			
		}
		
		try{
			if(!this.connectBlocking()){
				return false;
			}
		}catch(Exception e){
			LogUtil.error("Exception startConn :selfNick:"  + this.selfNick + " ip:" + this.ip,SKIP_Logger);
			LogUtil.error(e,SKIP_Logger);
			
			if(++this.conFailCount < 3){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					LogUtil.error(e1,SKIP_Logger);
				}
				return  startConnBAK(true);
			}else{
				// After the last failure this client is stored only if the nick has no entry, so a
				// client already registered is not displaced; resetCon then returns status to
				// DISCONNECT.
				if(!pubsubObjMap.containsKey(this.selfNick)){
					pubsubObjMap.put(this.selfNick, this);
				}
				resetCon();
			}
			return false;
		}
		
		LogUtil.info("startConn sucess " + ip + " " + selfNick,SKIP_Logger);
		return true;
	}
	
	@Override
	public void resetCon(){
		// Returns early only for DISCONNECT; a DESTORY client still goes through the close and
		// ends up with DISCONNECT status.
		if(status == STATUS_DISCONNECT) 
			return ;
		try {
			this.closeBlocking();
		} catch (Exception e) {
			LogUtil.error(e,SKIP_Logger);
		}finally{
			// In finally so that status and both counters are reset even when closeBlocking
			// throws.
			status = STATUS_DISCONNECT;
			sendfailCount = 0;
			conFailCount = 0;
		}
		
	}
	
	/**
	 * Sends through this client when it is open. Otherwise it waits for a connected client for the
	 * same nick in pubsubObjMap and sends through that one. Failures, including an interrupted
	 * sleep, are only logged, so the caller learns nothing.
	 */
	@Override
	public void msg2Self(String msg){
		try {
			LogUtil.debug(isOpen() + " websocketSend msg:" + msg ,SKIP_Logger);
            if(!isOpen()){
            	LogUtil.error("!!!Exxception websocketSend con is close:" + this.isClosed() + " status:" + status +" msg:" + msg,SKIP_Logger);
            	// wait up to about 30 s, as replaceNowSubObj does for a new client, until a connected
            	// endpoint for this nick is registered
            	SubChlObj subObj = null;
            	int iRetry = 0;
            	// The pre-increment caps the wait at 30 one-second sleeps: iRetry runs 1 to 30,
            	// and the 31st check ends the loop. Each lookup comes after a sleep, so even an
            	// endpoint that is already registered costs one second.
            	while((subObj == null ||  subObj.status != STATUS_CONNECT) && ++iRetry <= 30){
            		Thread.sleep( 1000 );
            		subObj = (SubChlObj)pubsubObjMap.get(this.selfNick);
            	}
            	
            	// The loop looks only at status, so isOpen is tested again before sending. This
            	// path does not update this client's befTimestamp.
            	if(subObj != null && subObj.isOpen()){
            		subObj.send(ATU.encodeUTF2(msg));
            	}else{
            		LogUtil.error("!!!Exxception again websocketSend con is close:" + this.isClosed() + " status:" + status +" msg:" + msg,SKIP_Logger);
            	}
            }else{
            	msg = ATU.encodeUTF2(msg);
            	this.send(msg);
            	befTimestamp = System.currentTimeMillis();
            }
         } catch (Exception e) {
        	LogUtil.error("sendMsg vvxc " + msg,SKIP_Logger);
        	LogUtil.error(e,SKIP_Logger);
         }
		
	}
	
	public static void main(String[] args) {
		
    }

	/**
	 * Checking and setting DESTORY under the lock lets only the first call remove the map entry
	 * and close the socket. onClose later keeps DESTORY because it overwrites only the other
	 * states.
	 */
	@Override
	public void cleanAndStop() {
		LogUtil.debug("cleanAndStop",SKIP_Logger);
		
		synchronized (this) {
			if(this.status == STATUS_DESTORY){
				return ;
			}
			this.status = STATUS_DESTORY;
		}
		
		try {
			// Removes whatever is stored under selfNick, which may be a newer client that replaced
			// this one.
			pubsubObjMap.remove(this.selfNick);
			this.close();
		} catch (Exception e) {
			LogUtil.error(e,SKIP_Logger);
		}
	}

	/**
	 * Calls startConn only when the socket is not open and ignores its result. startConn re-enters
	 * this object's lock, which Java allows on the same thread.
	 */
	public synchronized void reInitAllSessionBak(){
		
		LogUtil.info("reInitAllSession begin " + selfNick,SKIP_Logger);
		if(isOpen())
			return ;
		startConn();		
		LogUtil.info("reInitAllSession end " + selfNick,SKIP_Logger);
	}
	
	/**
	 * Returns null without trying when a credential is empty or this client is already connecting
	 * or connected. Otherwise it loops with no attempt limit. Each try sleeps one second, then
	 * builds a new client with the same ip, nick, password, type and agent flag and gives it this
	 * client's queues. This object's lock is held for the whole loop.
	 */
	public synchronized SubChlObj replaceNowSubObj() {
		LogUtil.debug("replaceNowSubObj begin " + selfNick + " " + status,SKIP_Logger);
		
		if(this.ip == null || this.ip.length() == 0 || this.selfNick == null || this.selfNick.length() == 0 
				|| this.password == null || this.password.length() == 0){
			LogUtil.error("replaceNowSubObj info is null ip:" + this.ip + " nick:" + this.selfNick + " password"+this.password,SKIP_Logger);
			return null;
		}
		
		if (status == STATUS_RECONNECTING || status == STATUS_CONNECT) {
			LogUtil.debug(" replaceNowSubObj has connect return ", SKIP_Logger);
			return null;
		}

		SubChlObj newSubObj = null;
		boolean flag = false;

		while (!flag) {
			try {
				Thread.sleep(1000);
				newSubObj = new SubChlObj(this.ip, this.selfNick, this.password,
						"127.0.0.1", this.type, this.isAgent);

				newSubObj.chatQueue = this.chatQueue;
				newSubObj.recordQ = this.recordQ;
				flag = newSubObj.startConn();
				if (flag) {
					int iRetry = 0;
					// startConn normally returns only after the handshake, so this wait usually
					// passes at once; it allows about 30 more seconds before the try counts as
					// failed.
					while (!newSubObj.isOpen()) {
						Thread.sleep(1000);
						if (++iRetry > 30) {
							flag = false;
							break;
						}
					}
				}

				// A failed client is closed and dropped, so the next try starts from a new object.
				if (!flag && newSubObj != null) {
					newSubObj.close();
					newSubObj = null;
				}
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}
		// onOpen has usually already stored the new client; this put makes sure the map holds the
		// returned object.
		pubsubObjMap.put(this.selfNick, newSubObj);
		return newSubObj;
	}
	
	/**
	 * Only frames with a reid count as receipts. When msg contains the delivery-receipt marker,
	 * the entry for that reid is removed from MsgReceiptsTask.receiptsMap. An exception from
	 * reading nf, nt or msg propagates to the caller. Every path returns true.
	 */
	public boolean processReceipts(JSONObject msgObj) throws Exception{
		boolean flag = true;
		if(msgObj != null && msgObj.has("reid")){
			String nickFrom = msgObj.getString("nf");
	    	String nickTo = msgObj.getString("nt");
	    	String msg = msgObj.getString("msg");
			String reid = msgObj.getString("reid");
			
			LogUtil.debug("msg receipts from:" + nickFrom + " to:" + nickTo + " msg:" + msg + " id:" + reid, SKIP_Logger);
			
			if(msg.indexOf("ZING_DELIVERY_RECEIPTS") != -1 && MsgReceiptsTask.receiptsMap.containsKey(reid)){
				MsgReceiptsTask.receiptsMap.remove(reid);
			}
		}
		return flag;
	}

	@Override
	public void onMessage(String in) {
		LogUtil.debug(this.selfNick + " AT push  rev  msg :" + in, SKIP_Logger);
		try {
			JSONObject msgObj = JSONU.parsePushJson(in);
			// A frame that fails verification returns here, before befTimestamp is updated at the
			// end.
			if (!JSONU.verifyPushJson(msgObj)) {
				LogUtil.debug(TTQueue.IMPORT_EXCEPTION
						+ " onMessage verifyPushJson false drop", SKIP_Logger);
				return;
			}
			
			boolean flag = true;
			// Record clients skip receipt handling. For other clients, a receipt is still routed
			// below like any other frame.
			if(!this.type.equals(WEBSOCKET_TYPE_RECORD)){
				flag = processReceipts(msgObj);
			}
			
			String nickFrom = msgObj.getString("nf");
			String nickTo = msgObj.getString("nt");
			String msg = msgObj.getString("msg");
			
			if(this.type.equals(WEBSOCKET_TYPE_RECORD)){
		    	LogUtil.debug("SubChlObj add rec msg " + msg, SKIP_Logger);
		    	if(msg != null){
		    		RecordMsg msgTmp = new RecordMsg();
					msgTmp.nickFrom = nickFrom;
					msgTmp.nickTo = nickTo;
					msgTmp.msgBody = msg;
					this.recordQ.add(msgTmp);
		    	}
		    }else{
				// A frame goes to SSCTools only when the marker text appears anywhere in msg and
				// the sender is ToSSCMsgQ; if only one condition holds, the frame falls through to
				// the chat branch.
				if (msg.indexOf(TTQueue.MSG_TYPE_AT_SSC_MSG) != -1
						&& nickFrom.equals("ToSSCMsgQ")) {
					SSCTools.ToSSCMsgQAT(msg);
				} else if (!nickFrom.equals(MsgInfo.DEFAULT_NICK_FROM) && !nickTo.equals("bcsscformat")) {
					// a chat message for this channel's user (e.g. an agent's to an IM customer; TXTask drains it)
					MsgInfo chatMsg = new MsgInfo();
					chatMsg.nickFrom = nickFrom;
					chatMsg.phoneNum = nickTo;
					chatMsg.msg = msg;
					chatQueue.add(chatMsg);
				}
		    }
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
		}
		// Also runs after a caught exception, so it records the last frame received, not the last
		// one handled successfully.
		befTimestamp = System.currentTimeMillis();
	}

	/**
	 * Runs on the socket's thread once the handshake succeeds. It overwrites any earlier entry for
	 * the nick, logging whether that entry was this same object, and clears both failure counters.
	 */
	@Override
	public void onOpen(ServerHandshake handshake) {
		LogUtil.debug("onOpen " + this.selfNick + " status:" + handshake.getHttpStatus() + " msg:" + handshake.getHttpStatusMessage(),SKIP_Logger);
		this.status = STATUS_CONNECT;
		
		if(pubsubObjMap.containsKey(this.selfNick)){
			if(!((SubChlObj)pubsubObjMap.get(this.selfNick)).equals(this)){
				LogUtil.debug("!!!Exxception onOpen !equal " + this.selfNick,SKIP_Logger);
			}else {
				LogUtil.debug("!!!Exxception onOpen equal " + this.selfNick,SKIP_Logger);
			}
		}
		
		pubsubObjMap.put(this.selfNick, this);
		
		this.conFailCount = 0;
		this.sendfailCount = 0;
	}

	/**
	 * DESTORY is kept so that a stopped client is not mistaken for one that may reconnect.
	 */
	@Override
	public void onClose(int code, String reason, boolean remote) {
		LogUtil.debug("Connection closed: code:" + code + " reason:" + reason + " remote:" + remote,SKIP_Logger);	
		// no lock: a refused connect calls this before connectBlocking returns, while startConn holds it
		if (status != STATUS_DESTORY){
			status = STATUS_DISCONNECT;
		}
	}

	@Override
	public void onError(Exception ex) {
		LogUtil.error("!!!Exxception sub obj onError ",SKIP_Logger);
		LogUtil.error(ex,SKIP_Logger);
		// An error on a connection that is still open leaves status unchanged; only a socket that
		// is closed or closing is marked DISCONNECT.
		if(this.isClosed() || this.isClosing()){
			this.status = STATUS_DISCONNECT;
		}
	}
	
	/**
	 * Reports the WebSocket kind, value 1 in TTQueue, as opposed to the HTTP kind, value 2.
	 */
	@Override
	public int getType() {
		return TTQueue.PUB_OBJ_TYPE_WEBSOCKET_CONNECT;
	}

	@Override
	public String getServNick() {
		return servNick;
	}

	@Override
	public void setServNick(String servNick) {
		this.servNick = servNick;
	}

	@Override
	public boolean isNickAgent() {
		return isAgent;
	}

	@Override
	public String getRealNick() {
		return realNick;
	}
}
