package com.qp.tools;

import com.pelvelio.db.ConfInfo;
import com.pelvelio.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP requests (HttpURLConnection) and the HTTP publish to the push server.
 */
public class HttpUtil {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public enum TX_METHOD {
		GET, POST
	}

	/**
	 * Sends body (already encoded by the caller) in charset and returns the reply body read in charset.
	 * x is unused and b is always true at the call sites; contentType is set when given.
	 * A failed request is logged and gives "".
	 */
	public static String httpConReq(String url, String method, String body, String charset, int connectMs,
			int readMs, Object x, boolean b, String contentType) {
		try {
			return request(url, method, body, charset, connectMs, readMs, contentType);
		} catch (Exception e) {
			LogUtil.error("httpConReq failed " + url, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
			return "";
		}
	}

	/**
	 * POST of a form body (UTF-8); returns the reply body.
	 */
	public static String httpJson(String url, String formBody) throws IOException {
		return request(url, TX_METHOD.POST.name(), formBody, "UTF-8", 10000, 10000,
				"application/x-www-form-urlencoded; charset=UTF-8");
	}

	private static String request(String url, String method, String body, String charset, int connectMs,
			int readMs, String contentType) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod(method);
			con.setConnectTimeout(connectMs);
			con.setReadTimeout(readMs);
			con.setUseCaches(false);
			if (contentType != null) {
				con.setRequestProperty("Content-Type", contentType);
			}
			if (body != null && !TX_METHOD.GET.name().equalsIgnoreCase(method)) {
				byte[] data = body.getBytes(charset);
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			InputStream in = con.getInputStream();
			try {
				return IOUtils.toString(in, charset);
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Publishes payload on channel (and extraChannel when not null) of the push server in use
	 * (nowOpenfireIp), as LongPollPub.sendPubMsg does. Failures are logged, never thrown.
	 */
	public static void sendPubMsg(String payload, String channel, String extraChannel) {
		try {
			String host = ConfInfo.confMapDBConf.get("nowOpenfireIp");
			if (ATU.isEmpty(host)) {
				LogUtil.error("sendPubMsg no nowOpenfireIp, dropped " + channel + " " + payload, SKIP_Logger);
				return;
			}
			String urlStr = "http://" + host + "/pub?id=" + channel;
			if (extraChannel != null) {
				urlStr = urlStr + "/" + extraChannel;
			}
			LogUtil.debug(urlStr + " sendPubMsg " + payload, SKIP_Logger);
			String msg = ATU.encodeUTF2(payload);
			String ret = httpConReq(urlStr + "&_=" + System.currentTimeMillis(), TX_METHOD.POST.name(), msg, "UTF-8",
					60000, 60000, null, true, null);
			if (ret != null && (ret.indexOf("published_messages") != -1 || ret.indexOf("channel") != -1)) {
				LogUtil.debug("sendPubMsg ret:" + ret, SKIP_Logger);
			} else {
				Thread.sleep(100);
				String ret1 = httpConReq(urlStr + "&_=" + System.currentTimeMillis(), TX_METHOD.POST.name(), msg,
						"UTF-8", 60000, 60000, null, true, null);
				LogUtil.debug("finally sendPubMsg ret:" + ret1, SKIP_Logger);
			}
		} catch (Exception e) {
			LogUtil.error("sendPubMsg Exception " + payload, SKIP_Logger);
			LogUtil.error(e, SKIP_Logger);
		}
	}
}
