/*
 * Runs InterfaceServlet.main against a local HTTP server that MainOutput installs at the
 * webAppServer setting. The server records each request body and answers "ok". The test checks
 * what main prints and that two form posts arrived: the first has the JSON right after "json=",
 * and the second has a prefix before it.
 */
package com.pelvelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class InterfaceServletMainTest {

	@Test
	public void mainPostsBothJsonFormsToTheConfiguredWebApp() throws Exception {
		final List<String> got = new ArrayList<String>();
		String out = MainOutput.withServer("webAppServer", "/WXService/service", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got.add(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				// Length 2 matches the two bytes of "ok". close ends the exchange so main's call
				// can return.
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		}, () -> InterfaceServlet.main(new String[0]));
		assertTrue(out, out.contains("\"channel\"=\"01\"") && out.contains("调用接口--状态：200") && out.contains("调用接口--结果：ok"));
		assertEquals(2, got.size());
		assertTrue(got.get(0), URLDecoder.decode(got.get(0), "UTF-8").startsWith("json={\"method\":\"OnLineService\""));
		assertTrue(got.get(1), URLDecoder.decode(got.get(1), "UTF-8").startsWith("json=%%%%%%%%%%{\"method\""));
	}
}
