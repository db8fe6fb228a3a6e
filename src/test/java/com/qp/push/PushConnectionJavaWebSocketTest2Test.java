package com.qp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.RecordMsg;
import com.pelvelio.db.SubChlObj;
import com.qp.tools.HttpUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.java_websocket.WebSocketImpl;
import org.junit.Test;

public class PushConnectionJavaWebSocketTest2Test {

	/** A push server stand-in on a free port of this JVM (daemon thread). */
	public static int startPush() throws Exception {
		ServerSocket s = new ServerSocket(0);
		final int port = s.getLocalPort();
		s.close();
		Thread t = new Thread() {
			public void run() {
				try {
					stubs.PushServer.main(new String[] { "127.0.0.1", String.valueOf(port) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		// Probes up to 50 times, 100 ms apart (about 5 s). The port is returned even if no probe
		// ever connected.
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		return port;
	}

	@Test
	public void sendsTheBroadcastTwiceIntoItsChannel() throws Exception {
		int port = startPush();
		String old = ConfInfo.pBase.getProperty("openfire_dbip");
		ConfInfo.pBase.setProperty("openfire_dbip", "127.0.0.1:" + port);
		try {
			PushConnectionJavaWebSocketTest2.main(new String[0]);
			String stats = "";
			for (int i = 0; i < 50 && !stats.contains("\"published_messages\":2"); i++) {
				Thread.sleep(100);
				stats = HttpUtil.httpConReq("http://127.0.0.1:" + port + "/pub?id=user0", "GET", null, "UTF-8", 5000,
						5000, null, true, null);
			}
			assertTrue(stats, stats.contains("\"published_messages\":2"));
			// both come back into the channel's record queue
			ConcurrentLinkedQueue<RecordMsg> q = ((SubChlObj) SubChlObj.pubsubObjMap.get("user0")).recordQ;
			for (int i = 0; i < 50 && q.size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, q.size());
		} finally {
			ConfInfo.pBase.setProperty("openfire_dbip", old);
			WebSocketImpl.DEBUG = false;
			// Stops the user0 channel so its connection does not outlive the test.
			SubChlObj o = (SubChlObj) SubChlObj.pubsubObjMap.get("user0");
			if (o != null) {
				o.cleanAndStop();
			}
		}
	}
}
