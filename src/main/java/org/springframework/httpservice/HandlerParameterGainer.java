/*
 * Pulls raw parameter data out of an HttpServletRequest, with the facade at hand, and may fail
 * with IOException.
 */
package org.springframework.httpservice;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface HandlerParameterGainer extends HandlerSupport {
	public Object gainParameter(HttpServletRequest request, RequestFacade requestFacade) throws IOException;
}
