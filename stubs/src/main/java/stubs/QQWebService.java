/*
 * Stand-in for the QQ web service (WebQQ: ptlogin2 sign-in and the d.web2 channel) that
 * tools/TXTools logs QQ accounts into. QQ numbers serve as uins. Any non-empty password is taken;
 * the first sign-in of a number since start asks for a check code, printed as "check code for <uin>: <code>".
 *   GET  /check?uin=                        ptui_checkVC('1','<capKey>','') or ptui_checkVC('0','!QQ','')
 *   GET  /getimage?uin=&cap_cd=<capKey>     the check-code image (PNG)
 *   GET  /login?u=&p=&verifycode=           ptuiCB('0',...,'<nick>') with cookie ptwebqq, or ptuiCB('4'|'3',...)
 *   POST /channel/login2       r={"ptwebqq","clientid",..}     {"retcode":0,"result":{"uin","vfwebqq","psessionid"}}
 *   POST /channel/poll2        r={"psessionid",..}             {"retcode":0,"result":[{"poll_type":"message","value":..}]},
 *                                                              102 when nothing is waiting, 121 when not signed in
 *   POST /channel/send_buddy_msg2 r={"to","content","psessionid",..}  prints "QQ <uin> -> <to>: <text>"
 *   GET  /channel/logout2?psessionid=
 *   GET  /inject?to=<uin>&from=<customer uin>&text=    a customer's message for account "to"
 * Usage: QQWebService [port=8301]. Its helpers (form, reply) serve the other web stand-ins too.
 */
package stubs;

