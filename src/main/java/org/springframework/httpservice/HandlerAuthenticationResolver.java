/*
 * Decides by a boolean whether a call to this path and method, with its data, is authenticated.
 */
package org.springframework.httpservice;

public interface HandlerAuthenticationResolver extends HandlerSupport {
	public boolean resolveAuthentication(String path, String method, Object obj, RequestFacade requestFacade);
}
