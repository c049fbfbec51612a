/*
 * Base of every handler contract here: reports whether a content type string is handled.
 */
package org.springframework.httpservice;

public interface HandlerSupport {
	public boolean supports(String contentType);
}
