/*
 * Wraps the servlet request so the service stages share state through its attributes; each get or
 * set goes straight to the underlying request and lasts only as long as it.
 */
package org.springframework.httpservice;

import javax.servlet.http.HttpServletRequest;

/**
 * The current request as the stages see it.
 */
public class RequestFacade {
	private final HttpServletRequest request;

	public RequestFacade(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}
}
