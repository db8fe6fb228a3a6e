/*
 * Stand-in for the LiteFetion client (net.solosky.litefetion.LiteFetion): only the members
 * db/TXInfo and tools/TXTools call. The Fetion network is a local port (setServer, stubs.LinePort):
 * a line "<fetionNo> <fromUserId> <text>" typed there is a message to the logged-in client of
 * fetionNo, and every message a client sends is printed there and on standard output as
 * "Fetion <fetionNo> -> <userId>: <text>".
 */
package net.solosky.litefetion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.solosky.litefetion.bean.Buddy;
import stubs.LinePort;

public class LiteFetion {

	private static LinePort server;
	private static final Map<String, LiteFetion> online = new ConcurrentHashMap<String, LiteFetion>();

	private String mobile;
	private final ConcurrentLinkedQueue<String[]> inbox = new ConcurrentLinkedQueue<String[]>();

	public LiteFetion() {
	}

	/** Opens the Fetion network's port once. */
	public static synchronized void setServer(String host, int port) {
		if (server == null) {
			server = new LinePort("Fetion", host, port, new LinePort.Listener() {
				public void line(String line) {
					String[] p = line.split(" ", 3);
					LiteFetion to = online.get(p[0]);
					if (p.length == 3 && to != null) {
						to.inbox.add(new String[] { p[1], p[2] });
					} else {
						server.print("Fetion: nobody online as " + p[0] + " (or no text)");
					}
				}
			});
		}
	}

	/** Any non-empty password is taken; verifyCode is not asked for. */
	public boolean login(String mobile, String password, String verifyCode) {
		if (server == null || password == null || password.length() == 0) {
			return false;
		}
		this.mobile = mobile;
		online.put(mobile, this);
		return true;
	}

	/** The messages received since the last call, each {fromUserId, text}. */
	public List<String[]> pollMessages() {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] m; (m = inbox.poll()) != null;) {
			l.add(m);
		}
		return l;
	}

	public void logout() {
		if (mobile != null) {
			online.remove(mobile, this);
		}
	}

	public Buddy getBuddyByUserId(int userId) {
		return new Buddy(userId);
	}

	public void sendMessage(Buddy buddy, String message, boolean isSms) {
		String line = "Fetion " + mobile + " -> " + buddy.getUserId() + ": " + message;
		if (server != null) {
			server.print(line);
		} else {
			System.out.println(line);
		}
	}
}
