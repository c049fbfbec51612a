/*
 * Contract for turning a configured url and a call method into a service URL string.
 */
package org.springframework.httpclient;

public interface IHandlerURLResolver {
	public String resolveURL(String url, HttpClientMethod httpClientMethod);
}