import atg.taglib.json.util.JSONArray;
import atg.taglib.json.util.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public class QQWebService implements HttpHandler {

	static final Random RND = new Random();
	static final Set<String> signedBefore = ConcurrentHashMap.newKeySet();
	static final Map<String, String[]> challenges = new ConcurrentHashMap<String, String[]>(); // uin -> {capKey, code}
	static final Map<String, String> ptwebqq = new ConcurrentHashMap<String, String>(); // token -> uin
	static final Map<String, String> sessions = new ConcurrentHashMap<String, String>(); // psessionid -> uin
	static final Map<String, ConcurrentLinkedQueue<JSONObject>> inbox = new ConcurrentHashMap<String, ConcurrentLinkedQueue<JSONObject>>();
	static int msgId = 1000;

	public static void main(String[] args) throws Exception {
		serve(args, 8301, "/", new QQWebService(), "QQ web service stand-in");
	}

	/** Serves handler at path on 127.0.0.1, on the port given as args[0] or defaultPort. */
	static void serve(String[] args, int defaultPort, String path, HttpHandler handler, String name) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, handler);
		server.start();
		System.out.println(name + " on http://127.0.0.1:" + port + path);
	}

	public void handle(HttpExchange ex) {
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(IOUtils.toString(ex.getRequestBody(), "UTF-8")));
			JSONObject r = new JSONObject(q.containsKey("r") ? q.get("r") : "{}");
			String path = ex.getRequestURI().getPath(), uin = q.get("uin");
			String psid = r.has("psessionid") ? r.optString("psessionid") : q.get("psessionid");
			String self = psid == null ? null : sessions.get(psid);
			if (path.equals("/check")) {
				if (signedBefore.contains(uin)) {
					reply(ex, "ptui_checkVC('0','!QQ','');");
					return;
				}
				String[] c = { Long.toHexString(RND.nextLong()), "" + (char) ('A' + RND.nextInt(26)) + (char) ('A' + RND.nextInt(26))
						+ (char) ('A' + RND.nextInt(26)) + (char) ('A' + RND.nextInt(26)) };
				challenges.put(uin, c);
				System.out.println("check code for " + uin + ": " + c[1]);
				reply(ex, "ptui_checkVC('1','" + c[0] + "','');");
			} else if (path.equals("/getimage")) {
				String[] c = challenges.get(uin);
				if (c == null || !c[0].equals(q.get("cap_cd"))) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				BufferedImage img = new BufferedImage(130, 53, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 130, 53);
				g.setColor(Color.BLUE);
				g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
				g.drawString(c[1], 15, 38);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.size());
				ex.getResponseBody().write(png.toByteArray());
				ex.close();
			} else if (path.equals("/login")) {
				String u = q.get("u"), p = q.get("p"), code = q.get("verifycode");
				String[] c = challenges.remove(u);
				if (p == null || p.length() == 0) {
					reply(ex, "ptuiCB('3','0','','0','您输入的帐号或密码不正确，请重新输入。', '');");
				} else if (c == null ? !"!QQ".equals(code) || !signedBefore.contains(u) : !c[1].equalsIgnoreCase(code)) {
					reply(ex, "ptuiCB('4','0','','0','您输入的验证码不正确，请重新输入。', '');");
				} else {
					signedBefore.add(u);
					String token = Long.toHexString(RND.nextLong());
					ptwebqq.put(token, u);
					ex.getResponseHeaders().add("Set-Cookie", "ptwebqq=" + token + "; PATH=/");
					reply(ex, "ptuiCB('0','0','','0','登录成功！', 'QQ" + u + "');");
				}
			} else if (path.equals("/channel/login2")) {
				String u = ptwebqq.remove(r.optString("ptwebqq"));
				if (u == null) {
					reply(ex, "{\"retcode\":103,\"errmsg\":\"\"}");
					return;
				}
				String id = Long.toHexString(RND.nextLong());
				sessions.put(id, u);
				reply(ex, new JSONObject().put("retcode", 0).put("result", new JSONObject().put("uin", u)
						.put("vfwebqq", Long.toHexString(RND.nextLong())).put("psessionid", id).put("status", "online")).toString());
			} else if (self == null && path.startsWith("/channel/")) {
				reply(ex, "{\"retcode\":121,\"errmsg\":\"\"}");
			} else if (path.equals("/channel/poll2")) {
				JSONArray result = new JSONArray();
				ConcurrentLinkedQueue<JSONObject> in = inbox(self);
				// The queue is drained and answered at once, so an empty inbox gives retcode 102
				// straight away; the real poll2 is a long poll that holds the request open until a
				// message comes or it times out.
				for (JSONObject m; (m = in.poll()) != null;) {
					result.put(new JSONObject().put("poll_type", "message").put("value", m));
				}
				reply(ex, result.length() == 0 ? "{\"retcode\":102,\"errmsg\":\"\"}"
						: new JSONObject().put("retcode", 0).put("result", result).toString());
			} else if (path.equals("/channel/send_buddy_msg2")) {
				JSONArray content = new JSONArray(r.getString("content"));
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < content.length(); i++) {
					if (content.get(i) instanceof String) {
						text.append(content.get(i));
					}
				}
				// Unlike the real service, which delivers the message to the buddy, this stub only
				// prints it and puts nothing in that uin's inbox, so an account signed in here
				// never gets it from poll2.
				System.out.println("QQ " + self + " -> " + r.getString("to") + ": " + text);
				reply(ex, "{\"retcode\":0,\"result\":\"ok\"}");
			} else if (path.equals("/channel/logout2")) {
				sessions.remove(psid);
				reply(ex, "{\"retcode\":0,\"result\":\"ok\"}");
			} else if (path.equals("/inject")) {
				JSONArray content = new JSONArray().put(new JSONArray().put("font").put(new JSONObject().put("size", 10)
						.put("color", "000000").put("name", "宋体"))).put(q.get("text"));
				inbox(q.get("to")).add(new JSONObject().put("msg_id", ++msgId).put("from_uin", q.get("from")).put("to_uin", q.get("to"))
						.put("msg_type", 9).put("reply_ip", "127.0.0.1").put("time", System.currentTimeMillis() / 1000).put("content", content));
				System.out.println("QQ " + q.get("from") + " => " + q.get("to") + ": " + q.get("text"));
				reply(ex, "ok");
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			System.out.println("QQ web service stand-in: " + ex.getRequestURI() + " " + e);
		} finally {
			ex.close();
		}
	}

	static ConcurrentLinkedQueue<JSONObject> inbox(String uin) {
		inbox.putIfAbsent(uin, new ConcurrentLinkedQueue<JSONObject>());
		return inbox.get(uin);
	}

	/** name=value pairs of a query string or form body, URL-decoded as UTF-8. */
	static Map<String, String> form(String raw) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String p : (raw == null ? "" : raw).split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static void reply(HttpExchange ex, String body) throws Exception {
		byte[] b = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
