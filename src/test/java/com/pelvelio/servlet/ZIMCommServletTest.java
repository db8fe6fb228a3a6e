/*
 * These tests drive the servlet's actions through ATServer, which is started once for the whole
 * class, and check the replies, database rows and static maps. Each call names an action and
 * passes parameter name/value pairs, and the reply comes back as text. Tests that seed tables
 * through DAOTools delete their rows again afterwards. The tests share one server and its static
 * state, such as ConfInfo.confMapDBConf, SubChlObj.pubsubObjMap and the push processes
 * ATServer.push1 and push2. aDeadPushServerIsRecordedAndTheOtherTakesOver restarts both push
 * processes before it returns.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qp.tools.ATU;
import com.qp.tools.JSONU;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.SubChlObj;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ZIMCommServletTest {

	/**
	 * Runs once before any test, so every test after it talks to the same running server.
	 */
	@BeforeClass
	public static void up() throws Exception {
		ATServer.start();
	}

	@Test
	public void keepAliveAnswersAlive() throws Exception {
		assertEquals("alive", ATServer.call("ATKeepAlive"));
	}

	@Test
	public void loginHandsOutAServiceChannelAndLogoutDropsTheUser() throws Exception {
		// The reply joins the number, a host, a numeric field and a channel name with "RET#", and
		// the channel is either gqc0 or gqc1.
		String ret = ATServer.call("zimLogin", "phoneNum", "13800001111");
		assertTrue(ret, ret.matches("13800001111RET#127\\.0\\.0\\.1RET#\\d+RET#gqc[01]"));
		// zimisIdLogout answers "true" between login and logout and "false" once zimLogout has
		// run.
		assertEquals("true", ATServer.call("zimisIdLogout", "phoneNumId", "13800001111"));
		assertEquals("true", ATServer.call("zimLogout", "phoneNum", "13800001111", "rchl", "r", "peerNick", "1", "peerNickMsg", "2"));
		assertEquals("false", ATServer.call("zimisIdLogout", "phoneNumId", "13800001111"));
		// A login with pubConType=1 and no phoneNum still gets four fields, with an all-digit
		// first field. That first field then has to be a key of pubsubObjMap.
		String[] anon = ATServer.call("zimLogin", "pubConType", "1").split("RET#");
		assertTrue(anon[0].matches("\\d+") && anon[3].startsWith("gqc"));
		assertTrue(SubChlObj.pubsubObjMap.containsKey(anon[0]));
	}

	@Test
	public void sscRecordsTravelBothWays() throws Exception {
		// Uses the push host that the configuration currently names, because the channel is
		// subscribed on that host.
		sscBothWays(ConfInfo.confMapDBConf.get("nowOpenfireIp"), "13800002222", "76839060");
	}

	/** An SSC_AT_MSG reaches the switch, and a record typed on the switch reaches phoneNum's channel at host. */
	static void sscBothWays(String host, String phoneNum, final String serial) throws Exception {
		// The message is encoded with ATU.encodeUTF2 before sending, and sscSeen later has to find
		// the decoded text on the switch side.
		assertEquals("rev ok", ATServer.call("SSC_AT_MSG", "msg", ATU.encodeUTF2("2,6001,1,12,ready," + serial)));
		ATServer.call("zimLogin", "phoneNum", phoneNum);
		// The returned list fills as pushes arrive on phoneNum's channel at host, so the Check
		// below can poll its size.
		final List<String> got = ATServer.subscribe(host, phoneNum);
		// For example, phoneNum 13800002222 and serial 76839060 give
		// "2,13800002222,1,3,,76839060".
		final String record = "2," + phoneNum + ",1,3,," + serial;
		ATServer.sscIn.println(record);
		// waitFor polls ok() until it returns true or 10000 ms pass, and both directions must have
		// arrived before that.
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() throws Exception {
				return ATServer.sscSeen("2,6001,1,12,ready," + serial) && got.size() > 0
						&& JSONU.parsePushJson(got.get(0)).getString("msg").equals(record);
			}
		}, 10000);
	}

	@Test
	public void menusConfigsAndQueriesComeBackAsXml() throws Exception {
		// Deleting first keeps a row left by an earlier run from being counted twice.
		DAOTools.execUpdateS("delete from SA_IVR_TREE where flow_name='imtest'", "z3000");
		DAOTools.execUpdateS("insert into SA_IVR_TREE (flow_name,node_name) values('imtest','开户')", "z3000");
		assertTrue(ATServer.call("zimGetAllIMR", "imName", "imtest").contains("开户"));
		assertTrue(ATServer.call("loadZIMConfigs").contains("<table name=\"Z_ClientWinCfg\">"));
		// The SQL is sent encoded, and the reply is decoded with ATU.decodeStr before the
		// attribute is looked for.
		String xml = ATU.decodeStr(ATServer.call("speLoad", "dId", "ZDesk", "tn", "T",
				"speCode", ATU.encodeUTF2("select peizhiItem from DataItemAllocation where peizhiItem='SSCPort'")));
		assertTrue(xml, xml.contains("<rows peizhiItem=\"SSCPort\""));
	}

	@Test
	public void theBotLearnsAndAnswers() throws Exception {
		DAOTools.execUpdateS("delete from ZBotQAndAQ where `desc` in ('定期存款利率','外汇买卖时间','信用卡挂失')", "ZDesk");
		HttpCall c = new HttpCall().param("action", "updateRobot");
		// the agent desk posts this form with charset=UTF-8, so it arrives decoded
		c.params.put("desc", "定期存款利率");
		c.params.put("ans", "请查询官网利率表。");
		ATServer.call(c);
		// Two more entries give the lookup other questions to compete with the first.
		for (String[] qa : new String[][] { { "外汇买卖时间", "工作日。" }, { "信用卡挂失", "拨打客服电话。" } }) {
			c = new HttpCall().param("action", "updateRobot");
			c.params.put("desc", qa[0]);
			c.params.put("ans", qa[1]);
			ATServer.call(c);
		}
		String xml = ATServer.call("talkToRobot", "content", "定期存款利率是多少");
		assertTrue(xml, xml.contains("ans=\"请查询官网利率表。\"") && xml.contains("type=\"MAIN\""));
		// The first and last positions are equal, so the answer appears only once in the reply.
		assertEquals(xml, xml.indexOf("请查询官网利率表。"), xml.lastIndexOf("请查询官网利率表。"));
		DAOTools.execUpdateS("insert into VT_BotProcess (cusAsk,speAns) values('直接问题','直接答案')", "ZDesk");
		assertTrue(ATServer.call("loadDirectAns", "content", "直接问题").contains("speAns=\"直接答案\""));
		// After RefreshAnsConf, TTQueue.ansConfMap must hold the row inserted just above.
		ATServer.call("RefreshAnsConf");
		assertEquals("直接答案", com.pelvelio.db.TTQueue.ansConfMap.get("直接问题"));
		DAOTools.execUpdateS("delete from ZBotQAndAQ where `desc` in ('定期存款利率','外汇买卖时间','信用卡挂失')", "ZDesk");
		DAOTools.execUpdateS("delete from ZBotQAndAP where `desc` in ('定期存款利率','外汇买卖时间','信用卡挂失')", "ZDesk");
		DAOTools.execUpdateS("delete from VT_BotProcess where cusAsk='直接问题'", "ZDesk");
	}

	@Test
	public void aDeadPushServerIsRecordedAndTheOtherTakesOver() throws Exception {
		// The time is taken before the stop, so the 40 s below counts from the moment the first
		// server went down.
		long down = System.currentTimeMillis();
		stopPushAndWaitForTheOther(ATServer.push1, "127.0.0.2", "openfire1Down");
		// down for longer than SubDogTask's 30 s, so that it tries to reopen the channels in vain first
		Thread.sleep(Math.max(0, down + 40000 - System.currentTimeMillis()));
		// The new process is stored back in push1, so a later stop acts on the running process.
		ATServer.push1 = ATServer.stub("stubs.PushServer", "127.0.0.1", "80", "127.0.0.2:80");
		// Waits up to 90 s for channels gqc0 and sscSubChl0 to reopen and for the openfire1Down
		// row to be removed.
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				SubChlObj o = (SubChlObj) SubChlObj.pubsubObjMap.get("gqc0"), ssc = (SubChlObj) SubChlObj.pubsubObjMap.get("sscSubChl0");
				return o.isOpen() && ssc.isOpen() && DAOTools.execSelectS("select 1 from DataItemAllocation where peizhiItem='openfire1Down'",
						"ZDesk").size() == 0;
			}
		}, 90000);
		// the AT works again, though it publishes through the second server: both ways to the switch
		sscBothWays("127.0.0.1", "13800003333", "76839061");
		// and back: with the second server down the first is the one in use again
		stopPushAndWaitForTheOther(ATServer.push2, "127.0.0.1", "openfire2Down");
		ATServer.push2 = ATServer.stub("stubs.PushServer", "127.0.0.2", "80", "127.0.0.1:80");
	}

	/** Stops a push stand-in and waits until the AT uses the other (otherIp) and records downItem. */
	static void stopPushAndWaitForTheOther(Process push, final String otherIp, final String downItem) throws Exception {
		push.destroy();
		// Waiting for the process to exit means the polling starts only once the server is really
		// gone.
		push.waitFor();
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				// Both conditions must hold: the configured host is otherIp and exactly one
				// downItem row exists.
				return otherIp.equals(ConfInfo.confMapDBConf.get("nowOpenfireIp")) && DAOTools.execSelectS(
						"select 1 from DataItemAllocation where peizhiItem='" + downItem + "'", "ZDesk").size() == 1;
			}
		}, 30000);
	}

	@Test
	public void aDirectQuestionEndingInABackslashIsFound() throws Exception {
		// The Java literal puts two backslashes into the SQL text, while the content sent below
		// ends in a single backslash.
		DAOTools.execUpdateS("insert into VT_BotProcess (cusAsk,speAns) values('网银盾\\\\','拔出后重新插入')", "ZDesk");
		assertTrue(ATServer.call("loadDirectAns", "content", "网银盾\\").contains("speAns=\"拔出后重新插入\""));
		DAOTools.execUpdateS("delete from VT_BotProcess where speAns='拔出后重新插入'", "ZDesk");
	}

	@Test
	public void anUpdatedBotEntryKeepsItsQuestionAndItsSpellings() throws Exception {
		// a new entry (no id), then the same entry updated with its id
		String id = "";
		for (String desc : new String[] { "存折挂失", "储蓄卡挂失" }) {
			HttpCall c = new HttpCall().param("action", "updateRobot").param("id", id);
			c.params.put("desc", desc);
			c.params.put("ans", "到网点办理。");
			ATServer.call(c);
			id = String.valueOf(((Object[]) DAOTools.execSelectS("select max(id) from ZBotQAndAQ", "ZDesk").get(0))[0]);
		}
		Object[] q = (Object[]) DAOTools.execSelectS("select quesQ,ansId from ZBotQAndAQ where id=" + id, "ZDesk").get(0);
		// quesQ has to equal the segmentation of the second description, so the update segments
		// the question again.
		assertEquals(org.wltea.analyzer.sample.IKProfess.IKWords("储蓄卡挂失", true), q[0]);
		// The answer id of the updated row must be shared by two ZBotQAndAP rows whose desc is
		// 储蓄卡挂失.
		assertEquals(2, DAOTools.execSelectS("select id from ZBotQAndAP where `desc`='储蓄卡挂失' and ansId=" + q[1], "ZDesk").size());
		DAOTools.execUpdateS("delete from ZBotQAndAQ where id=" + id, "ZDesk");
		DAOTools.execUpdateS("delete from ZBotQAndAP where `desc` in ('存折挂失','储蓄卡挂失')", "ZDesk");
	}

	@Test
	public void videoSettingsComeBackAsWellFormedXml() throws Exception {
		DAOTools.execUpdateS("insert into DataItemAllocation (peizhiItem,peizhiItemValue,sItem) values ('videoTest','a&b \"c\" <d>','视频')", "ZDesk");
		// The finally block deletes the seeded row even when the assertion fails.
		try {
			assertTrue(ATServer.call("zimLoadVideoConf").contains("peizhiItemValue=\"a&amp;b &quot;c&quot; &lt;d&gt;\""));
		} finally {
			DAOTools.execUpdateS("delete from DataItemAllocation where peizhiItem='videoTest'", "ZDesk");
		}
	}

	@Test
	public void aRecordWithQuotesReachesTheSwitch() throws Exception {
		// The record's text carries double quotes, and it must reach the switch exactly as
		// written.
		final String record = "2,6001,1,3,say \"hi\",76839062";
		assertEquals("rev ok", ATServer.call("SSC_AT_MSG", "msg", ATU.encodeUTF2(record)));
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return ATServer.sscSeen(record);
			}
		}, 10000);
	}
}
