package test;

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

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class RSTestTest {

	@Test
	public void postsTheEncodedJsonToTheConfiguredServerAndPrintsTheReply() throws Exception {
		final String[] got = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/online/CarnivalWechatAttentionServlet", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got[0] = IOUtils.toString(ex.getRequestBody(), "UTF-8");
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("ok".getBytes());
				ex.close();
			}
		});
		server.start();
		String oldKey = ConfInfo.pBase.getProperty("wxAttentionServer");
		ConfInfo.pBase.setProperty("wxAttentionServer", "127.0.0.1:" + server.getAddress().getPort());
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			RSTest.main(new String[0]);
		} finally {
			System.setOut(old);
			ConfInfo.pBase.setProperty("wxAttentionServer", oldKey);
			server.stop(0);
		}
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").contains("wxSendRet:ok"));
		assertEquals("{\"openid\":\"oExampleOpenId00000000000000\",\"timestamp\" : \"1402582539315\"}",
				URLDecoder.decode(got[0], "UTF-8"));
	}
}
