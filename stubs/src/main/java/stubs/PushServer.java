/*
 * Stand-in for the push (pub/sub) server the AT publishes to and subscribes from.
 *
 * One public port serves, by channel name ("a/b" names channels a and b):
 *   POST /pub?id=<ch>&_=<ms>                  publish the body; replies {"channel",..,"published_messages",..}
 *   ws://host/wst[/]?channels=<ch>&_=<ms>     subscribe; a text frame sent on it is published too
 *   GET /httpl201/getData?channels=<ch>       long poll: next message after If-None-Match (Etag)
 * Subscribers get {"id":n,"channel":"<ch>","text":"<body verbatim>"}.
 * Given a peer (the other address of the service), the two stand-ins are one pub/sub service, as the
 * AT takes openfire_dbip and openfire_route to be: what is published on one is relayed to the other
 * (POST /pub?relay=1, not relayed again), while each can still be stopped on its own.
 * A front socket reads each request head and pipes the raw bytes to an internal JDK HttpServer,
 * or to an internal Java-WebSocket server when the head asks for "Upgrade: websocket".
 * Usage: java stubs.PushServer [host=127.0.0.1] [port=80] [peer host:port]
 */
package stubs;

import atg.taglib.json.util.JSONObject;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushServer {
	static final int KEEP = 100;			// messages kept per channel for long polls
	static final long POLL_MS = 30000L;		// a long poll with nothing new gets 304 after this
	static final Pattern UPGRADE = Pattern.compile("^upgrade:[ \\t]*websocket", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	static final Object LOCK = new Object();	// guards CHANNELS, lastId and every Channel.msgs
	static final Map<String, Channel> CHANNELS = new HashMap<String, Channel>();
	static final Map<WebSocket, String[]> WS_CHANNELS = new ConcurrentHashMap<WebSocket, String[]>();
	static final ExecutorService POOL = Executors.newCachedThreadPool();
	static final ExecutorService RELAY = Executors.newSingleThreadExecutor();	// keeps the relayed messages in order
	static String peer;
	static long lastId = 0;
	static PrintStream out;

	static class Msg {
		long id, time;
		String json;
	}

	static class Channel {
		long published;
		LinkedList<Msg> msgs = new LinkedList<Msg>();
		Set<WebSocket> subs = new CopyOnWriteArraySet<WebSocket>();
	}

	static Channel channel(String name) {
		synchronized (LOCK) {
			if (!CHANNELS.containsKey(name)) CHANNELS.put(name, new Channel());
			return CHANNELS.get(name);
		}
	}

	static String[] names(String spec) {
		List<String> l = new ArrayList<String>();
		for (String s : (spec == null ? "" : spec).split("/")) {
			if (s.trim().length() > 0) l.add(s.trim());
		}
		return l.toArray(new String[l.size()]);
	}

	static void publish(final String name, final String text, boolean relayed) {
		if (peer != null && !relayed) {
			RELAY.execute(new Runnable() {
				public void run() {
					try {
						HttpURLConnection c = (HttpURLConnection) new URL("http://" + peer + "/pub?relay=1&id=" + URLEncoder.encode(name, "UTF-8")).openConnection(Proxy.NO_PROXY);
						c.setDoOutput(true);
						c.getOutputStream().write(text.getBytes("UTF-8"));
						c.getInputStream().close();
					} catch (IOException e) {
						log("relay of " + name + " to " + peer + " failed: " + e);
					}
				}
			});
		}
		Channel c = channel(name);
		Msg m = new Msg();
		synchronized (LOCK) {
			m.id = ++lastId;
			m.time = System.currentTimeMillis();
			m.json = "{\"id\":" + m.id + ",\"channel\":" + JSONObject.quote(name) + ",\"text\":" + JSONObject.quote(text) + "}";
			c.msgs.add(m);
			if (c.msgs.size() > KEEP) c.msgs.removeFirst();
			c.published++;
			LOCK.notifyAll();
			log("PUB " + name + " #" + m.id + " (" + c.subs.size() + " ws) " + text.replace("\r", "\\r").replace("\n", "\\n"));
			for (WebSocket ws : c.subs) {	// send() only queues the frame, so ids reach everyone in order
				try {
					ws.send(m.json);
				} catch (Exception e) {
					log("send to a subscriber of " + name + " failed: " + e);
				}
			}
		}
	}

	static void log(String s) {
		out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		for (String p : (raw == null ? "" : raw).split("&")) {
			int i = p.indexOf('=');	// the health probe sends "&_<ms>" with no '='
			q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	static class Http implements HttpHandler {
		public void handle(HttpExchange ex) {
			try {
				String path = ex.getRequestURI().getPath();
				boolean isPub = path.equals("/pub"), isPoll = path.startsWith("/httpl201/getData");
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String[] chs = names(q.get(isPub ? "id" : "channels"));
				if (!isPub && !isPoll) reply(ex, 404, "{\"error\":\"not found\"}");
				else if (chs.length == 0) reply(ex, 400, "{\"error\":\"no channel\"}");
				else if (isPub) pub(ex, chs, q.containsKey("relay"));
				else poll(ex, chs);
			} catch (Exception e) {
				log("HTTP error on " + ex.getRequestURI() + ": " + e);
			} finally {
				ex.close();
			}
		}

		void reply(HttpExchange ex, int code, String body) throws IOException {
			byte[] b = (body + "\n").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, body == null ? -1 : b.length);
			if (body != null) ex.getResponseBody().write(b);
		}

		/** POST publishes the body to each channel, GET only reports; the reply counts the first channel. */
		void pub(HttpExchange ex, String[] chs, boolean relayed) throws IOException {
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				String body = new String(IOUtils.toByteArray(ex.getRequestBody()), "UTF-8");
				for (String ch : chs) publish(ch, body, relayed);
			}
			Channel c = channel(chs[0]);
			String stats;
			synchronized (LOCK) {
				stats = "{\"channel\":" + JSONObject.quote(chs[0]) + ",\"published_messages\":" + c.published
						+ ",\"stored_messages\":" + c.msgs.size() + ",\"subscribers\":" + c.subs.size() + "}";
			}
			reply(ex, 200, stats);
		}

		/** Etags are message ids (If-Modified-Since is not needed); without one, waits for the next new message. */
		void poll(HttpExchange ex, String[] chs) throws Exception {
			String etag = String.valueOf(ex.getRequestHeaders().getFirst("If-None-Match")).replaceAll("\\D", "");
			long after = etag.length() > 0 && etag.length() < 19 ? Long.parseLong(etag) : -1;
			Msg m = null;
			long deadline = System.currentTimeMillis() + POLL_MS;
			synchronized (LOCK) {
				if (after < 0) after = lastId;
				while ((m = next(chs, after)) == null && System.currentTimeMillis() < deadline) {
					LOCK.wait(Math.max(1, deadline - System.currentTimeMillis()));
				}
			}
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("Etag", String.valueOf(m == null ? after : m.id));
			if (m != null) ex.getResponseHeaders().set("Last-Modified", f.format(new Date(m.time)));
			reply(ex, m == null ? 304 : 200, m == null ? null : m.json);
		}

		/** The oldest stored message after id "after" in any of chs; caller holds LOCK. */
		Msg next(String[] chs, long after) {
			Msg best = null;
			for (String ch : chs) {
				for (Msg m : channel(ch).msgs) {
					if (m.id > after) {
						if (best == null || m.id < best.id) best = m;
						break;
					}
				}
			}
			return best;
		}
	}

	static class Ws extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Ws(InetSocketAddress a) {
			super(a);
		}

		public void onStart() {
			started.countDown();
		}

		public void onOpen(WebSocket conn, ClientHandshake hs) {
			String rd = hs.getResourceDescriptor();
			int i = rd.indexOf('?');
			String[] chs = new String[0];
			try {
				chs = i >= 0 ? names(query(rd.substring(i + 1)).get("channels")) : rd.startsWith("/wst/") ? names(rd.substring(5)) : chs;
			} catch (Exception e) {
				log("bad WS resource " + rd + ": " + e);
			}
			if (chs.length == 0) {
				conn.close(1008, "no channels");
				return;
			}
			WS_CHANNELS.put(conn, chs);
			for (String ch : chs) channel(ch).subs.add(conn);
			log("SUB " + Arrays.toString(chs) + " via " + rd);
		}

		public void onMessage(WebSocket conn, String message) {
			String[] chs = WS_CHANNELS.get(conn);
			for (int i = 0; chs != null && i < chs.length; i++) publish(chs[i], message, false);
		}

		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			String[] chs = WS_CHANNELS.remove(conn);
			if (chs == null) return;
			for (String ch : chs) channel(ch).subs.remove(conn);
			log("UNSUB " + Arrays.toString(chs) + " code " + code);
		}

		public void onError(WebSocket conn, Exception e) {
			log("WS error: " + e);
			if (conn != null) onClose(conn, -1, "error", false);
		}
	}

	/** Copies src to dst; EOF half-closes dst (both sockets close after both EOFs), an error closes both. */
	static void pipe(InputStream src, Socket dst, Socket other, AtomicInteger open) {
		try {
			IOUtils.copy(src, dst.getOutputStream());
			dst.shutdownOutput();
			if (open.decrementAndGet() > 0) return;
		} catch (IOException e) {
			// close both below
		}
		IOUtils.closeQuietly(dst);
		IOUtils.closeQuietly(other);
	}

	static void route(final Socket s, int httpPort, int wsPort) {
		try {
			final InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int c, last = 0; head.size() < 65536 && last != 0x0D0A0D0A && (c = in.read()) != -1; last = (last << 8) | c) {
				head.write(c);
			}
			if (head.size() == 0) {
				s.close();
				return;
			}
			boolean ws = UPGRADE.matcher(new String(head.toByteArray(), "ISO-8859-1")).find();
			final Socket back = new Socket(InetAddress.getLoopbackAddress(), ws ? wsPort : httpPort);
			back.setTcpNoDelay(true);
			s.setTcpNoDelay(true);
			back.getOutputStream().write(head.toByteArray());
			final AtomicInteger open = new AtomicInteger(2);
			POOL.execute(new Runnable() {
				public void run() {
					pipe(in, back, s, open);
				}
			});
			pipe(back.getInputStream(), s, back, open);
		} catch (IOException e) {
			log("connection error: " + e);
			IOUtils.closeQuietly(s);
		}
	}

	public static void main(String[] args) throws Exception {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		peer = args.length > 2 ? args[2] : null;
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 256);
		http.createContext("/", new Http());
		http.setExecutor(POOL);
		http.start();
		Ws ws = new Ws(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		ws.start();
		ws.started.await();
		final int httpPort = http.getAddress().getPort(), wsPort = ws.getPort();
		ServerSocket front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(host, port), 512);
		log("push stand-in on " + host + ":" + port + " (internal http " + httpPort + ", ws " + wsPort + ")" + (peer == null ? "" : ", relaying to " + peer));
		while (true) {
			final Socket s = front.accept();
			POOL.execute(new Runnable() {
				public void run() {
					route(s, httpPort, wsPort);
				}
			});
		}
	}
}
