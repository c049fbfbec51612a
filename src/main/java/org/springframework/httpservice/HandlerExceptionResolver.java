/*
 * Converts a caught Exception into an Object result; also answers supports for content types.
 */
package org.springframework.httpservice;

public interface HandlerExceptionResolver extends HandlerSupport {
	public Object resolveException(Exception e);

}
