/*
 * Callback contract around a client call, each stage getting the shared HttpClientContext;
 * errorHandle returns a boolean and declares no checked exception.
 */
package org.springframework.httpclient;

public interface IHttpClientInterceptor {
	public void preHandle(HttpClientContext httpClientContext) throws Exception;

	public void aftertHandle(HttpClientContext httpClientContext) throws Exception;

	public boolean errorHandle(HttpClientContext httpClientContext, Exception exception);

	public void completeHandle(HttpClientContext httpClientContext) throws Exception;
}
