package com.pelvelio.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Container setting, as the servers of the code's day did: query parameters are decoded as
 * ISO-8859-1, and so are form bodies whose content type names no charset; the servlets
 * re-decode them to UTF-8 themselves.
 */
public class ISOParamFilter implements Filter {

	public void init(FilterConfig cfg) {
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		req.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", "ISO-8859-1");
		if (req.getCharacterEncoding() == null) {
			req.setCharacterEncoding("ISO-8859-1");
		}
		chain.doFilter(req, resp);
	}

	public void destroy() {
	}
}
