/*
 * Stands up a server for the wxAttentionServer setting at the servlet path and runs RSTest.main.
 * It checks that the reply "ok" is printed, and that the request body, URL-decoded as UTF-8,
 * equals the expected JSON exactly.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvelio.servlet.MainOutput;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.URLDecoder;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class RSTestTest {

	@Test
	public void postsTheEncodedJsonToTheConfiguredServerAndPrintsTheReply() throws Exception {
		// A one-element array lets the anonymous handler, which can only capture effectively final
		// locals, pass the body back.
		final String[] got = new String[1];
		String out = MainOutput.withServer("wxAttentionServer", "/online/CarnivalWechatAttentionServlet", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got[0] = IOUtils.toString(ex.getRequestBody(), "UTF-8");
				// A length of 2 matches the two bytes of "ok".
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		}, () -> RSTest.main(new String[0]));
		assertTrue(out, out.contains("wxSendRet:ok"));
		assertEquals("{\"openid\":\"oExampleOpenId00000000000000\",\"timestamp\" : \"1402582539315\"}",
				URLDecoder.decode(got[0], "UTF-8"));
	}
}
