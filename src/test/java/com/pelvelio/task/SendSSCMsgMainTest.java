/*
 * These tests cover the framing used with the switch, where each frame is its payload length as
 * eight zero-padded digits followed by "sessionId#records". link() joins a switch end and an AT
 * end over loopback, and read() and frame() take frames apart and build them. RevSSCMsg is tested
 * on frames split across writes, frames joined in one write, and a broken header. SendSSCMsg is
 * tested on receipts, on resending an unanswered frame, and on reconnecting after the switch goes
 * away. sender() starts a sender thread against a local ServerSocket, and stop() clears its
 * private flag through reflection.
 */
package com.pelvelio.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.MsgInfo;
import com.pelvelio.db.SSCTools;
import com.pelvelio.servlet.MainOutput;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class SendSSCMsgMainTest {

	@Test
	public void theSampleFrameSplitsIntoLengthSessionAndRecord() throws Exception {
		// The payload is 24 digits of session id, "#", and the 20-character record
		// "2,527,1,3,,76839060;", which makes 45 characters and gives the header 00000045.
		MsgInfo m = SSCTools.parseSSCMsg("00000045001320342384000000002058#2,527,1,3,,76839060;").get(0);
		assertEquals("00000045", m.allMsgLen);
		assertEquals("001320342384000000002058", m.sessionId);
		assertEquals("527", m.callerNum);
		assertEquals("76839060", m.calledNum);
		String out = MainOutput.of(() -> SendSSCMsg.main(new String[0]));
		// Carriage returns are removed so that the two expected lines compare the same whatever
		// line ending was printed.
		assertTrue(out, out.replace("\r", "").endsWith("2,50002,0,2,1\n2,50002,0,2,1,\n"));
	}

	static final String ID = "001320342384000000002058";

	static String frame(String payload) {
		// For example, frame("ab#1") gives "00000004ab#1".
		return String.format("%08d", payload.length()) + payload;
	}

	/** The payload "sessionId#records" of the next frame the switch reads. */
	static String read(DataInputStream in) throws IOException {
		byte[] b = new byte[8];
		// readFully blocks until all eight header digits have arrived, and then again until the
		// whole payload has arrived.
		in.readFully(b);
		// The header counts characters while this reads bytes, and the two agree for the ASCII
		// payloads used here.
		b = new byte[Integer.parseInt(new String(b))];
		in.readFully(b);
		return new String(b);
	}

	/** Queues one record on the sender and returns the payload of the frame the switch reads for it. */
	static String send(SendSSCMsg s, DataInputStream in, String record) throws IOException {
		MsgInfo m = new MsgInfo();
		m.msg = record;
		// Adding to msgQueue is the only input the sender gets, and its own thread writes the
		// frame that read() then waits for.
		s.msgQueue.add(m);
		return read(in);
	}

	/** The switch's and the AT's ends of one local connection. */
	static Socket[] link() throws IOException {
		// Port 0 picks a free port, the backlog is 1, and only loopback can connect.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket at = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		Socket ssc = server.accept();
		// Closing the listener after accept leaves the accepted connection open.
		server.close();
		// The AT end times out after 5000 ms, so a read that waits for data that never comes fails
		// instead of hanging.
		at.setSoTimeout(5000);
		return new Socket[] { ssc, at };
	}

	/** Writes first now and rest 300 ms later, then closes the switch's end. */
	static void sendInTwo(final Socket ssc, String first, final String rest) throws IOException {
		ssc.getOutputStream().write(first.getBytes());
		// A background thread writes the rest 300 ms later, so the reader already holds a partial
		// frame when it arrives. Errors on that thread are ignored.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					ssc.getOutputStream().write(rest.getBytes());
					ssc.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Test
	public void theReceiverReadsAFrameSplitAfterItsSessionId() throws Exception {
		Socket[] l = link();
		// The cut falls after the session id and "2,527,", so readMsg has to wait for the rest of
		// the record.
		sendInTwo(l[0], "00000045" + ID + "#2,527,", "1,3,,76839060;");
		ArrayList<MsgInfo> got = new RevSSCMsg(l[1]).readMsg(l[1], false);
		assertEquals("76839060", got == null ? null : got.get(0).calledNum);
	}

	@Test
	public void theReceiverTakesASecondFrameThatCameWithTheFirst() throws Exception {
		Socket[] l = link();
		// Both frames go out in one write, so the second readMsg has to return what the first read
		// left in its buffer.
		l[0].getOutputStream().write(("00000045" + ID + "#2,527,1,3,,76839060;00000045" + ID + "#2,528,1,3,,76839060;").getBytes());
		l[0].close();
		RevSSCMsg r = new RevSSCMsg(l[1]);
		assertEquals("527", r.readMsg(l[1], false).get(0).callerNum);
		ArrayList<MsgInfo> got = r.readMsg(l[1], false);
		assertEquals("528", got == null ? null : got.get(0).callerNum);
	}

	@Test
	public void readMsgTimeDropsABrokenHeaderAndKeepsTheRestInTheCallersBuffer() throws Exception {
		Socket[] l = link();
		// "0001#" is not a valid header, and the trailing "00000045" is a header without a
		// payload, which has to end up in rest.
		sendInTwo(l[0], "0001#", "00000045" + ID + "#2,527,1,3,,76839060;00000045");
		StringBuffer rest = new StringBuffer();
		ArrayList<MsgInfo> got = RevSSCMsg.readMsgTime(5000, 5000, l[1], rest);
		assertEquals(1, got.size());
		assertEquals("76839060", got.get(0).calledNum);
		assertEquals("00000045", rest.toString());
	}

	@Test
	public void theSendersReadMsgTimeKeepsTheSessionIdOfAReceipt() throws Exception {
		Socket[] l = link();
		l[0].getOutputStream().write(frame(ID + "#53").getBytes());
		l[0].close();
		// Port 0 is not used for connecting, because the test sets the socket directly.
		SendSSCMsg s = new SendSSCMsg("127.0.0.1", 0);
		s.socket = l[1];
		ArrayList<MsgInfo> got = s.readMsgTime(5000, 5000);
		assertEquals(1, got.size());
		assertEquals(ID, got.get(0).sessionId);
	}

	@Test
	public void writeAllSendsTheFrameAtOnce() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SendSSCMsg s = new SendSSCMsg("127.0.0.1", server.getLocalPort());
		try {
			// The connection completes through the listen backlog, so writeAll can finish before
			// accept is called.
			assertTrue(s.writeAll(frame(ID + "#2,527,1,3,,76839060;")));
			Socket ssc = server.accept();
			ssc.setSoTimeout(3000);
			assertEquals(ID + "#2,527,1,3,,76839060;", read(new DataInputStream(ssc.getInputStream())));
		} finally {
			s.socket.close();
			server.close();
		}
	}

	/** A sender started on the switch port server listens on; stop ends it. */
	static SendSSCMsg sender(ServerSocket server) throws Exception {
		ConfInfo.parseConfDB();
		// A barrier for one party opens on the first await, so the sender thread does not wait for
		// other tasks.
		StartTask.barrier = new CyclicBarrier(1);
		SendSSCMsg s = new SendSSCMsg("127.0.0.1", server.getLocalPort());
		new Thread(s).start();
		return s;
	}

	static void stop(SendSSCMsg s) throws Exception {
		Field flag = SendSSCMsg.class.getDeclaredField("flag");
		// flag is private, so it is reached through reflection.
		flag.setAccessible(true);
		flag.set(s, false);
	}

	@Test(timeout = 40000)
	public void anUnansweredFrameGoesAgainAfterTenSecondsAndLateReceiptsClearOnlyTheirFrames() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SendSSCMsg s = sender(server);
		try {
			Socket ssc = server.accept();
			DataInputStream in = new DataInputStream(ssc.getInputStream());
			String a = send(s, in, "2,13800004444,1,3,,1");
			// After 4 s the second frame goes out. The resend of a is expected next, so read()
			// blocks until a's ten seconds are up.
			Thread.sleep(4000);
			String b = send(s, in, "2,13800004444,1,3,,2");
			// a goes again while the newer frame still waits for its receipt
			assertEquals(a, read(in));
			String c = send(s, in, "2,13800004444,1,3,,3");
			// A session id is the payload text before '#'.
			String idA = a.substring(0, a.indexOf('#')), idB = b.substring(0, b.indexOf('#'));
			String idC = c.substring(0, c.indexOf('#'));
			// a's receipt comes late, with c's; each clears its own frame, and b still waits
			ssc.getOutputStream().write((frame(idA + "#" + a.length()) + frame(idC + "#" + c.length())).getBytes());
			// Polls at most 50 times at 100 ms, about 5 s, until both a and c have left msgSended.
			for (int i = 0; i < 50 && (s.msgSended.containsKey(idA) || s.msgSended.containsKey(idC)); i++) {
				Thread.sleep(100);
			}
			assertTrue(!s.msgSended.containsKey(idA) && s.msgSended.containsKey(idB) && !s.msgSended.containsKey(idC));
		} finally {
			stop(s);
			server.close();
		}
	}

	@Test(timeout = 30000)
	public void aFrameWhoseWriteFailsGoesOnceTheSwitchIsBack() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = server.getLocalPort();
		SendSSCMsg s = sender(server);
		try {
			// the switch goes away: its connection is reset and nothing listens
			Socket ssc = server.accept();
			// A linger time of 0 makes close reset the connection instead of closing it normally.
			ssc.setSoLinger(true, 0);
			ssc.close();
			server.close();
			Thread.sleep(500);
			MsgInfo m = new MsgInfo();
			m.msg = "2,13800004444,1,3,,4";
			s.msgQueue.add(m);
			Thread.sleep(500);
			// The same port is listened on again, and the sender has to reconnect and send the
			// frame it queued while the switch was down.
			server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
			DataInputStream in = new DataInputStream(server.accept().getInputStream());
			assertTrue(read(in).endsWith("#2,13800004444,1,3,,4;"));
		} finally {
			stop(s);
			server.close();
		}
	}
}
