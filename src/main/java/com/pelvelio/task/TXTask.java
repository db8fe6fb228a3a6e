package com.pelvelio.task;

import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.db.TXInfo;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.TXTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the IM channels going, every half second: completes the QQ logins whose check code has
 * arrived, polls each logged-in account's incoming messages into TXTools.receiveMsg, and drains
 * what agents publish to each customer's session channel (SubChlObj.chatQueue): ZING_MSG_ANSWER
 * connects the session to the answering agent, a hang-up marker ends the session, plain text goes
 * to the customer (TXInfo.sendMsgAuto). One thread, started by the first login or session.
 */
public class TXTask implements Runnable {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * The logged-in IM accounts by number.
	 */
	public static Map<String, TXInfo> allTXMap = new ConcurrentHashMap<String, TXInfo>();

	/**
	 * The customers' sessions by "&lt;account number&gt;#&lt;customer number&gt;".
	 */
	public static Map<String, TXInfo> sessionMap = new ConcurrentHashMap<String, TXInfo>();

	private static final String[] CLOSE_MARKS = { "ZING_MSG_FAILINBOUND_CLOSE", "ZING_MSG_RINGFAIL",
			"ZING_MSG_INBOUND_CLOSE_AGENT", "ZING_MSG_SERV_END_ALL_REPORT" };

	private static Thread thread;

	public static synchronized void startTask() {
		if (thread == null) {
			thread = new Thread(new TXTask(), "TXTask");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run() {
		while (true) {
			TXTools.finishCheckLogins();
			for (TXInfo tx : allTXMap.values()) {
				try {
					TXTools.pollTx(tx);
				} catch (Exception e) {
					LogUtil.error("TXTask poll " + tx.txNo, SKIP_Logger);
					LogUtil.error(e, SKIP_Logger);
				}
			}
			for (Map.Entry<String, TXInfo> e : sessionMap.entrySet()) {
				try {
					drain(e.getKey(), e.getValue());
				} catch (Exception ex) {
					LogUtil.error("TXTask session " + e.getKey(), SKIP_Logger);
					LogUtil.error(ex, SKIP_Logger);
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}
	}

	private static void drain(String key, TXInfo s) throws Exception {
		SubChlObj con = s.con;
		if (con == null) {
			return;
		}
		for (MsgInfo m; (m = con.chatQueue.poll()) != null;) {
			String msg = m.msg;
			LogUtil.debug("TXTask " + key + " from " + m.nickFrom + ": " + msg, SKIP_Logger);
			if (msg.indexOf("ZING_MSG_ANSWER") != -1) {
				s.newSmackChat(m.nickFrom);
				if (s.firstContent != null) {
					s.sendSmackMsg(s.firstContent);
					s.firstContent = null;
				}
			} else if (isClose(msg)) {
				sessionMap.remove(key);
				s.sendSSCMsgCancelQueue();
				s.clearSmack();
				return;
			} else if (msg.indexOf("ZING_") == -1 && !msg.equals("RINGFAIL")) {
				s.sendMsgAuto(msg);
			}
			s.befTimestamp = System.currentTimeMillis();
		}
	}

	private static boolean isClose(String msg) {
		for (String mark : CLOSE_MARKS) {
			if (msg.indexOf(mark) != -1) {
				return true;
			}
		}
		return false;
	}
}
