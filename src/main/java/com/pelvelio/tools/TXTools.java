package com.pelvelio.tools;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import com.qp.tools.ATU;
import com.qp.tools.HttpUtil;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.TXInfo;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.TXTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import net.solosky.litefetion.LiteFetion;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IM-channel functions. Accounts are ZDesk Z_TX_ACCOUNT rows; a logged-in account is a TXInfo in
 * TXTask.allTXMap, a customer's session a TXInfo in TXTask.sessionMap. The sign-in and messaging
 * services are reached at the zdesk.properties addresses txQQServer (WebQQ), txWeiBoServer,
 * txWXServer (web WeChat) and txFetionServer; e-mail through the account's POP3 and SMTP hosts.
 * Login actions answer LOGIN_OK:&lt;nick&gt;, NEED_CHECK:&lt;key&gt;, LOGIN_FAILED:&lt;reason&gt; or NO_ACCOUNT.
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
	 * Session type of an SMS customer (no account: replies go out through SmSTask.smsClient).
	 */
	public static final int TYPE_SMS = 6;

	/**
	 * QQ accounts waiting for their check code, by number.
	 */
	private static Map<String, TXInfo> checkWaitMap = new ConcurrentHashMap<String, TXInfo>();

	/**
	 * E-mail accounts whose new mail TXTask fetches as incoming messages.
	 */
	private static Set<String> fetchMailSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private static AtomicInteger msgId = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

	private static final Pattern JS_ARG = Pattern.compile("'([^']*)'");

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

	/**
	 * Sends msg to QQ number peer through the logged-in QQ account from; true when the service took it.
	 */
	public static boolean sendMsg(String peer, String msg, TXInfo from) {
		if (from == null || !from.hasLogin || ATU.Z_E20(peer) || msg == null) {
			LogUtil.debug("sendMsg not sent to " + peer + " (no logged-in account): " + msg, SKIP_Logger);
			return false;
		}
		try {
			JSONArray content = new JSONArray().put(msg).put(new JSONArray().put("font").put(new JSONObject()
					.put("name", "宋体").put("size", 10).put("style", new JSONArray().put(0).put(0).put(0)).put("color", "000000")));
			JSONObject ret = new JSONObject(qqCall(from, "/channel/send_buddy_msg2", new JSONObject().put("to", peer)
					.put("face", from.face).put("content", content.toString()).put("msg_id", msgId.incrementAndGet())
					.put("clientid", from.clientid).put("psessionid", from.psessionid)));
			LogUtil.debug("sendMsg " + from.txNo + " -> " + peer + ": " + msg + " ret:" + ret, SKIP_Logger);
			return ret.optInt("retcode", -1) == 0;
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			return false;
		}
	}

	/**
	 * Sends msg to user to through the web WeChat session of peer (webwxsendmsg).
	 */
	public static void wx_webwxsendmsg(TXInfo peer, String msg, String to) {
		try {
			String localId = System.currentTimeMillis() + "" + msgId.incrementAndGet() % 10000;
			JSONObject body = new JSONObject().put("BaseRequest", new JSONObject().put("Uin", peer.wxuin).put("Sid", peer.wxsid)
					.put("Skey", peer.wxsk).put("DeviceID", peer.wxdeviceid)).put("Msg", new JSONObject().put("Type", 1)
					.put("Content", msg).put("FromUserName", peer.wxuserName).put("ToUserName", to).put("LocalID", localId)
					.put("ClientMsgId", localId));
			JSONObject ret = new JSONObject(new String(web(peer, "http://" + ConfInfo.pBase.getProperty("txWXServer")
					+ "/cgi-bin/mmwebwx-bin/webwxsendmsg", body.toString(), "application/json; charset=UTF-8"), "UTF-8"));
			peer.wxMsgId = ret.optString("MsgID");
			LogUtil.debug("wx_webwxsendmsg " + peer.wxuserName + " -> " + to + ": " + msg + " ret:" + ret, SKIP_Logger);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * One incoming message in WebQQ poll form (from_uin customer, to_uin account, content). A
	 * customer's first message opens a session and queues it to the account's defaultSK through the
	 * SSC; later ones go to the agent once one has answered, and are kept for the agent until then.
	 * A to_uin that is no logged-in account makes an SMS session (replies by SMS).
	 */
	public static synchronized void receiveMsg(JSONObject value, Object a, Object b) throws Exception {
		String from = value.getString("from_uin");
		String to = value.getString("to_uin");
		JSONArray content = value.getJSONArray("content");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			if (content.get(i) instanceof String) {
				sb.append(content.get(i));
			}
		}
		String text = sb.toString().trim();
		String key = to + "#" + from;
		TXInfo s = TXTask.sessionMap.get(key);
		LogUtil.debug("receiveMsg " + key + " session:" + (s == null ? null : s.selfJid) + " text:" + text, SKIP_Logger);
		if (s == null) {
			TXInfo account = TXTask.allTXMap.get(to);
			s = new TXInfo(account == null ? TYPE_SMS : account.type, true);
			s.uin = from;
			s.txNo = to;
			s.peerTx = account;
			s.peerSmsNum = account == null ? from : null;
			s.defaultSK = account == null ? null : account.defaultSK;
			s.replyIp = value.optString("reply_ip");
			s.firstContent = text;
			s.reInitIMRVAR();
			s.loginSmack();
			TXTask.sessionMap.put(key, s);
			TXTask.startTask();
			s.sendSSCMsgInbound();
		} else if (s.peerJid == null) {
			s.firstContent = s.firstContent == null ? text : s.firstContent + TXInfo.ConstBR + text;
		} else {
			s.sendSmackMsg(text);
		}
		s.befTimestamp = System.currentTimeMillis();
	}

	/**
	 * Logs QQ account txNo into the QQ web service. When the service asks for a check code, answers
	 * NEED_CHECK:&lt;key&gt; (reqLoginImg fetches the image) and TXTask completes the login with the code
	 * zimTXCheck puts into checkValueMap.
	 */
	public static String loginTXAndGetInfo(String txNo) throws Exception {
		TXInfo tx = TXTask.allTXMap.get(txNo);
		if (tx != null) {
			return "LOGIN_OK:" + tx.nick;
		}
		tx = checkWaitMap.get(txNo);
		if (tx != null) {
			return "NEED_CHECK:" + tx.txVerifyCode;
		}
		tx = loadAccount(txNo, 4);
		if (tx == null) {
			return "NO_ACCOUNT";
		}
		List<String> vc = jsArgs(qqCall(tx, "/check?uin=" + enc(txNo), null));
		if (vc.get(0).equals("0")) {
			return qqLogin(tx, vc.get(1));
		}
		tx.txVerifyCode = vc.get(1);
		checkValueMap.remove(txNo);
		checkWaitMap.put(txNo, tx);
		TXTask.startTask();
		LogUtil.debug("loginTXAndGetInfo " + txNo + " waits for its check code", SKIP_Logger);
		return "NEED_CHECK:" + tx.txVerifyCode;
	}

	/**
	 * Called by TXTask: completes the logins whose check code has arrived.
	 */
	public static void finishCheckLogins() {
		for (TXInfo tx : checkWaitMap.values()) {
			String code = checkValueMap.remove(tx.txNo);
			if (code != null) {
				checkWaitMap.remove(tx.txNo);
				try {
					LogUtil.debug("check code login " + tx.txNo + ": " + qqLogin(tx, code), SKIP_Logger);
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				}
			}
		}
	}

	/**
	 * Logs account txNo out of its service; its customers' open sessions stay.
	 */
	public static String logoutTx(String txNo) throws Exception {
		checkWaitMap.remove(txNo);
		fetchMailSet.remove(txNo);
		TXInfo tx = TXTask.allTXMap.remove(txNo);
		if (tx == null) {
			return "NOT_LOGIN";
		}
		tx.hasLogin = false;
		tx.status = TXInfo.STATUS_NO_LOGIN;
		if (tx.type == 4) {
			qqCall(tx, "/channel/logout2?ids=&clientid=" + tx.clientid + "&psessionid=" + enc(tx.psessionid), null);
		} else if (tx.type == 5) {
			tx.client.logout();
		}
		LogUtil.debug("logoutTx " + txNo, SKIP_Logger);
		return "LOGOUT_OK";
	}

	public static String loginFetion(String no, String verifyImg) throws Exception {
		TXInfo tx = TXTask.allTXMap.get(no);
		if (tx != null) {
			return "LOGIN_OK:" + tx.nick;
		}
		tx = loadAccount(no, 5);
		if (tx == null) {
			return "NO_ACCOUNT";
		}
		String[] server = ConfInfo.pBase.getProperty("txFetionServer").split(":");
		LiteFetion.setServer(server[0], Integer.parseInt(server[1]));
		if (!tx.client.login(no, tx.password, verifyImg)) {
			return "LOGIN_FAILED:" + no;
		}
		return online(tx);
	}

	/**
	 * POP3 login of e-mail account email; with isGetMail "true" its new mail is fetched (now and by
	 * TXTask) as incoming messages and deleted from the server.
	 */
	public static String loginEmail(String email, String isGetMail) throws Exception {
		TXInfo tx = TXTask.allTXMap.get(email);
		if (tx == null) {
			tx = loadAccount(email, 7);
			if (tx == null) {
				return "NO_ACCOUNT";
			}
			try {
				pop3(tx).close();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
				return "LOGIN_FAILED:" + e.getMessage();
			}
			online(tx);
		}
		if ("true".equals(isGetMail)) {
			fetchMailSet.add(email);
			fetchMail(tx);
		}
		return "LOGIN_OK:" + tx.nick;
	}

	/**
	 * Weibo login with the account's password; checkCode goes along as the service's "door".
	 */
	public static String loginWeiBo(String no, String checkCode) throws Exception {
		TXInfo tx = TXTask.allTXMap.get(no);
		if (tx != null) {
			return "LOGIN_OK:" + tx.nick;
		}
		tx = loadAccount(no, 8);
		if (tx == null) {
			return "NO_ACCOUNT";
		}
		String form = "username=" + enc(no) + "&password=" + enc(tx.password)
				+ (ATU.Z_E20(checkCode) ? "" : "&door=" + enc(checkCode));
		JSONObject ret = new JSONObject(new String(web(tx, "http://" + ConfInfo.pBase.getProperty("txWeiBoServer")
				+ "/sso/login", form, "application/x-www-form-urlencoded; charset=UTF-8"), "UTF-8"));
		if (!"0".equals(ret.optString("retcode"))) {
			return "LOGIN_FAILED:" + ret.optString("reason");
		}
		tx.uin = ret.getString("uid");
		if (tx.nick == null) {
			tx.nick = ret.optString("nick");
		}
		return online(tx);
	}

	/**
	 * Fetches the check-code image of QQ account no (key code, else the one its login got) into a
	 * file and returns the file's path.
	 */
	public static String reqLoginImg(String no, String code) throws Exception {
		TXInfo tx = checkWaitMap.get(no);
		if (tx == null) {
			return "NO_CHECK";
		}
		byte[] img = web(tx, "http://" + ConfInfo.pBase.getProperty("txQQServer") + "/getimage?aid=1003903&uin=" + enc(no)
				+ "&cap_cd=" + enc(ATU.Z_E20(code) ? tx.txVerifyCode : code), null, null);
		File f = new File(System.getProperty("java.io.tmpdir"), "txcheck_" + no + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(img);
		} finally {
			out.close();
		}
		return f.getPath();
	}

	/**
	 * The logged-in QQ account the customer with QQ number userQQ chats with: the one of an open
	 * session, else the least busy; INVALID for a number that is no QQ number, NONE without accounts.
	 */
	public static String assignAndCheckTx(String userQQ) throws Exception {
		if (userQQ == null || !userQQ.matches("[1-9][0-9]{4,10}")) {
			return "INVALID";
		}
		TXInfo s = qqSession(userQQ);
		return s != null ? s.peerTx.txNo : getAvailableTxNo();
	}

	/**
	 * The logged-in QQ account with the fewest open sessions, NONE when there is none.
	 */
	public static String getAvailableTxNo() throws Exception {
		TXInfo tx = availableQQ();
		return tx == null ? "NONE" : tx.txNo;
	}

	/**
	 * Starts a chat of jid selfJid (an agent or web chat) with QQ number peerTxNo through a
	 * logged-in QQ account: the customer's messages go to selfJid, and what is published to the
	 * returned session channel goes to the customer. Answers &lt;session channel&gt;RET#&lt;account&gt;.
	 */
	public static String initTxChat(String selfJid, String peerTxNo) throws Exception {
		TXInfo s = qqSession(peerTxNo);
		if (s == null) {
			TXInfo account = availableQQ();
			if (account == null || ATU.Z_E20(selfJid) || ATU.Z_E20(peerTxNo)) {
				return "NONE";
			}
			s = new TXInfo(4, true);
			s.uin = peerTxNo;
			s.txNo = account.txNo;
			s.peerTx = account;
			s.isOutBound = true;
			s.reInitIMRVAR();
			s.loginSmack();
			TXTask.sessionMap.put(account.txNo + "#" + peerTxNo, s);
		}
		s.newSmackChat(selfJid);
		return s.selfJid + "RET#" + s.peerTx.txNo;
	}

	/**
	 * Sends msg to each QQ number of nos (separated by , ; or spaces) through the least busy QQ
	 * account; answers &lt;sent&gt;/&lt;numbers&gt;, NONE without accounts.
	 */
	public static String sendTxMsgs(String nos, String msg) throws Exception {
		TXInfo account = availableQQ();
		if (account == null || nos == null) {
			return "NONE";
		}
		int sent = 0;
		int all = 0;
		for (String no : nos.split("[,;\\s]+")) {
			if (no.length() > 0) {
				all++;
				if (sendMsg(no, msg, account)) {
					sent++;
				}
			}
		}
		return sent + "/" + all;
	}

	/**
	 * Called by TXTask: hands the messages waiting for account tx to receiveMsg (QQ poll, Fetion
	 * client, POP3 every 5 s for accounts logged in to fetch mail). A QQ account the service no
	 * longer knows is logged out.
	 */
	public static void pollTx(TXInfo tx) throws Exception {
		if (tx.type == 4) {
			JSONObject ret = new JSONObject(qqCall(tx, "/channel/poll2", new JSONObject().put("clientid", tx.clientid)
					.put("psessionid", tx.psessionid).put("key", 0).put("ids", new JSONArray())));
			tx.befPoll2Timestamp = System.currentTimeMillis();
			int retcode = ret.optInt("retcode", -1);
			if (retcode == 0) {
				JSONArray result = ret.getJSONArray("result");
				for (int i = 0; i < result.length(); i++) {
					if ("message".equals(result.getJSONObject(i).optString("poll_type"))) {
						receiveMsg(result.getJSONObject(i).getJSONObject("value"), null, null);
					}
				}
			} else if (retcode == 121 || retcode == 103) {
				LogUtil.error("QQ " + tx.txNo + " is offline, retcode " + retcode, SKIP_Logger);
				tx.status = TXInfo.STATUS_KICK;
				tx.hasLogin = false;
				TXTask.allTXMap.remove(tx.txNo);
			}
		} else if (tx.type == 5) {
			for (String[] m : tx.client.pollMessages()) {
				receiveMsg(pollValue(m[0], tx.txNo, m[1]), null, null);
			}
		} else if (tx.type == 7 && fetchMailSet.contains(tx.txNo)
				&& System.currentTimeMillis() - tx.befPoll2Timestamp >= 5000) {
			fetchMail(tx);
		}
	}

	private static String online(TXInfo tx) {
		tx.hasLogin = true;
		tx.status = TXInfo.STATUS_LOGIN;
		TXTask.allTXMap.put(tx.txNo, tx);
		TXTask.startTask();
		LogUtil.debug("online " + tx.type + " " + tx.txNo + " " + tx.nick, SKIP_Logger);
		return "LOGIN_OK:" + tx.nick;
	}

	/**
	 * Account txNo of the given type from Z_TX_ACCOUNT, null when there is none.
	 */
	private static TXInfo loadAccount(String txNo, int type) throws Exception {
		HashMap<String, String> row = loadCoTxMap(txNo, type);
		if (row.isEmpty()) {
			return null;
		}
		TXInfo tx = new TXInfo(type, false);
		tx.txNo = txNo;
		tx.password = row.get("password");
		tx.nick = row.get("nick");
		tx.hostSmtp = row.get("hostSmtp");
		tx.hostPop3 = row.get("hostPop3");
		tx.pop3Port = row.get("pop3Port");
		tx.defaultSK = row.get("defaultSK");
		tx.keyWords = row.get("keyWords");
		return tx;
	}

	private static String qqLogin(TXInfo tx, String code) throws Exception {
		List<String> cb = jsArgs(qqCall(tx, "/login?u=" + enc(tx.txNo) + "&p=" + enc(tx.password) + "&verifycode="
				+ enc(code) + "&aid=1003903", null));
		if (!cb.get(0).equals("0")) {
			return "LOGIN_FAILED:" + cb.get(4);
		}
		if (tx.nick == null) {
			tx.nick = cb.get(5);
		}
		tx.ptwebqq = tx.cookieMap.get("ptwebqq");
		JSONObject ret = new JSONObject(qqCall(tx, "/channel/login2", new JSONObject().put("status", "online")
				.put("ptwebqq", tx.ptwebqq).put("clientid", tx.clientid).put("psessionid", JSONObject.NULL)));
		if (ret.optInt("retcode", -1) != 0) {
			return "LOGIN_FAILED:retcode " + ret.optInt("retcode", -1);
		}
		JSONObject result = ret.getJSONObject("result");
		tx.uin = result.getString("uin");
		tx.vfwebqq = result.getString("vfwebqq");
		tx.psessionid = result.getString("psessionid");
		return online(tx);
	}

	/**
	 * A QQ web service call: GET path, or POST r=&lt;json&gt; when r is given.
	 */
	private static String qqCall(TXInfo tx, String path, JSONObject r) throws Exception {
		return new String(web(tx, "http://" + ConfInfo.pBase.getProperty("txQQServer") + path,
				r == null ? null : "r=" + enc(r.toString()), "application/x-www-form-urlencoded; charset=UTF-8"), "UTF-8");
	}

	/**
	 * GET url (POST body when given) with the cookies of tx, keeping the cookies the reply sets.
	 */
	private static byte[] web(TXInfo tx, String url, String body, String contentType) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Referer", tx.refer);
			if (tx.cookie.length() > 0) {
				con.setRequestProperty("Cookie", tx.cookie);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = con.getInputStream();
			byte[] ret = IOUtils.toByteArray(in);
			in.close();
			for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					for (String c : h.getValue()) {
						String kv = c.split(";")[0];
						int i = kv.indexOf('=');
						if (i > 0) {
							tx.cookieMap.put(kv.substring(0, i).trim(), kv.substring(i + 1));
						}
					}
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : tx.cookieMap.entrySet()) {
						sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
					}
					tx.cookie = sb.toString();
				}
			}
			return ret;
		} finally {
			con.disconnect();
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/**
	 * The quoted arguments of a WebQQ script answer such as ptuiCB('0','0','','0','ok', 'nick').
	 */
	private static List<String> jsArgs(String js) {
		List<String> l = new ArrayList<String>();
		Matcher m = JS_ARG.matcher(js);
		while (m.find()) {
			l.add(m.group(1));
		}
		for (int i = l.size(); i < 6; i++) {
			l.add("");
		}
		return l;
	}

	private static TXInfo availableQQ() {
		TXInfo best = null;
		int bestCount = 0;
		for (TXInfo tx : TXTask.allTXMap.values()) {
			if (tx.type == 4 && tx.hasLogin) {
				int count = 0;
				for (TXInfo s : TXTask.sessionMap.values()) {
					if (s.peerTx == tx) {
						count++;
					}
				}
				if (best == null || count < bestCount) {
					best = tx;
					bestCount = count;
				}
			}
		}
		return best;
	}

	/**
	 * The open session of QQ customer userQQ with a logged-in QQ account, or null.
	 */
	private static TXInfo qqSession(String userQQ) {
		for (TXInfo s : TXTask.sessionMap.values()) {
			if (s.peerTx != null && s.peerTx.type == 4 && s.peerTx.hasLogin && s.uin.equals(userQQ)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * A message of customer from to account to in the WebQQ poll form receiveMsg takes.
	 */
	private static JSONObject pollValue(String from, String to, String text) throws Exception {
		return new JSONObject().put("msg_id", msgId.incrementAndGet()).put("from_uin", from).put("to_uin", to)
				.put("msg_type", 9).put("reply_ip", "127.0.0.1").put("time", System.currentTimeMillis() / 1000)
				.put("content", new JSONArray().put(new JSONArray().put("font").put(new JSONObject())).put(text));
	}

	private static Store pop3(TXInfo tx) throws Exception {
		Properties p = new Properties();
		p.put("mail.pop3.connectiontimeout", "10000");
		p.put("mail.pop3.timeout", "30000");
		Store store = Session.getInstance(p).getStore("pop3");
		store.connect(tx.hostPop3, Integer.parseInt(tx.pop3Port), tx.txNo, tx.password);
		return store;
	}

	/**
	 * Takes the mail waiting for account tx off its POP3 server and hands each to receiveMsg as a
	 * message of its sender (the text part, else the subject).
	 */
	private static synchronized void fetchMail(TXInfo tx) throws Exception {
		tx.befPoll2Timestamp = System.currentTimeMillis();
		List<JSONObject> got = new ArrayList<JSONObject>();
		Store store = pop3(tx);
		try {
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_WRITE);
			for (Message m : inbox.getMessages()) {
				Address[] from = m.getFrom();
				String text = mailText(m);
				if (from != null && from.length > 0) {
					got.add(pollValue(((InternetAddress) from[0]).getAddress(), tx.txNo, ATU.Z_E20(text) ? m.getSubject() : text));
				}
				m.setFlag(Flags.Flag.DELETED, true);
			}
			inbox.close(true);
		} finally {
			store.close();
		}
		for (JSONObject v : got) {
			receiveMsg(v, null, null);
		}
	}

	private static String mailText(Part p) throws Exception {
		if (p.isMimeType("text/plain")) {
			return String.valueOf(p.getContent());
		}
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String text = mailText(mp.getBodyPart(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
