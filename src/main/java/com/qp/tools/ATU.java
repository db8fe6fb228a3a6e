/*
 * Static helpers for strings and network addresses: a null-or-empty test, a UTF-8 percent-encoding
 * round trip, the client address of a servlet request, a check of an address against this host's
 * interfaces, a split of a dotted address, and a JavaScript-style unescape. Each method works
 * alone except unescape2, which relies on isHex, and decodeStr, which delegates to unescape2.
 */
package com.qp.tools;

import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.ATUtility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATU {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	/**
	 * True for null or empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Transport encoding of push payloads: UTF-8 percent-encoding, spaces as %20 (URL- and JSON-safe).
	 */
	public static String encodeUTF2(String s) {
		try {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so replacing '+'
			// afterwards only changes spaces: "a b+c" gives "a%20b%2Bc".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			// If encoding fails, the error is logged and the input is returned unencoded.
			return s;
		}
	}

	public static String decodeUTF2(String s) {
		try {
			// URLDecoder turns '+' back into a space; a malformed sequence such as a trailing "%4"
			// throws, which is logged and gives the input unchanged.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			return s;
		}
	}

	public static String getColineNo() {
		return ATUtility.getColineNo();
	}

	public static String getIpAddr(HttpServletRequest request) {
		// X-Forwarded-For is preferred; an empty or "unknown" header falls back to the socket's
		// peer address.
		String ip = request.getHeader("X-Forwarded-For");
		if (isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip.split(",")[0].trim();
	}

	/**
	 * True when the address is one of this host's.
	 */
	public static boolean isSelfIpMatch(String ip) throws Exception {
		if (isEmpty(ip)) {
			return false;
		}
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis.hasMoreElements()) {
			Enumeration<InetAddress> as = nis.nextElement().getInetAddresses();
			while (as.hasMoreElements()) {
				// This is an exact text match against getHostAddress, so only the same textual
				// form of an address matches.
				if (ip.trim().equals(as.nextElement().getHostAddress())) {
					return true;
				}
			}
		}
		return false;
	}

	public static String[] getIPEndNessArr(String ip) {
		if (ip == null) {
			return null;
		}
		String[] parts = ip.trim().split("\\.");
		// Anything with fewer than four dot-separated parts gives null ("10.1.2"); four or more
		// parts are returned as they are.
		return parts.length < 4 ? null : parts;
	}

	public static void printSelfIpIpInfo() throws Exception {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis.hasMoreElements()) {
			NetworkInterface ni = nis.nextElement();
			Enumeration<InetAddress> as = ni.getInetAddresses();
			while (as.hasMoreElements()) {
				LogUtil.info("self ip " + ni.getName() + " " + as.nextElement().getHostAddress(), SKIP_Logger);
			}
		}
	}

	/**
	 * JavaScript-style unescape: %XX and %uXXXX.
	 */
	public static String unescape2(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// The %uXXXX form is tried first, so "%u0041" is read as one character and not as "%u"
			// followed by text.
			if (c == '%' && i + 1 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(s, i + 1, 2)) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int n) {
		// The bounds check makes a truncated escape at the end of the string fail the test instead
		// of throwing.
		if (from + n > s.length()) {
			return false;
		}
		for (int i = from; i < from + n; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Inverse of ATUtility.encodeStr.
	 */
	public static String decodeStr(String s) {
		return unescape2(s);
	}
}
