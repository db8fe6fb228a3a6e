/*
 * Helper of the SMS and Fetion client stand-ins (com.umpay.bank.SMSClient, net.solosky.litefetion.LiteFetion):
 * a local TCP port that stands in for the far end of those networks. Each line a connected client
 * types (e.g. with `nc 127.0.0.1 <port>`) is handed to the stand-in as an incoming message, and each
 * line the stand-in sends is printed and written to every connected client.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinePort {

	public interface Listener {
		void line(String line);
	}

	private final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();

	/** Listens on host:port in a daemon thread; a port that cannot be bound is reported and left. */
	public LinePort(final String name, String host, int port, final Listener listener) {
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(host, port));
		} catch (Exception e) {
			System.out.println(name + " stand-in cannot listen on " + host + ":" + port + ": " + e);
			return;
		}
		System.out.println(name + " stand-in: type incoming lines on " + host + ":" + port);
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						final PrintWriter w = new PrintWriter(s.getOutputStream(), true);
						clients.add(w);
						daemon(new Runnable() {
							public void run() {
								try {
									BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
									for (String l; (l = r.readLine()) != null;) {
										if (l.trim().length() > 0) {
											listener.line(l.trim());
										}
									}
								} catch (Exception e) {
									System.out.println(name + " stand-in: " + e);
								}
								clients.remove(w);
							}
						});
					} catch (Exception e) {
						System.out.println(name + " stand-in: " + e);
						return;
					}
				}
			}
		});
	}

	public void print(String line) {
		System.out.println(line);
		for (PrintWriter w : clients) {
			w.println(line);
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
