/*
 * Serves a GBK-encoded transcript from a local server that MainOutput.withServer registers under
 * recordDataServer, runs RecordRead.main, and expects both paragraphs to be printed decoded and
 * joined without the newline.
 */
package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import com.pelvelio.servlet.MainOutput;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;

public class RecordReadTest {

	@Test
	public void readsTheGbkTranscriptFromTheConfiguredServer() throws Exception {
		String out = MainOutput.withServer("recordDataServer", "/ZIM/record_data/20120707/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] b = "<p>您好</p>\n<p>再见</p>\n".getBytes("GBK");
				// Only a path ending in that timestamp suffix gets 200; any other request gets 404
				// with the same body.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("_20120707153158.html") ? 200 : 404, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		}, () -> RecordRead.main(new String[0]));
		assertTrue(out, out.contains("text===<p>您好</p><p>再见</p>"));
	}
}
