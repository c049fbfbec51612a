/*
 * Contract for performing the call itself from the context and returning its result.
 */
package org.springframework.httpclient;

public interface IHttpClientProcessor {
	public Object call(HttpClientContext httpClientContext) throws Exception;
}
