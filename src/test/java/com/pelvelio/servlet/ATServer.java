package com.pelvelio.servlet;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.SubChlObj;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Test helper: the AT server as ZIMCommServlet starts it, with the push server stand-ins on
 * 127.0.0.1:80 and 127.0.0.2:80, the SSC switch and the WeChat gateway stand-ins run as processes
 * of their own; InterfaceServlet beside it.
 */
public class ATServer {

	public static Process push1, push2, ssc, wx;
	public static PrintWriter sscIn;
	public static List<String> sscOut, wxOut;
	public static ZIMCommServlet servlet;
	public static InterfaceServlet wxService;

	/**
	 * start is synchronized and returns early once servlet is set, so any number of test classes
	 * can call it and the server starts only once.
	 */
	public static synchronized void start() throws Exception {
		if (servlet != null) {
			return;
		}
		push1 = stub("stubs.PushServer", "127.0.0.1", "80", "127.0.0.2:80");
		push2 = stub("stubs.PushServer", "127.0.0.2", "80", "127.0.0.1:80");
		ssc = stub("stubs.SSCSwitch", "8200", "127.0.0.1", "8201");
		sscIn = new PrintWriter(ssc.getOutputStream(), true);
		sscOut = output(ssc);
		wx = stub("stubs.WXGateway", "8190");
		wxOut = output(wx);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				push1.destroy();
				push2.destroy();
				ssc.destroy();
				wx.destroy();
			}
		});
		Thread.sleep(2000);
		servlet = new ZIMCommServlet();
		servlet.init();
		wxService = new InterfaceServlet();
		wxService.init();
		waitFor(new Check() {
			public boolean ok() {
				SubChlObj o = (SubChlObj) SubChlObj.pubsubObjMap.get("gqc0");
				return o != null && o.isOpen() && SubChlObj.pubsubObjMap.containsKey("sscSubChl0")
						&& sscSeen(",,0,16,127.0.0.1,") && sscSeen("connected to AT receiver");
			}
		}, 60000);
	}

	/**
	 * Launches a JVM with the same class path and GBK file encoding, with args as the main class
	 * and its arguments, and with stderr merged into stdout.
	 */
	public static Process stub(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-Dfile.encoding=GBK";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 4, args.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (args[0].equals("stubs.PushServer")) {
			pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/" + args[1] + ".log")));
		}
		return pb.start();
	}

	/** The lines a stand-in prints, in the platform charset. */
	static List<String> output(final Process p) {
		// A background thread reads lines until end of stream. Any read error just ends the
		// reading.
		final List<String> out = Collections.synchronizedList(new LinkedList<String>());
		new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
					for (String l; (l = r.readLine()) != null;) {
						out.add(l);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return out;
	}

	public static boolean sscSeen(String text) {
		return seen(sscOut, text);
	}

	public static boolean seen(List<String> out, String text) {
		// The list is iterated while holding its lock, because the reader thread may add lines at
		// the same time.
		synchronized (out) {
			for (String l : out) {
				if (l.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 200 ms and throws AssertionError once ms has passed. Any exception from the
	 * check ends the wait at once.
	 */
	public static void waitFor(Check c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(200);
		}
	}

	public static String call(HttpCall c) throws Exception {
		// The servlet writes its reply through the response writer, which collects into c.out.
		servlet.processComm(c.request(), c.response());
		return c.out.toString();
	}

	/** A call of /AT/ZIMComm with action and the name, value pairs kv. */
	static String call(String action, String... kv) throws Exception {
		HttpCall c = new HttpCall().param("action", action);
		// kv is read as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			c.param(kv[i], kv[i + 1]);
		}
		return call(c);
	}

	/** A call of /WXService/service. */
	public static String callWX(HttpCall c) throws Exception {
		wxService.processComm(c.request(), c.response());
		return c.out.toString();
	}

	/** A subscriber of one channel of the push server in use. */
	public static List<String> subscribe(String channel) throws Exception {
		return subscribe(ConfInfo.confMapDBConf.get("nowOpenfireIp"), channel);
	}

	/** A subscriber of one channel at the push server on host. */
	public static List<String> subscribe(String host, String channel) throws Exception {
		final List<String> got = Collections.synchronizedList(new LinkedList<String>());
		// The client subscribes through the /wst path with the channel as a query parameter. Each
		// text frame received is added to the returned list as it arrives.
		WebSocketClient ws = new WebSocketClient(new URI("ws://" + host + "/wst?channels=" + channel), new Draft_17()) {
			public void onOpen(ServerHandshake h) {
			}
			public void onMessage(String m) {
				got.add(m);
			}
			public void onClose(int code, String reason, boolean remote) {
			}
			public void onError(Exception e) {
			}
		};
		// This blocks until the handshake is done, so frames published after the method returns
		// are received.
		ws.connectBlocking();
		return got;
	}
}
