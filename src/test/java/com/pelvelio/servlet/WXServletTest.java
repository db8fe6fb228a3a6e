/*
 * Tests WXServlet directly with HttpCall requests. doGet answers the echostr check, and doPost
 * reads a WeChat XML message and answers from ZBotQAndAQ rows seeded with Alias1 'WXServletTest',
 * with fixed replies when nothing matches or the message is not text.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.DAOTools;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WXServletTest {

	static final String[][] ROWS = {
		{ "企业 网银 开通", "网银 开通", "企业网银如何开通", "携带营业执照到柜台办理开通。" },
		{ "个人 网银 登录 密码", "登录 密码", "个人网银登录密码忘了怎么办", "可在柜台重置登录密码。" },
		{ "信用卡 额度 调整", "额度", "信用卡额度能调整吗", "可申请临时额度。" },
		{ "外汇 买卖 时间", "外汇", "外汇买卖的时间", "工作日全天。" } };

	@BeforeClass
	public static void seed() {
		// clean runs first, so rows from an aborted run are not duplicated. ansId values 900000 to
		// 900003 set these rows apart.
		clean();
		ArrayList<String> sqls = new ArrayList<String>();
		for (int i = 0; i < ROWS.length; i++) {
			sqls.add("insert into ZBotQAndAQ (type,quesQ,key2,`desc`,ans,ansId,Alias1) values('Q','" + ROWS[i][0] + "','"
					+ ROWS[i][1] + "','" + ROWS[i][2] + "','" + ROWS[i][3] + "'," + (900000 + i) + ",'WXServletTest')");
		}
		DAOTools.execBatchS(sqls, "ZDesk");
	}

	@AfterClass
	public static void clean() {
		DAOTools.execUpdateS("delete from ZBotQAndAQ where Alias1='WXServletTest'", "ZDesk");
	}

	static String post(String content) throws Exception {
		// A fresh servlet is initialized for each post. The message comes from user1 to bank.
		WXServlet s = new WXServlet();
		s.init();
		HttpCall c = new HttpCall().body("<xml><ToUserName>bank</ToUserName><FromUserName>user1</FromUserName>"
				+ "<CreateTime>1</CreateTime><MsgType>text</MsgType><Content>" + content + "</Content><MsgId>7</MsgId></xml>");
		s.doPost(c.request(), c.response());
		return c.out.toString();
	}

	@Test
	public void echoesTheCheckString() throws Exception {
		HttpCall c = new HttpCall().param("echostr", "回声123");
		new WXServlet().doGet(c.request(), c.response());
		assertEquals("回声123", c.out.toString().trim());
		c = new HttpCall();
		new WXServlet().doGet(c.request(), c.response());
		// Without echostr, nothing is written.
		assertEquals("", c.out.toString());
	}

	@Test
	public void answersFromTheQuestionBase() throws Exception {
		String xml = post("企业网银怎么开通");
		// The reply swaps the addresses and writes the content as plain text without CDATA. It
		// holds only the matching entry, with its question once.
		assertTrue(xml, xml.contains("<ToUserName>user1</ToUserName>"));
		assertTrue(xml, xml.contains("<Content>【DemoBot】\n ") && xml.contains("【问题】 企业网银如何开通\n【答】 携带营业执照到柜台办理开通。"));
		assertTrue(xml, !xml.contains("CDATA") && !xml.contains("信用卡"));
		assertEquals(xml, xml.indexOf("企业网银如何开通"), xml.lastIndexOf("企业网银如何开通"));
	}

	@Test
	public void mapsSynonymsBeforeSearching() throws Exception {
		// "归还" is a synonym of "偿还" in Main.simpWordMap
		DAOTools.execUpdateS("insert into ZBotQAndAQ (type,quesQ,key2,`desc`,ans,ansId,Alias1) values('Q','贷款 偿还','偿还',"
				+ "'贷款如何偿还','按月偿还。',900010,'WXServletTest')", "ZDesk");
		assertTrue(post("怎样归还").contains("【答】 按月偿还。"));
	}

	@Test
	public void saysItIsStillLearningWhenNothingMatches() throws Exception {
		// Text that matches no entry gets the still-learning reply.
		assertTrue(post("今天天气").contains("金融业务，还在学习中。。。"));
	}

	@Test
	public void aPictureGetsTheNonTextReply() throws Exception {
		WXServlet s = new WXServlet();
		s.init();
		HttpCall c = new HttpCall().body("<xml><ToUserName>bank</ToUserName><FromUserName>user1</FromUserName><CreateTime>1</CreateTime>"
				+ "<MsgType>image</MsgType><PicUrl>http://127.0.0.1/p.jpg</PicUrl><MediaId>m1</MediaId><MsgId>8</MsgId></xml>");
		s.doPost(c.request(), c.response());
		// A non-text message gets a fixed reply.
		assertTrue(c.out.toString(), c.out.toString().contains("<Content>:)不是文本的消息，我暂时看不懂</Content>"));
	}
}
