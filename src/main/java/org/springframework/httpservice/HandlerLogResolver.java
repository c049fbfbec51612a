/*
 * Receives a ResultDecrator together with the request facade to log it, returning nothing.
 */
package org.springframework.httpservice;

public interface HandlerLogResolver extends HandlerSupport {
	public void resolveLog(ResultDecrator result, RequestFacade requestFacade);

}
