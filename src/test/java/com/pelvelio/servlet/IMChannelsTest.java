/*
 * Drives the AT's instant-message channels end to end: QQ, e-mail, SMS, Fetion and Weibo accounts
 * are seeded in Z_TX_ACCOUNT, the outside services run as child processes or as a GreenMail
 * server, and each test logs an account in through ATServer.call actions before it exchanges
 * messages. roundTrip is the shared path: a customer message opens a session in TXTask.sessionMap,
 * the SSC logs the queueing, and an agent on its own push channel answers, receives traffic,
 * replies and hangs up. Tests read and wait on TXTask's static maps and on the captured process
 * output, so they share state with the running AT and with each other.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.TXInfo;
import com.pelvelio.task.TXTask;
import com.qp.tools.HttpUtil;
import com.qp.tools.JSONU;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IM channels on the running AT: the QQ web service and Weibo stand-ins run as processes on 8301
 * and 8302, GreenMail serves SMTP 3025 and POP3 3110, the SMS and Fetion client stand-ins take
 * typed lines on smsPort and 8304.
 */
public class IMChannelsTest {

	/**
	 * Lists every account number seeded in up. The same list drives the delete before the insert
	 * and the delete in down, so a rerun after a failed run starts without duplicate keys.
	 */
	static final String ROWS = "('71001','71002','71003','svc@bank.local','13900001111','bankweibo')";
	static Process qq, weibo;
	/**
	 * Hold the lines each process prints, as returned by ATServer.output. The QQ log is where sent
	 * messages and login check codes are read back.
	 */
	static List<String> qqOut, weiboOut;
	static GreenMail mail;

	/**
	 * Plays the customer on one channel. roundTrip calls send twice, first with "first <type>" and
	 * then with "next <type>".
	 */
	interface Customer {
		void send(String text) throws Exception;
	}

