/*
 * Opens a WebSocket to the configured domain under a nick and counts the incoming messages. It
 * reads each message's "text" field and logs the average gap between messages every 100 messages.
 * The connection closes itself after msgCount messages, and on a close or an error.
 */
package com.qp.push;

import atg.taglib.json.util.JSONObject;

import com.qp.tools.ATConf;
import com.qp.tools.ATU;
import com.pelvelio.log.LogUtil;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* 
 * 本程序只完成在当前loginserv上建立channel连接并接受系统广播的全过程
 */

public class PushConnectionJavaWebSocket extends WebSocketClient {

	public PushConnectionJavaWebSocket(URI serverURI) {
		super(serverURI, new Draft_17());
	}

	public PushConnectionJavaWebSocket(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	/**
	 * A null nick falls back to ATU.getColineNo(). An empty nick returns false and nothing is
	 * connected. Otherwise it starts the library's connect and returns true, which only means the
	 * attempt was started.
	 */
	public boolean connect(String nick) {
		if (nick == null) {
			this.nick = ATU.getColineNo();
		} else {
			this.nick = nick;
		}
		if (this.nick != null && this.nick.length() > 0)
			destUri = "ws://" + ATConf.domain + "/wst/" + this.nick;

		if (this.nick != null && this.nick.length() > 0 && destUri != null
				&& destUri.length() > 0) {
			this.connect();

		} else {
			LogUtil.error("vvxc PushConnectionJetty " + this.nick + " uri:"
					+ destUri, SKIP_Logger);
			return false;
		}

		return true;
	}

	public void cleanAndStop() {
		try {
			LogUtil.debug("cleanAndStop start", SKIP_Logger);
			close();
		} catch (Exception ex) {
			LogUtil.error(ex, SKIP_Logger);
		}
	}

	public void reconnect() {
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		LogUtil.debug("onOpen " + nick, SKIP_Logger);
	}

	@Override
	public void onMessage(String message) {
		JSONObject jso = null;
		String text = null;
		// On the first message befTime is 0, so that message adds a gap of 0 instead of the whole
		// epoch time.
		long nowTime = System.currentTimeMillis();
		if (befTime == 0)
			befTime = nowTime;
		// timeSum is a sum of milliseconds and is reset every 100 messages.
		timeSum += (nowTime - befTime);
		try {
			jso = new JSONObject(message);
			text = jso.getString("text");
			text = ATU.decodeUTF2(text);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

		count++;
		countAll++;
		// For example, 100 messages arriving 50 ms apart give a timeSum of about 5000, so the log
		// shows an average of 50.
		if (count >= 100) {

			LogUtil.error("PushConnectionJDK Task run 100 avg:" + (timeSum / 100)
					+ " " + timeSum, SKIP_Logger);
			timeSum = 0;
			count = 0;
		}
		befTime = nowTime;
		// countAll is never reset, so this closes the connection once msgCount messages have
		// arrived in total.
		if (countAll >= msgCount) {
			cleanAndStop();
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		LogUtil.debug("Connection closed: code:" + code + " reason:" + reason
				+ " remote:" + remote, SKIP_Logger);
		cleanAndStop();
	}

	@Override
	public void onError(Exception ex) {
		LogUtil.debug("Connection onError ", SKIP_Logger);
		LogUtil.error(ex, SKIP_Logger);
		cleanAndStop();
	}

	public void sendMsg(String msg) {
		try {
			// A message sent while the socket is not open is dropped without any log.
			if (isOpen()) {
				this.send(msg);
			}
		} catch (Exception e) {
			LogUtil.error("sendMsg vvxc " + msg, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			reconnect();
		}
	}

	/**
	 * This is static, so one limit is shared by every instance.
	 */
	public static int msgCount = 500;
	int countAll = 0;
	int count = 0;
	long befTime = 0;
	int timeSum = 0;
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public String destUri = "ws://192.168.0.210/ws/";
	public String nick;
}
