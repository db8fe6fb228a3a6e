/*
 * Tests SubChlObj against a push server started by PushConnectionJavaWebSocketTest2Test: a refused
 * connection, replacing a registered channel under its nick, and sending from a closed channel
 * through the open one.
 */
package com.pelvelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qp.push.PushConnectionJavaWebSocketTest2Test;

import java.net.ServerSocket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;

public class SubChlObjTest {

	@Test
	public void aRefusedConnectFailsAndAReplacementTakesTheNick() throws Exception {
		// Binding port 0 and closing the socket yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		assertFalse(new SubChlObj("127.0.0.1:" + closedPort, "refused1", "refused1", "127.0.0.1", "servChat", false).startConn());

		int port = PushConnectionJavaWebSocketTest2Test.startPush();
		SubChlObj old = new SubChlObj("127.0.0.1:" + port, "replaced1", "replaced1", "127.0.0.1", "servChat", false);
		// The old object is registered under its nick so that replaceNowSubObj finds it and puts
		// the new one in its place.
		SubChlObj.pubsubObjMap.put("replaced1", old);
		SubChlObj now = old.replaceNowSubObj();
		try {
			assertTrue(now.isOpen());
			assertSame(now, SubChlObj.pubsubObjMap.get("replaced1"));
		} finally {
			// The new connection is stopped even when an assertion fails, so it does not outlive
			// the test.
			now.cleanAndStop();
		}
	}

	/**
	 * The time limit covers the wait of about 30 s in the final send.
	 */
	@Test(timeout = 60000)
	public void aClosedChannelSendsThroughItsReplacementOrGivesUp() throws Exception {
		int port = PushConnectionJavaWebSocketTest2Test.startPush();
		SubChlObj closed = new SubChlObj("127.0.0.1:" + port, "send1", "send1", "127.0.0.1", "record", false);
		SubChlObj open = new SubChlObj("127.0.0.1:" + port, "send1", "send1", "127.0.0.1", "record", false);
		// recordQ is set before startConn so that the record messages this channel receives
		// collect in it.
		open.recordQ = new ConcurrentLinkedQueue<RecordMsg>();
		assertTrue(open.startConn());
		try {
			// sent encoded, as on the open path, so the receiver decodes 1+1 as it was written
			closed.msg2Self("{\"nf\":\"a\",\"nt\":\"send1\",\"msg\":\"1+1\"}");
			// This polls for at most 50 × 100 ms = 5 s for the message to arrive.
			for (int i = 0; i < 50 && open.recordQ.isEmpty(); i++) {
				Thread.sleep(100);
			}
			// The '+' must reach the receiver as '+', not as a space.
			assertEquals("1+1", open.recordQ.peek().msgBody);
		} finally {
			open.cleanAndStop();
		}
		// with no channel left for the nick the sender returns after its wait of about 30 s
		closed.msg2Self("{\"nf\":\"a\",\"nt\":\"send1\",\"msg\":\"late\"}");
	}
}
