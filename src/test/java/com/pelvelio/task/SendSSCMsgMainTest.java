package com.pelvelio.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.servlet.MainOutput;

import org.junit.Test;

public class SendSSCMsgMainTest {

	@Test
	public void theSampleFrameSplitsIntoLengthSessionAndRecord() throws Exception {
		MsgInfo m = SSCTools.parseSSCMsg("00000045001320342384000000002058#2,527,1,3,,76839060;").get(0);
		assertEquals("00000045", m.allMsgLen);
		assertEquals("001320342384000000002058", m.sessionId);
		assertEquals("527", m.callerNum);
		assertEquals("76839060", m.calledNum);
		String out = MainOutput.of(() -> SendSSCMsg.main(new String[0]));
		assertTrue(out, out.replace("\r", "").endsWith("2,50002,0,2,1\n2,50002,0,2,1,\n"));
	}
}
