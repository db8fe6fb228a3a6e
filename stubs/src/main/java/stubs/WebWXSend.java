/*
 * Stand-in for web WeChat's send call (webwxsendmsg) that tools/TXTools.wx_webwxsendmsg posts a
 * reply to. Prints "WebWX <from> -> <to>: <text>"; a request without a session (Sid) gets Ret 1101.
 *   POST /cgi-bin/mmwebwx-bin/webwxsendmsg  {"BaseRequest":{"Uin","Sid","Skey","DeviceID"},"Msg":{"Type":1,"Content",
 *        "FromUserName","ToUserName","LocalID","ClientMsgId"}}   {"BaseResponse":{"Ret":0,"ErrMsg":""},"MsgID","LocalID"}
 * Usage: WebWXSend [port=8303]
 */
package stubs;

import atg.taglib.json.util.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;


import org.apache.commons.io.IOUtils;

public class WebWXSend implements HttpHandler {

	static long msgId = 1000;

	public static void main(String[] args) throws Exception {
		QQWebService.serve(args, 8303, "/cgi-bin/mmwebwx-bin/webwxsendmsg", new WebWXSend(), "web WeChat send stand-in");
	}

	public void handle(HttpExchange ex) {
		try {
			JSONObject req = new JSONObject(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
			JSONObject msg = req.getJSONObject("Msg");
			if (req.getJSONObject("BaseRequest").optString("Sid").length() == 0) {
				QQWebService.reply(ex, "{\"BaseResponse\":{\"Ret\":1101,\"ErrMsg\":\"\"}}");
				return;
			}
			System.out.println("WebWX " + msg.optString("FromUserName") + " -> " + msg.optString("ToUserName") + ": "
					+ msg.optString("Content"));
			QQWebService.reply(ex, new JSONObject().put("BaseResponse", new JSONObject().put("Ret", 0).put("ErrMsg", ""))
					.put("MsgID", "" + (++msgId)).put("LocalID", msg.optString("LocalID")).toString());
		} catch (Exception e) {
			System.out.println("web WeChat send stand-in: " + e);
		} finally {
			ex.close();
		}
	}
}
