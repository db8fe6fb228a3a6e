/*
 * Checks the rows and files the AT writes about chats: a WeChat session queued and answered
 * through InterfaceServletTest's helpers, a group message, the save actions, and FileTask's
 * transcript buffer.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qp.tools.HttpUtil;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.FileInfo;
import com.pelvelio.db.RecordMsg;
import com.pelvelio.task.FileTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionRecordTest {

	@BeforeClass
	public static void up() throws Exception {
		ATServer.start();
	}

	/**
	 * Waits up to 60 s for the query to return a row, then runs the query again and returns the
	 * first row.
	 */
	static Object[] row(final String sql, final String db) throws Exception {
		ATServer.waitFor(new ATServer.Check() {
			public boolean ok() {
				return DAOTools.execSelectS(sql, db).size() > 0;
			}
		}, 60000);
		return (Object[]) DAOTools.execSelectS(sql, db).get(0);
	}

	@Test
	public void aChatLeavesItsTranscriptAndSessionRows() throws Exception {
		// replace keeps the agent row the same across runs. Its login name and display name are
		// what the QC record must carry.
		DAOTools.execUpdateS("replace into Z_AGENT_INFO values('8301','seat-8301','wangwu','王五')", "ZDesk");
		String coline = InterfaceServletTest.queue("ifu7");
		InterfaceServletTest.agentSays("8301", coline, "ZING_MSG_ANSWER:a:b:c:8301:王五");
		InterfaceServletTest.agentSays("8301", coline, "ZING_MSG_ASK_VCARD:8301:王五");
		InterfaceServletTest.json("00", "ifu7", "我想查询余额", false);
		InterfaceServletTest.agentSays("8301", coline, "请稍等，正在查询");
		Thread.sleep(1000);
		InterfaceServletTest.agentSays("8301", coline, "ZING_MSG_INBOUND_CLOSE_AGENT");
		// FileTask drains its channel's queue every 40 s
		Object[] s = row("select agentId,agentName,sgName,cusType,fileName from VT_ChatSession where colineNo='" + coline + "'",
				"z3000_ext");
		// The session row names the agent, the dzyh group, and 微信客户 as the customer type.
		assertEquals("8301", s[0]);
		assertEquals("王五", s[1]);
		assertEquals("dzyh", s[2]);
		assertEquals("微信客户", s[3]);
		// The QC record, keyed by caller_number = coline, names the transcript file. That file
		// lies in a directory named for today's date and is read as GBK.
		Object[] q = row("select alias1,alias6,file_name from SU_QC_SOURCE_RECORD_DATA where caller_number='" + coline + "'", "ZQC");
		assertEquals("wangwu", q[0]);
		assertEquals("王五", q[1]);
		File dir = new File("/usr/local/nginx/html/ZIM/record_data/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		File transcript = new File(dir, String.valueOf(q[2]));
		String text = FileUtils.readFileToString(transcript, "GBK");
		assertTrue(text, text.contains("我想查询余额") && text.contains("请稍等，正在查询"));
	}

	@Test
	public void aGroupMessageLeavesItsRows() throws Exception {
		// Seeds group g77 with member u77, then publishes on channel grechl010. The message row,
		// the group's lastChatTime and the member's lastReadTime must all appear.
		DAOTools.execUpdateS("replace into GroupInfo values('g77', null)", "ZDesk");
		DAOTools.execUpdateS("replace into GroupUserList values('g77', 'u77', null)", "ZDesk");
		HttpUtil.sendPubMsg("{\"nf\":\"u77\",\"nt\":\"g77\", \"msg\":\"大家好\"}", "grechl010", null);
		assertEquals("u77", row("select sender from GroupChatMsg where groupId='g77' and msg='大家好'", "ZDesk")[0]);
		row("select 1 from GroupInfo where id='g77' and lastChatTime is not null", "ZDesk");
		row("select 1 from GroupUserList where groupId='g77' and lastReadTime is not null", "ZDesk");
	}

	@Test
	public void theSaveActionsWriteTheirRows() throws Exception {
		// The current time in ms serves both as a colineNo unique to this run and as inboundTime.
		String coline = String.valueOf(System.currentTimeMillis());
		ATServer.call(new HttpCall().param("action", "ZING_MSG_SESSION_INFO").param("colineNo", coline)
				.param("inboundTime", coline).param("area", "北京")
				.param("cusType", "个人").param("sgName", "dzyh").param("agentId", "8302").param("agentName", "赵六"));
		assertEquals("北京", row("select area from VT_ChatSession where colineNo='" + coline + "'", "z3000_ext")[0]);
		// MYD and the business fields go to VT_CoInfoTmp in z3000_ext, keyed by colineNo.
		ATServer.call(new HttpCall().param("action", "ZIM_SAVE_MYD").param("colineNo", coline).param("MYD", "满意"));
		assertEquals("满意", row("select MYD from VT_CoInfoTmp where colineNo='" + coline + "'", "z3000_ext")[0]);
		ATServer.call(new HttpCall().param("action", "ZIM_SAVE_BUSINESS_AGENT").param("colineNo", coline)
				.param("businessAgent1", "开户").param("businessAgent2", "挂失"));
		assertEquals("开户", row("select businessAgent1 from VT_CoInfoTmp where colineNo='" + coline + "'", "z3000_ext")[0]);
	}

	@Test
	public void chatTextGoesIntoTheTranscriptAsText() throws Exception {
		// Uses its own FileTask, not the AT's, so parseRecord's buffering can be observed
		// directly.
		FileTask task = new FileTask();
		// with the page header, 20 lines fill the buffer, which then goes to the file
		for (int i = 0; i < 19; i++) {
			RecordMsg m = new RecordMsg();
			m.nickFrom = "13800005555";
			m.nickTo = "8399";
			m.msgBody = "转账金额<5万元 & 手续费>0吗";
			task.parseRecord(m);
		}
		// All 19 records share one sender and receiver, and chlMsgMap's first entry is read as
		// their file.
		FileInfo f = task.chlMsgMap.values().iterator().next();
		File transcript = new File(f.fileDir, f.fileName);
		String text = FileUtils.readFileToString(transcript, "GBK");
		transcript.delete();
		// The <, & and > in the text must appear HTML-escaped in the transcript line.
		assertTrue(text, text.contains("13800005555:转账金额&lt;5万元 &amp; 手续费&gt;0吗</div>"));
	}
}
