package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class InterfaceServletMainTest {

	@Test
	public void mainPostsBothJsonFormsToTheConfiguredWebApp() throws Exception {
		final List<String> got = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/WXService/service", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got.add(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		});
		server.start();
		String oldKey = ConfInfo.pBase.getProperty("webAppServer");
		ConfInfo.pBase.setProperty("webAppServer", "127.0.0.1:" + server.getAddress().getPort());
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			InterfaceServlet.main(new String[0]);
		} finally {
			System.setOut(old);
			ConfInfo.pBase.setProperty("webAppServer", oldKey);
			server.stop(0);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out, out.contains("\"channel\"=\"01\"") && out.contains("调用接口--状态：200") && out.contains("调用接口--结果：ok"));
		assertEquals(2, got.size());
		assertTrue(got.get(0), URLDecoder.decode(got.get(0), "UTF-8").startsWith("json={\"method\":\"OnLineService\""));
		assertTrue(got.get(1), URLDecoder.decode(got.get(1), "UTF-8").startsWith("json=%%%%%%%%%%{\"method\""));
	}
}
