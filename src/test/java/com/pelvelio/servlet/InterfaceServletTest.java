/*
 * Exercises the WeChat-facing servlet through ATServer. The bot answers from ZBotQAndAQ rows
 * seeded with Alias1 'IFTest'. A user queued with WX_Q reaches an agent, and agent messages posted
 * as ZIM_DIRECT_S_MSG come back out to the gateway, whose output ATServer keeps in wxOut. Session
 * state is read back from MemTools keys built from the openId and from Z_TX_CO rows. SSC lines
 * "10,<coline>,0,2,..." and "10,<coline>,0,15,," mark the queueing and the end. Each test uses its
 * own openId, so the sessions do not collide.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qp.tools.ATU;
import com.qp.tools.JSONU;
import com.qp.tools.MemTools;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class InterfaceServletTest {

	@BeforeClass
	public static void up() throws Exception {
		ATServer.start();
		// Deletes first so a failed earlier run cannot leave duplicates. The three rows share
		// words, so one question matches several entries and the bot offers a menu.
		DAOTools.execUpdateS("delete from ZBotQAndAQ where Alias1='IFTest'", "ZDesk");
		String[][] qa = { { "理财 赎回 手续费", "赎回", "理财赎回手续费", "按年化收益计算。" },
				{ "理财 赎回", "赎回", "理财如何赎回", "到期自动赎回。" }, { "汇款 手续费", "手续费", "汇款手续费", "免费。" } };
		for (String[] r : qa) {
			DAOTools.execUpdateS("insert into ZBotQAndAQ (type,quesQ,key2,`desc`,ans,ansId,Alias1) values('Q','" + r[0] + "','"
					+ r[1] + "','" + r[2] + "','" + r[3] + "',1,'IFTest')", "ZDesk");
		}
	}

	@AfterClass
	public static void clean() {
		DAOTools.execUpdateS("delete from ZBotQAndAQ where Alias1='IFTest'", "ZDesk");
	}

	/**
	 * functionId "00" carries content for the bot or the agent, and "01" asks for a link. With
	 * isReturn the answer comes back in the response; the tests that omit it watch the gateway
	 * output instead.
	 */
	static String json(String functionId, String openId, String content, boolean isReturn) throws Exception {
		String v = "{\"method\":\"transferInformationByService\",\"params\":{\"functionId\":\"" + functionId
				+ "\",\"channel\":\"01\",\"pubId\":\"gh_demo\",\"openId\":\"" + openId + "\",\"time\":\"1\",\"type\":\"01\","
				+ "\"content\":\"" + content + "\",\"msgId\":\"1\"}}";
		HttpCall c = new HttpCall().param("name", "json").param("value", v);
		if (isReturn) {
			c.param("isReturn", "true");
		}
		return ATServer.callWX(c);
	}

	/**
	 * kv holds names and values in turn, so it must have even length. The call is returned so
	 * callers can read its redirect or its written output.
	 */
	static HttpCall wx(String method, String... kv) throws Exception {
		HttpCall c = new HttpCall().param("method", method);
		for (int i = 0; i < kv.length; i += 2) {
			c.param(kv[i], kv[i + 1]);
		}
		ATServer.callWX(c);
		return c;
	}

	static void gatewayGets(final String text) throws Exception {
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return ATServer.seen(ATServer.wxOut, text);
			}
		}, 10000);
	}

	static void sscGets(final String text) throws Exception {
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return ATServer.sscSeen(text);
			}
		}, 10000);
	}

	/**
	 * Posts the agent's push frame through the direct-message action. The answer "rev ok" confirms
	 * it was taken.
	 */
	static void agentSays(String agent, String coline, String msg) throws Exception {
		String json = "{\"nf\":\"" + agent + "\",\"nt\":\"" + coline + "\",\"msg\":\"" + msg + "\"}";
		assertEquals("rev ok", ATServer.call(new HttpCall().param("action", "ZIM_DIRECT_S_MSG").param("msg", ATU.encodeUTF2(json))));
	}

	/**
	 * Queues openId for the dzyh skill group, and the redirect carries the queue code. The SSC
	 * line number is read from the session JSON stored under openId + "_ZSP_ID".
	 */
	static String queue(String openId) throws Exception {
		String qc = wx("WX_Q", "openId", openId, "wid", "gh_demo", "skName", "dzyh").redirect;
		assertTrue(qc, qc.startsWith("/wxs/queue.htm?qc="));
		return JSONU.Json2Map(MemTools.get(openId + "_ZSP_ID")).get("sscNum");
	}

	@Test
	public void theBotAnswersWithAMenuAndCountsTheTalk() throws Exception {
		// Clears any earlier session and the talk counter, so the count below starts from zero.
		MemTools.cleanCoAll("ifu1", null, true);
		MemTools.del("ifu1BOT_TALK_COUNT");
		String ans = json("00", "ifu1", "理财赎回手续费", true);
		assertTrue(ans, ans.startsWith("智能客服:") && ans.contains("请回复如下数字"));
		// each answer once: the main one is not listed again as an entry
		for (String desc : new String[] { "理财赎回手续费", "理财如何赎回", "汇款手续费" }) {
			// indexOf equals lastIndexOf only when a description occurs at most once.
			assertEquals(ans, ans.indexOf(desc), ans.lastIndexOf(desc));
		}
		// replying a menu number gives that entry's answer
		Matcher m = Pattern.compile("\\n(\\d+)\\. (\\S+)").matcher(ans);
		assertTrue(ans, m.find());
		Object[] row = (Object[]) DAOTools.execSelectS("select ans from ZBotQAndAQ where `desc`='" + m.group(2) + "'", "ZDesk").get(0);
		assertTrue(json("00", "ifu1", m.group(1), true).contains(String.valueOf(row[0])));
		// Two bot answers so far: the menu and the chosen entry.
		assertEquals("2", MemTools.get("ifu1BOT_TALK_COUNT"));
		// Text that matches nothing sends the gateway a link to the human-service page for this
		// openId and account.
		json("00", "ifu1", "今天天气", false);
		gatewayGets("imr.htm?param=ifu1_ZSP_gh_demo_ZSP_");
	}

	@Test
	public void functionId01SendsTheSignedLink() throws Exception {
		json("01", "ifu2", "x", false);
		gatewayGets("/wxs/imr.htm?openId=ifu2%26weixinId=gh_demo%26s=");
		// a link request carries no content, and may be the first request, before the charset is known
		String was = InterfaceServlet.encode;
		// encode is a static field of the servlet, and it is restored in finally so other tests
		// see its earlier value.
		InterfaceServlet.encode = null;
		try {
			ATServer.callWX(new HttpCall().param("name", "json").param("value", "{\"method\":\"transferInformationByService\",\"params\":"
					+ "{\"functionId\":\"01\",\"channel\":\"01\",\"pubId\":\"gh_demo\",\"openId\":\"ifu8\",\"time\":\"1\",\"type\":\"01\",\"msgId\":\"1\"}}"));
		} finally {
			InterfaceServlet.encode = was;
		}
		gatewayGets("/wxs/imr.htm?openId=ifu8%26weixinId=gh_demo%26s=");
	}

	@Test
	public void aJsonpCallGetsTheBotsAnswerAsOneScriptString() throws Exception {
		MemTools.cleanCoAll("ifu10", null, true);
		// The callback parameter makes the answer come back wrapped as cb('...').
		String ans = ATServer.callWX(new HttpCall().param("name", "json").param("isReturn", "true").param("callback", "cb").param("value",
				"{\"method\":\"transferInformationByService\",\"params\":{\"functionId\":\"00\",\"pubId\":\"gh_demo\","
						+ "\"openId\":\"ifu10\",\"content\":\"理财赎回手续费\"}}"));
		// the menu's line breaks are escaped inside the script string
		assertTrue(ans, ans.startsWith("cb('智能客服:") && ans.endsWith("')") && ans.contains("请回复如下数字:\\n") && !ans.contains("\n"));
	}

	@Test
	public void aQueuedUserTalksWithTheAgentUntilTheEnd() throws Exception {
		String coline = queue("ifu3");
		sscGets("10," + coline + ",0,2,dzyh,127.0.0.1");
		// Before an agent answers, the status is inbound and the Z_TX_CO row has an empty
		// agentNum. The answer fills agentNum with 8101.
		assertEquals("CO_STATUS_INBOUND", MemTools.get("ifu3_ZSP_STATUS"));
		assertEquals(1, DAOTools.execSelectS("select 1 from Z_TX_CO where openId='ifu3' and agentNum=''", "ZDesk").size());
		agentSays("8101", coline, "ZING_MSG_ANSWER:a:b:c:8101:agent");
		gatewayGets("座席:8101 为您服务");
		assertEquals(1, DAOTools.execSelectS("select 1 from Z_TX_CO where openId='ifu3' and agentNum='8101'", "ZDesk").size());
		// A subscription to the agent's number receives what the user sends while connected.
		final List<String> toAgent = ATServer.subscribe("8101");
		json("00", "ifu3", "我要挂失", false);
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() throws Exception {
				return toAgent.size() > 0 && JSONU.parsePushJson(toAgent.get(toAgent.size() - 1)).getString("msg").equals("我要挂失");
			}
		}, 10000);
		agentSays("8101", coline, "请带身份证办理");
		gatewayGets("\"content\":\"请带身份证办理\"");
		// WX_END logs the SSC cancel record, removes the status key and deletes the Z_TX_CO row.
		assertEquals("END_OK", wx("WX_END", "openId", "ifu3", "wid", "gh_demo").out.toString());
		sscGets("10," + coline + ",0,15,,");
		assertNull(MemTools.get("ifu3_ZSP_STATUS"));
		assertEquals(0, DAOTools.execSelectS("select 1 from Z_TX_CO where openId='ifu3'", "ZDesk").size());
	}

	@Test
	public void theUsersAndTheAgentsTextArriveAsTyped() throws Exception {
		// The vcard text reaches the agent first, with " skName=dzyh" appended. The user's
		// JSON-escaped quotes arrive as plain quotes.
		String qc = wx("WX_Q", "openId", "ifu9", "wid", "gh_demo", "skName", "dzyh", "vcardDisMsg", "卡\"被锁\"了").redirect;
		assertTrue(qc, qc.startsWith("/wxs/queue.htm?qc="));
		String coline = JSONU.Json2Map(MemTools.get("ifu9_ZSP_ID")).get("sscNum");
		final List<String> toAgent = ATServer.subscribe("8102");
		agentSays("8102", coline, "ZING_MSG_ANSWER:a:b:c:8102:agent");
		json("00", "ifu9", "他说\\\"好\\\"", false);
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() throws Exception {
				return toAgent.size() > 1 && JSONU.parsePushJson(toAgent.get(0)).getString("msg").equals("卡\"被锁\"了 skName=dzyh")
						&& JSONU.parsePushJson(toAgent.get(1)).getString("msg").equals("他说\"好\"");
			}
		}, 10000);
		// the gateways take the agent's reply as a form field
		agentSays("8102", coline, "手续费=0&利率+1%");
		// In the JSON content, &, + and % are URL-encoded as %26, %2B and %25, while = stays as
		// is.
		gatewayGets("\"content\":\"手续费=0%26利率%2B1%25\"");
		String was = ConfInfo.confMapDBConf.get("ProjectType");
		// With ProjectType set to DMZ, the reply goes to the gateway as a form body with openId,
		// wid and the whole content URL-encoded. The old value is restored in finally.
		ConfInfo.confMapDBConf.put("ProjectType", "DMZ");
		try {
			agentSays("8102", coline, "手续费=0&利率+1%");
		} finally {
			ConfInfo.confMapDBConf.put("ProjectType", was);
		}
		gatewayGets("openId=ifu9&wid=gh_demo&content=" + URLEncoder.encode("手续费=0&利率+1%", "UTF-8"));
		assertEquals("END_OK", wx("WX_END", "openId", "ifu9", "wid", "gh_demo").out.toString());
	}

	@Test
	public void theEndLinkAndTheDeskHangUpCancelTheQueue() throws Exception {
		String coline = queue("ifu4");
		// The method name itself carries the openId and the account, separated by _ZSP_. The call
		// redirects to the end page and cancels the queue at the SSC.
		assertEquals("https://127.0.0.1:8111/wxs/end.htm", wx("WX_END_R_ZSP_ifu4_ZSP_gh_demo_ZSP_1").redirect);
		sscGets("10," + coline + ",0,15,,");
		coline = queue("ifu5");
		// The desk hang-up action for a queued openId answers HANG_UP_OK and logs the same cancel
		// record.
		assertEquals("HANG_UP_OK", ATServer.call(new HttpCall().param("action", "CMD_CQ_ONLY").param("openId", "ifu5")));
		sscGets("10," + coline + ",0,15,,");
	}

	@Test
	public void signaturesAreCheckedAndSkillGroupsListed() throws Exception {
		String[] p = { "YOUR_WX_TOKEN", "1700000000", "42" };
		// The expected signature is the lowercase hex SHA-1 of the token, timestamp and nonce,
		// sorted as strings and joined. The sort order is "1700000000", "42", then the token.
		Arrays.sort(p);
		byte[] d = MessageDigest.getInstance("SHA-1").digest((p[0] + p[1] + p[2]).getBytes("UTF-8"));
		StringBuilder sig = new StringBuilder();
		for (byte b : d) {
			sig.append(String.format("%02x", b));
		}
		String[] kv = { "timestamp", "1700000000", "nonce", "42", "signature", sig.toString() };
		assertTrue(wx("checkSignature", kv).out.toString().contains("\"verification\":\"1\""));
		// kv[5] is the signature value. One extra character must make the verification fail.
		kv[5] = sig + "0";
		assertTrue(wx("checkSignature", kv).out.toString().contains("\"verification\":\"0\""));
		// LOAD_WX_SK lists the skill groups as JSON objects with group_name and gName.
		assertTrue(wx("LOAD_WX_SK").out.toString().contains("{\"group_name\":\"dzyh\",\"gName\":\"电子银行\"}"));
	}

	@Test
	public void anIdleSessionIsWarnedThenClosed() throws Exception {
		final String coline = queue("ifu6");
		// Backdating the last-activity time by 6 minutes makes the session idle long enough to be
		// closed.
		MemTools.set("ifu6_ZSP_TIMESTAMP", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
		// the task looks every minute
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return ATServer.sscSeen("10," + coline + ",0,15,,");
			}
		}, 90000);
		// The gateway receives a message for ifu6 that carries the disconnect notice, and the
		// Z_TX_CO row is gone.
		gatewayGets("\"openId\":\"ifu6\", \"time\"");
		assertTrue(ATServer.seen(ATServer.wxOut, "【连接已断开】"));
		assertEquals(0, DAOTools.execSelectS("select 1 from Z_TX_CO where openId='ifu6'", "ZDesk").size());
	}
}
