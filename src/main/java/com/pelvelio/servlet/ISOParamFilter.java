package com.pelvelio.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Container setting: query and form parameters are decoded as ISO-8859-1, as the servers of the
 * code's day did; the servlets re-decode them to UTF-8 themselves.
 */
public class ISOParamFilter implements Filter {

	public void init(FilterConfig cfg) {
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		req.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", "ISO-8859-1");
		req.setCharacterEncoding("ISO-8859-1");
		chain.doFilter(req, resp);
	}

	public void destroy() {
	}
}