	@BeforeClass
	public static void up() throws Exception {
		ATServer.start();
		qq = ATServer.stub("stubs.QQWebService", "8301");
		qqOut = ATServer.output(qq);
		weibo = ATServer.stub("stubs.WeiBoLogin", "8302");
		weiboOut = ATServer.output(weibo);
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", "smtp"), new ServerSetup(3110, "127.0.0.1", "pop3") });
		mail.start();
		mail.setUser("svc@bank.local", "pw");
		DAOTools.execUpdateS("delete from Z_TX_ACCOUNT where txNo in " + ROWS, "ZDesk");
		// Type codes used by the tests below are 4 for the QQ accounts, 5 for Fetion, 7 for mail
		// and 8 for Weibo. The default skill group 'dzyh' reappears in the SSC queue record.
		DAOTools.execUpdateS("insert into Z_TX_ACCOUNT (txNo,type,password,nick,hostSmtp,hostPop3,pop3Port,defaultSK) values"
				+ " ('71001',4,'q','QQ bank',null,null,null,'dzyh'), ('71002',4,'q',null,null,null,null,'dzyh'),"
				+ " ('71003',4,'q',null,null,null,null,'dzyh'), ('13900001111',5,'f','Fetion bank',null,null,null,'dzyh'),"
				+ " ('svc@bank.local',7,'pw','Mail bank','127.0.0.1:3025','127.0.0.1',3110,'dzyh'),"
				+ " ('bankweibo',8,'w',null,null,null,null,'dzyh')", "ZDesk");
		// Waits up to 20 s until both processes have printed their start-up line, so no test calls
		// a port that is not yet listening.
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() throws Exception {
				return qqLog().contains("stand-in on") && ATServer.seen(weiboOut, "stand-in on");
			}
		}, 20000);
	}

	@AfterClass
	public static void down() throws Exception {
		DAOTools.execUpdateS("delete from Z_TX_ACCOUNT where txNo in " + ROWS, "ZDesk");
		mail.stop();
		qq.destroy();
		weibo.destroy();
	}

	/**
	 * Joins everything the QQ process has printed, one line per entry, into one string that can be
	 * searched with contains. The copy is made while holding the list's lock.
	 */
	static String qqLog() {
		synchronized (qqOut) {
			StringBuilder sb = new StringBuilder();
			for (String l : qqOut) {
				sb.append(l).append('\n');
			}
			return sb.toString();
		}
	}

	/**
	 * Passes once the joined QQ log contains the given text anywhere, as a plain substring match.
	 */
	static ATServer.Check qqSaw(final String line) {
		return new ATServer.Check() {
			public boolean ok() throws Exception {
				return qqLog().contains(line);
			}
		};
	}

	/** Logs QQ account no in through the actions; true when the service asked for a check code. */
	static boolean qqLogin(final String no) throws Exception {
		// A reply of "NEED_CHECK:<type>" means the service wants a check code. A reply of
		// "LOGIN_OK:..." means the account logged in directly.
		String r = ATServer.call("zimTXLogin", "txNo", no);
		boolean check = r.startsWith("NEED_CHECK:");
		if (check) {
			// substring(11) drops the 11-character "NEED_CHECK:" prefix, and the rest is passed
			// back as the image type. The returned path must name a non-empty file, which the test
			// then deletes.
			File img = new File(ATServer.call("zimReqLoginImg", "txNo", no, "type", r.substring(11)));
			assertTrue(img.length() > 0 && img.delete());
			String log = qqLog();
			// Uses the last "check code for <no>: " line the QQ process logged, so a code from an
			// earlier login is skipped. For 71003 the prefix is 22 characters long, and the code
			// is the 4 characters that follow it.
			int at = log.lastIndexOf("check code for " + no + ": ") + ("check code for " + no + ": ").length();
			ATServer.call("zimTXCheck", "txNo", no, "check", log.substring(at, at + 4));
			// After the check code is sent, the account appears in allTXMap only once its login
			// completes. Only then does the second zimTXLogin answer LOGIN_OK.
			ATServer.waitFor(new ATServer.Check() {
				public boolean ok() {
					return TXTask.allTXMap.containsKey(no);
				}
			}, 10000);
			r = ATServer.call("zimTXLogin", "txNo", no);
		}
		assertTrue(r, r.startsWith("LOGIN_OK:"));
		// Returns whether the check-code path was taken. The QQ round trip asserts this for 71003.
		return check;
	}

	/**
	 * Makes the QQ process deliver text from QQ number "from" to account "to", as if a customer
	 * had typed it. Only the text is URL-encoded.
	 */
	static void qqSays(String from, String to, String text) throws Exception {
		HttpUtil.httpConReq("http://127.0.0.1:8301/inject?to=" + to + "&from=" + from + "&text=" + URLEncoder.encode(text, "UTF-8"),
				"GET", null, "UTF-8", 5000, 5000, null, true, null);
	}

	/**
	 * Publishes a push frame with nf, nt and msg to channel chl. msg is put into the JSON
	 * unescaped, so it must not contain a double quote.
	 */
	static void publish(String from, String chl, String msg) {
		HttpUtil.sendPubMsg("{\"nf\":\"" + from + "\",\"nt\":\"" + chl + "\", \"msg\":\"" + msg + "\"}", chl, null);
	}

	/**
	 * Passes once any frame received on the subscribed channel has a msg field equal to text. The
	 * frames are scanned under the list's lock.
	 */
	static ATServer.Check got(final List<String> frames, final String text) {
		return new ATServer.Check() {
			public boolean ok() throws Exception {
				synchronized (frames) {
					for (String f : frames) {
						if (JSONU.parsePushJson(f).getString("msg").equals(text)) {
							return true;
						}
					}
				}
				return false;
			}
		};
	}

	static ATServer.Check sscSaw(final String record) {
		return new ATServer.Check() {
			public boolean ok() {
				return ATServer.sscSeen(record);
			}
		};
	}

	/**
	 * Each evaluation reads one line from the socket and compares it, so lines before the expected
	 * one are consumed and lost. readLine blocks for at most the socket's read timeout.
	 */
	static ATServer.Check lineSaid(final BufferedReader in, final String line) {
		return new ATServer.Check() {
			public boolean ok() throws Exception {
				return in.readLine().equals(line);
			}
		};
	}

	/**
	 * The customer's first message opens session key and queues it at the SSC; an agent answers and
	 * gets it, then the customer's next message; the agent's reply comes out (replied); the agent's
	 * hang-up cancels at the SSC and ends the session.
	 */
	static void roundTrip(final String key, int type, Customer customer, String reply, ATServer.Check replied) throws Exception {
		// The session key has the form "<account>#<customer>", e.g. "71003#30001" for QQ.
		customer.send("first " + type);
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return TXTask.sessionMap.containsKey(key);
			}
		}, 20000);
		TXInfo s = TXTask.sessionMap.get(key);
		String rec = type + "," + s.sscNum + ",0,";
		ATServer.waitFor(sscSaw(rec + "2,dzyh,127.0.0.1"), 10000);
		// The agent subscribes before answering, so its channel catches the forwarded first
		// message. The answer names agent number 600 followed by the type, e.g. 6004 for QQ.
		List<String> agent = ATServer.subscribe("agent" + type);
		publish("agent" + type, s.selfJid, "ZING_MSG_ANSWER:1:2:3:600" + type + ":Tom");
		ATServer.waitFor(got(agent, "first " + type), 10000);
		customer.send("next " + type);
		ATServer.waitFor(got(agent, "next " + type), 20000);
		publish("agent" + type, s.selfJid, reply);
		ATServer.waitFor(replied, 20000);
		// The hang-up must both log the cancel record and remove the session key.
		publish("agent" + type, s.selfJid, "ZING_MSG_INBOUND_CLOSE_AGENT");
		ATServer.waitFor(sscSaw(rec + "15,,"), 10000);
		assertFalse(TXTask.sessionMap.containsKey(key));
	}

	@Test
	public void qqCustomerReachesAnAgentAndTheReplyComesOut() throws Exception {
		// 71003 logs in only here, and the assertion requires that its login went through the
		// check-code step.
		assertTrue(qqLogin("71003"));
		roundTrip("71003#30001", 4, new Customer() {
			public void send(String text) throws Exception {
				qqSays("30001", "71003", text);
			}
		}, "您好，请讲", qqSaw("QQ 71003 -> 30001: 您好，请讲"));
	}

	@Test
	public void mailCustomerReachesAnAgentAndTheReplyComesOut() throws Exception {
		// "true" is passed as zimEmailLogin's type parameter. The answer carries the nick 'Mail
		// bank' from the seeded row.
		assertEquals("LOGIN_OK:Mail bank", ATServer.call("zimEmailLogin", "txNo", "svc@bank.local", "type", "true"));
		roundTrip("svc@bank.local#cust@home.local", 7, new Customer() {
			public void send(String text) {
				GreenMailUtil.sendTextEmail("svc@bank.local", "cust@home.local", "问题", text, mail.getSmtp().getServerSetup());
			}
		}, "mail reply", new ATServer.Check() {
			public boolean ok() throws Exception {
				// The reply counts as sent once a message to the home.local domain has the fixed
				// reply subject and the agent's text in its body.
				for (MimeMessage m : mail.getReceivedMessagesForDomain("home.local")) {
					if (m.getSubject().equals("回复您的邮件") && GreenMailUtil.getBody(m).contains("mail reply")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void smsCustomerReachesAnAgentAndTheReplyComesOut() throws Exception {
		// The SMS port comes from the AT's configuration. The 20 s read timeout bounds lineSaid's
		// readLine.
		Socket sms = new Socket("127.0.0.1", Integer.parseInt(ConfInfo.confMapDBConf.get("smsPort")));
		sms.setSoTimeout(20000);
		final PrintWriter out = new PrintWriter(sms.getOutputStream(), true);
		roundTrip("1000000001#13800009999", 6, new Customer() {
			public void send(String text) {
				// Lines typed into the SMS socket take the form "<customer number> <text>".
				out.println("13800009999 " + text);
			}
		}, "sms reply", lineSaid(new BufferedReader(new InputStreamReader(sms.getInputStream())), "SMS to 13800009999: sms reply"));
		sms.close();
	}

	@Test
	public void anSmsWithQuotesOpensItsSessionAsTyped() throws Exception {
		Socket sms = new Socket("127.0.0.1", Integer.parseInt(ConfInfo.confMapDBConf.get("smsPort")));
		// The quotes inside the text must reach the session's firstContent unchanged.
		new PrintWriter(sms.getOutputStream(), true).println("13800009998 卡号\"6222\"挂失");
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return TXTask.sessionMap.containsKey("1000000001#13800009998");
			}
		}, 20000);
		TXInfo s = TXTask.sessionMap.get("1000000001#13800009998");
		assertEquals("卡号\"6222\"挂失", s.firstContent);
		// Hanging up and waiting for the cancel record ends this session, so it does not stay in
		// sessionMap.
		publish("agent6", s.selfJid, "ZING_MSG_INBOUND_CLOSE_AGENT");
		ATServer.waitFor(sscSaw("6," + s.sscNum + ",0,15,,"), 10000);
		sms.close();
	}

	@Test
	public void fetionCustomerReachesAnAgentAndTheReplyComesOut() throws Exception {
		assertEquals("LOGIN_OK:Fetion bank", ATServer.call("zimFetionLogin", "txNo", "13900001111"));
		Socket fetion = new Socket("127.0.0.1", 8304);
		fetion.setSoTimeout(20000);
		final PrintWriter out = new PrintWriter(fetion.getOutputStream(), true);
		roundTrip("13900001111#5551234", 5, new Customer() {
			public void send(String text) {
				// Lines typed into the Fetion socket take the form "<account> <customer> <text>".
				out.println("13900001111 5551234 " + text);
			}
		}, "fetion reply", lineSaid(new BufferedReader(new InputStreamReader(fetion.getInputStream())),
				"Fetion 13900001111 -> 5551234: fetion reply"));
		fetion.close();
	}

	@Test
	public void weiboAccountLogsIn() throws Exception {
		assertEquals("LOGIN_OK:weibo_bankweibo", ATServer.call("zimWeiBoLogin", "txNo", "bankweibo"));
		assertEquals(8, TXTask.allTXMap.get("bankweibo").type);
		// An account number with no Z_TX_ACCOUNT row gets the answer NO_ACCOUNT.
		assertEquals("NO_ACCOUNT", ATServer.call("zimWeiBoLogin", "txNo", "nobody"));
	}

	@Test
	public void initQQChatConnectsAJidWithAQQNumber() throws Exception {
		qqLogin("71001");
		List<String> agent = ATServer.subscribe("agentQ");
		// The answer has the form "<jid>RET#<account>". ret[0] is the channel the agent publishes
		// replies to, and ret[1] is the QQ account the customer writes to.
		String[] ret = ATServer.call("initQQChat", "selfJid", "agentQ", "peerTxNo", "30003").split("RET#");
		qqSays("30003", ret[1], "hi agentQ");
		ATServer.waitFor(got(agent, "hi agentQ"), 10000);
		publish("agentQ", ret[0], "hi 30003");
		ATServer.waitFor(qqSaw("QQ " + ret[1] + " -> 30003: hi 30003"), 10000);
	}

	@Test
	public void sendQQMsgsAndZimTXSendSendThroughALoggedInAccount() throws Exception {
		qqLogin("71001");
		// For two comma-separated numbers the answer is "2/2", and both sends appear in the QQ
		// log.
		assertEquals("2/2", ATServer.call("sendQQMsgs", "qqNOs", "30004,30005", "qqMsg", "bulk news"));
		ATServer.waitFor(qqSaw(" -> 30005: bulk news"), 5000);
		assertTrue(qqLog().contains(" -> 30004: bulk news"));
		assertEquals("send sucess", ATServer.call("zimTXSend", "selfQQNo", "71001", "toQQNo", "30006", "content", "direct"));
		assertTrue(qqLog().contains("QQ 71001 -> 30006: direct"));
		// 79999 is not logged in, so the send fails.
		assertEquals("send failed", ATServer.call("zimTXSend", "selfQQNo", "79999", "toQQNo", "30006", "content", "direct"));
	}

	@Test
	public void getAvailableQQAndCheckAndAssignQQNameALoggedInAccount() throws Exception {
		qqLogin("71001");
		String no = ATServer.call("getAvailableQQ");
		assertEquals(4, TXTask.allTXMap.get(no).type);
		// A numeric userqq such as 30007 is assigned the same account that getAvailableQQ named,
		// while "abc" gets INVALID.
		assertEquals(no, ATServer.call("checkAndAssignQQ", "userqq", "30007"));
		assertEquals("INVALID", ATServer.call("checkAndAssignQQ", "userqq", "abc"));
	}

	@Test
	public void zimTXLogoutEndsTheLogin() throws Exception {
		qqLogin("71002");
		// After logout the account leaves allTXMap, a second logout answers NOT_LOGIN, and sends
		// through the account fail. 71002 is used only here, so the other tests keep their logins.
		assertEquals("LOGOUT_OK", ATServer.call("zimTXLogout", "txNo", "71002"));
		assertFalse(TXTask.allTXMap.containsKey("71002"));
		assertEquals("NOT_LOGIN", ATServer.call("zimTXLogout", "txNo", "71002"));
		assertEquals("send failed", ATServer.call("zimTXSend", "selfQQNo", "71002", "toQQNo", "30006", "content", "x"));
	}
}
