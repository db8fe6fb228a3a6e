/*
 * Stand-in for the Weibo sign-in service (SSO login) that tools/TXTools logs Weibo accounts into.
 * Any non-empty password is taken; the check code ("door") is passed along and not asked for.
 *   POST /sso/login  username=&password=&door=   {"retcode":"0","uid":"<uid>","nick":"<nick>"}
 *                                                or {"retcode":"101","reason":"..."}
 * Usage: WeiBoLogin [port=8302]
 */
package stubs;

import atg.taglib.json.util.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Map;

import org.apache.commons.io.IOUtils;

public class WeiBoLogin implements HttpHandler {

	public static void main(String[] args) throws Exception {
		QQWebService.serve(args, 8302, "/sso/login", new WeiBoLogin(), "Weibo login stand-in");
	}

	public void handle(HttpExchange ex) {
		try {
			Map<String, String> f = QQWebService.form(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
			String user = f.get("username"), password = f.get("password");
			boolean ok = user != null && password != null && password.length() > 0;
			System.out.println("Weibo login " + user + (ok ? " ok" : " refused"));
			QQWebService.reply(ex, ok ? new JSONObject().put("retcode", "0").put("uid", "" + (user.hashCode() & 0x7fffffff))
					.put("nick", "weibo_" + user).toString() : "{\"retcode\":\"101\",\"reason\":\"登录名或密码错误\"}");
		} catch (Exception e) {
			System.out.println("Weibo login stand-in: " + e);
		} finally {
			ex.close();
		}
	}
}
