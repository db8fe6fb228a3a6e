/*
 * Stand-in for the two WeChat gateways the AT posts messages for WeChat users to:
 * the BOC send module (InterfaceServlet.sendWXMsgBack, POST /WeiBankSendModule/_bfwajax.do?name=json
 * with body json=<JSON>) and the DMZ WXSDK (WXU.wx_publicSendTxtMsg / wx_publicHangUp,
 * POST /WXINFO/WXSDK/weixin with action=...&openId=...&wid=...[&content=...]), and the attention
 * servlet test/RSTest posts to (POST /online/CarnivalWechatAttentionServlet).
 * The AT only logs or ignores the reply, so every request is printed and answered 200 {"result":"ok"}.
 * Usage: WXGateway [port=8190]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WXGateway implements HttpHandler {

	public static void main(String[] args) throws IOException {
		QQWebService.serve(args, 8190, "/", new WXGateway(), "WX gateway (/WeiBankSendModule/_bfwajax.do, /WXINFO/WXSDK/weixin)");
	}

	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int k;
		while ((k = in.read(buf)) > 0) {
			body.write(buf, 0, k);
		}
		String path = ex.getRequestURI().getPath();
		boolean known = "POST".equals(ex.getRequestMethod())
				&& (path.equals("/WeiBankSendModule/_bfwajax.do") || path.equals("/WXINFO/WXSDK/weixin")
						|| path.equals("/online/CarnivalWechatAttentionServlet"));
		String text = new String(body.toByteArray(), "UTF-8").replace("\r", "\\r").replace("\n", "\\n");
		System.out.println("WX<-AT " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + text
				+ (known ? "" : "  (not handled: 404)"));
		byte[] reply = (known ? "{\"result\":\"ok\"}" : "{\"result\":\"not handled\"}").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(known ? 200 : 404, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}
}
