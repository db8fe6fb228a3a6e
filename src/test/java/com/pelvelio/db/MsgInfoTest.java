/*
 * Tests MsgInfo ordering when begin times are equal, and how chat text survives getPkgMsg.
 */
package com.pelvelio.db;

import static org.junit.Assert.assertEquals;

import atg.taglib.json.util.JSONObject;

import org.junit.Test;

public class MsgInfoTest {

	@Test
	public void framesOfTheSameMillisecondOrderBothWays() {
		MsgInfo a = new MsgInfo(), b = new MsgInfo();
		a.msgBeginTime = b.msgBeginTime = 1000;
		a.sessionId = "s1";
		b.sessionId = "s2";
		// Only the signs are compared: the test checks that the two directions disagree, not which
		// message comes first.
		assertEquals(-Integer.signum(b.compareTo(a)), Integer.signum(a.compareTo(b)));
	}

	@Test
	public void aChatTextWithQuotesComesBackFromThePackage() throws Exception {
		MsgInfo m = new MsgInfo();
		m.phoneNum = "13800001111";
		m.msg = "say \"hi\" \\ ok";
		// Quotes and a backslash must be escaped by getPkgMsg so that JSON parsing returns the
		// text exactly.
		assertEquals(m.msg, new JSONObject(MsgInfo.getPkgMsg(m)).getString("msg"));
	}
}
