package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class RecordReadTest {

	@Test
	public void readsTheGbkTranscriptFromTheConfiguredServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ZIM/record_data/20120707/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] b = "<p>您好</p>\n<p>再见</p>\n".getBytes("GBK");
				ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("_20120707153158.html") ? 200 : 404, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		String oldKey = ConfInfo.pBase.getProperty("recordDataServer");
		ConfInfo.pBase.setProperty("recordDataServer", "127.0.0.1:" + server.getAddress().getPort());
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			RecordRead.main(new String[0]);
		} finally {
			System.setOut(old);
			ConfInfo.pBase.setProperty("recordDataServer", oldKey);
			server.stop(0);
		}
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").contains("text===<p>您好</p><p>再见</p>"));
	}
}
