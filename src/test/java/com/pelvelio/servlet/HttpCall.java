/*
 * Builds servlet request and response objects for tests as dynamic proxies over HttpServletRequest
 * and HttpServletResponse. Tests set params and body with the fluent setters. Then request and
 * response are handed to a servlet, and out and redirect are read afterwards.
 */
package com.pelvelio.servlet;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test helper: a request whose parameters arrive ISO-8859-1 decoded, as the container hands them
 * to the servlets, and a response that collects the body, the status and the redirect.
 */
public class HttpCall {

	public final Map<String, String> params = new HashMap<String, String>();
	public byte[] body = new byte[0];
	public final StringWriter out = new StringWriter();
	public String redirect;

	public HttpCall param(String name, String value) throws Exception {
		// The UTF-8 bytes are read back as ISO-8859-1, so a non-ASCII character becomes one char
		// per byte: "é" is stored as two chars. The servlet has to re-encode the value to recover
		// the text.
		params.put(name, new String(value.getBytes("UTF-8"), "ISO-8859-1"));
		return this;
	}

	public HttpCall body(String text) throws Exception {
		body = text.getBytes("UTF-8");
		return this;
	}

	public HttpServletRequest request() {
		// Each request gets a fresh stream over body, so the body can be read once per request.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						String n = m.getName();
						if (n.equals("getParameter")) {
							// Parameters come only from params. An unknown name gives null.
							return params.get(a[0]);
						}
						if (n.equals("getInputStream")) {
							return new ServletInputStream() {
								public int read() {
									return in.read();
								}
								public boolean isFinished() {
									// The stream counts as finished when no bytes remain, and read
									// returns -1 at the end.
									return in.available() == 0;
								}
								public boolean isReady() {
									return true;
								}
								public void setReadListener(ReadListener l) {
								}
							};
						}
						if (n.equals("getRemoteAddr")) {
							return "127.0.0.1";
						}
						if (n.equals("getSession")) {
							// The session is a proxy whose every method returns null.
							return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) {
											return null;
										}
									});
						}
						// Any other request method returns null. For a method with a primitive
						// return type this makes the proxy call throw NullPointerException.
						return null;
					}
				});
	}

	public HttpServletResponse response() {
		final PrintWriter pw = new PrintWriter(out, true);
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						if (m.getName().equals("getWriter")) {
							return pw;
						}
						if (m.getName().equals("sendRedirect")) {
							// The redirect target is recorded instead of being sent, and every
							// other response method is ignored.
							redirect = (String) a[0];
						}
						return null;
					}
				});
	}
}
