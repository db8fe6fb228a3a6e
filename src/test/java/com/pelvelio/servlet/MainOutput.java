package com.pelvelio.servlet;

import com.pelvelio.db.ConfInfo;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

/**
 * Runs a developer main the way its users do and returns what it prints.
 */
public class MainOutput {

	public interface Main {
		void run() throws Exception;
	}

	/** What main prints to System.out. */
	public static String of(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	/**
	 * What main prints while the settings key (host:port) points at a local HTTP server answering path
	 * with handler.
	 */
	public static String withServer(String key, String path, HttpHandler handler, Main main) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, handler);
		server.start();
		String oldKey = ConfInfo.pBase.getProperty(key);
		ConfInfo.pBase.setProperty(key, "127.0.0.1:" + server.getAddress().getPort());
		try {
			return of(main);
		} finally {
			ConfInfo.pBase.setProperty(key, oldKey);
			server.stop(0);
		}
	}
}
