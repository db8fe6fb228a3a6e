/*
 * Tests how SSCTools parses comma-separated SSC records and processes records whose fields are
 * incomplete.
 */
package com.pelvelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class SSCToolsMainTest {

	@Test
	public void aRecordWithoutHeaderKeepsItsFieldsAndMissingOnesAreNull() {
		// The six fields fill medType, phoneNum, isAgent and commond in that order, and the empty
		// fields after them leave their fields null.
		ArrayList<MsgInfo> l = SSCTools.parseSSCMsg("2,100,1,1,,");
		assertEquals(1, l.size());
		MsgInfo m = l.get(0);
		assertEquals("2", m.medType);
		assertEquals("100", m.phoneNum);
		assertEquals("1", m.isAgent);
		assertEquals("1", m.commond);
		assertNull(m.commondTxt);
		assertNull(m.calledNum);
		assertNull(m.sessionId);
	}

	@Test
	public void recordsWithoutAgentFieldOrCommandAreNoAgentStatus() {
		// There is no assertion, so the test passes as long as records that lack the agent field
		// or the command do not throw.
		SSCTools.procToSSCMsg("2,100;2,101,1");
	}
}
