/*
 * Converts raw parameter data into another Object, with the request facade at hand.
 */
package org.springframework.httpservice;

public interface HandlerParameterResolver extends HandlerSupport {
	public Object resolveParameter(Object obj, RequestFacade requestFacade);

}
