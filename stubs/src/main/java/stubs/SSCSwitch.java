/*
 * Stand-in for the call-centre switch (SSC). It listens for the AT's sender (SendSSCMsg), prints
 * each frame's records and answers it with a receipt; it also dials the AT's receiver
 * (StartTask.ServerTask / RevSSCMsg) and sends each line typed on stdin as one frame.
 * Frame: 8-digit length n, then n chars "<sessionId>#<record>;<record>;..."; a receipt's payload
 * is "<sessionId>#<n of the frame it answers>". Usage: [listenPort=8200] [atHost] [atPort=8201]
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SSCSwitch {

	private static long counter = 0; // touched only by the stdin (main) thread
	// session id -> length n of each frame sent to the AT that still awaits its receipt
	private static final Map<String, Integer> pending = new ConcurrentHashMap<String, Integer>();
	private static volatile Socket atSocket = null;

	public static void main(String[] args) throws Exception {
		int listenPort = args.length > 0 ? Integer.parseInt(args[0]) : 8200;
		final String atHost = args.length > 1 ? args[1] : "127.0.0.1";
		final int atPort = args.length > 2 ? Integer.parseInt(args[2]) : 8201;
		final ServerSocket server = new ServerSocket(listenPort, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SSC listening on 127.0.0.1:" + listenPort + " for the AT's sender (charset "
				+ Charset.defaultCharset() + ")");
		new Thread(new Runnable() {
			public void run() {
				dialLoop(atHost, atPort);
			}
		}, "ssc-dial").start();
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						System.out.println("SSC accepted AT sender from " + s.getRemoteSocketAddress());
						new Thread(new Runnable() {
							public void run() {
								serveSender(s);
							}
						}, "ssc-from-at").start();
					}
				} catch (IOException e) {
					System.out.println("SSC accept failed: " + e);
				}
			}
		}, "ssc-accept").start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() > 0) {
				sendLine(line.endsWith(";") ? line : line + ";");
			}
		}
		System.out.println("SSC stdin closed; still serving");
	}

	// Prints the records of each frame from the AT's sender and answers it with a receipt.
	private static void serveSender(Socket s) {
		try {
			Reader r = new InputStreamReader(s.getInputStream(), Charset.defaultCharset());
			while (true) {
				String payload = readFrame(r);
				int hash = payload.indexOf('#');
				String sessionId = payload.substring(0, hash);
				String[] records = payload.substring(hash + 1).split(";");
				for (int i = 0; i < records.length; i++) {
					if (records[i].length() > 0) {
						System.out.println("SSC<-AT " + sessionId + " " + records[i]);
					}
				}
				String receipt = frame(sessionId + "#" + payload.length());
				s.getOutputStream().write(receipt.getBytes()); // socket streams are unbuffered
				System.out.println("SSC->AT receipt " + receipt);
			}
		} catch (Exception e) {
			System.out.println("SSC AT sender connection ended: " + e);
		} finally {
			closeQuietly(s);
		}
	}

	// Keeps one connection to the AT's receiver, retrying every second, and prints its receipts.
	private static void dialLoop(String host, int port) {
		boolean reported = false;
		for (int attempt = 0; true; attempt++) {
			Socket s = null;
			try {
				if (attempt > 0) {
					Thread.sleep(1000);
				}
				s = new Socket(host, port);
				System.out.println("SSC connected to AT receiver " + host + ":" + port);
				atSocket = s;
				Reader r = new InputStreamReader(s.getInputStream(), Charset.defaultCharset());
				while (true) {
					String payload = readFrame(r);
					int hash = payload.indexOf('#');
					Integer sent = pending.remove(payload.substring(0, hash));
					String n = payload.substring(hash + 1);
					System.out.println("SSC<-AT receipt " + frame(payload) + (sent == null ? " (unknown session)"
							: String.valueOf(sent).equals(n) ? " (ok)" : " (MISMATCH: sent n=" + sent + ")"));
				}
			} catch (Exception e) {
				if (s != null || !reported) {
					System.out.println("SSC link to AT receiver " + host + ":" + port + ": " + e
							+ (s == null ? " (retrying every second)" : " (reconnecting)"));
				}
				reported = s == null;
			} finally {
				atSocket = null;
				closeQuietly(s);
			}
		}
	}

	private static void sendLine(String body) {
		String sessionId = String.format("%013d%011d", System.currentTimeMillis(), ++counter);
		String payload = sessionId + "#" + body;
		Socket s = atSocket;
		if (s == null) {
			System.out.println("SSC not connected to the AT receiver; dropped: " + frame(payload));
			return;
		}
		try {
			pending.put(sessionId, Integer.valueOf(payload.length()));
			s.getOutputStream().write(frame(payload).getBytes());
			System.out.println("SSC->AT " + frame(payload));
		} catch (IOException e) {
			pending.remove(sessionId);
			System.out.println("SSC send failed, dropped: " + frame(payload) + " (" + e + ")");
			closeQuietly(s);
		}
	}

	private static String frame(String payload) {
		return String.format("%08d", payload.length()) + payload;
	}

	// Reads 8 digits, then exactly that many chars, and returns those chars (the payload).
	private static String readFrame(Reader r) throws IOException {
		String head = readChars(r, 8);
		if (!head.matches("[0-9]{8}")) {
			throw new IOException("bad frame header: " + head);
		}
		String payload = readChars(r, Integer.parseInt(head));
		if (payload.indexOf('#') < 0) {
			throw new IOException("no '#' in frame " + head + payload);
		}
		return payload;
	}

	private static String readChars(Reader r, int n) throws IOException {
		char[] buf = new char[n];
		int got = 0;
		while (got < n) {
			int k = r.read(buf, got, n - got);
			if (k < 0) {
				throw new EOFException("connection closed after " + got + " of " + n + " chars");
			}
			got += k;
		}
		return new String(buf);
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
