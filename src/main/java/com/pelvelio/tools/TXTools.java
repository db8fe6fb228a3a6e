package com.pelvelio.tools;

import atg.taglib.json.util.JSONObject;

import com.qp.tools.HttpUtil;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.TXInfo;
import com.pelvelio.log.LogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IM-channel functions. Accounts are ZDesk Z_TX_ACCOUNT rows.
 */
public class TXTools {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * The SendSSCMsg queue (set by StartTask).
	 */
	public static Queue<MsgInfo> sscMsgQueueRef;

	/**
	 * Captcha values by account.
	 */
	public static Map<String, String> checkValueMap = new ConcurrentHashMap<String, String>();

	/**
	 * Same job as HttpUtil.httpConReq; a failed request gives "".
	 */
	public static String httpConReq(String url, String method, String body, String charset, int connectMs,
			int readMs, Object x) {
		return HttpUtil.httpConReq(url, method, body, charset, connectMs, readMs, x, true, null);
	}

	/**
	 * The non-null columns of account wid of type channel (path, defaultSK, ...); empty when unknown.
	 */
	public static HashMap<String, String> loadCoTxMap(String wid, int channel) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		Connection c = null;
		try {
			c = DAOTools.getConnectionOutS("ZDesk");
			PreparedStatement ps = c.prepareStatement("select * from Z_TX_ACCOUNT where txNo=? and type=?");
			ps.setString(1, wid);
			ps.setInt(2, channel);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String value = rs.getString(i);
					if (value != null) {
						map.put(md.getColumnLabel(i), value);
					}
				}
			}
			ps.close();
		} finally {
			DAOTools.releaseConnectionOutS("ZDesk", c);
		}
		LogUtil.debug("loadCoTxMap " + wid + " " + channel + " keys:" + map.keySet(), SKIP_Logger);
		return map;
	}

	public static boolean sendMsg(String peer, String msg, TXInfo from) {
		// IM channels: a later issue
		LogUtil.debug("sendMsg not sent to " + peer + ": " + msg, SKIP_Logger);
		return false;
	}

	public static void wx_webwxsendmsg(TXInfo peer, String msg, String to) {
		// IM channels: a later issue
		LogUtil.debug("wx_webwxsendmsg not sent to " + to + ": " + msg, SKIP_Logger);
	}

	public static void receiveMsg(JSONObject value, Object a, Object b) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("receiveMsg dropped " + value, SKIP_Logger);
	}

	public static String loginTXAndGetInfo(String txNo) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("loginTXAndGetInfo " + txNo, SKIP_Logger);
		return "";
	}

	public static String logoutTx(String txNo) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("logoutTx " + txNo, SKIP_Logger);
		return "";
	}

	public static String loginFetion(String no, String verifyImg) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("loginFetion " + no, SKIP_Logger);
		return "";
	}

	public static String loginEmail(String email, String isGetMail) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("loginEmail " + email, SKIP_Logger);
		return "";
	}

	public static String loginWeiBo(String no, String checkCode) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("loginWeiBo " + no, SKIP_Logger);
		return "";
	}

	public static String reqLoginImg(String no, String code) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("reqLoginImg " + no, SKIP_Logger);
		return "";
	}

	public static String assignAndCheckTx(String userQQ) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("assignAndCheckTx " + userQQ, SKIP_Logger);
		return "";
	}

	public static String getAvailableTxNo() throws Exception {
		// IM channels: a later issue
		LogUtil.debug("getAvailableTxNo", SKIP_Logger);
		return "";
	}

	public static String initTxChat(String selfJid, String peerTxNo) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("initTxChat " + selfJid + " " + peerTxNo, SKIP_Logger);
		return "";
	}

	public static String sendTxMsgs(String nos, String msg) throws Exception {
		// IM channels: a later issue
		LogUtil.debug("sendTxMsgs " + nos + ": " + msg, SKIP_Logger);
		return "";
	}
}
