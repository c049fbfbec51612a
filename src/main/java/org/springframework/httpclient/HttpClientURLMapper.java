/*
 * Holds the settings for one mapped HTTP client call: an expression, a base url, a URL resolver,
 * interceptors and a processor, each filled through setters. getServiceURL needs url and
 * handlerURLResolver set first, then hands the url to the resolver. Interceptors are kept as an
 * array, and the single-interceptor getter and setter only work on its first slot.
 */
package org.springframework.httpclient;

import org.springframework.util.Assert;

public class HttpClientURLMapper {
	/**
	 * Also used as the prefix of the assertion messages in getServiceURL, so a failure names the
	 * mapping that lacks its url or resolver.
	 */
	private String expression;//表达式

	private String url;//请求
	private IHandlerURLResolver handlerURLResolver;

	private IHttpClientInterceptor[] httpClientInterceptors;
	private IHttpClientProcessor httpClientProcessor;

	/**
	 * @return expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @param expression
	 *            要设置的 expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            要设置的 url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return handlerURLResolver
	 */
	public IHandlerURLResolver getHandlerURLResolver() {
		return handlerURLResolver;
	}

	/**
	 * @param handlerURLResolver
	 *            要设置的 handlerURLResolver
	 */
	public void setHandlerURLResolver(IHandlerURLResolver handlerURLResolver) {
		this.handlerURLResolver = handlerURLResolver;
	}

	/**
	 * @return httpClientInterceptor
	 */
	public IHttpClientInterceptor getHttpClientInterceptor() {
		// Returns null for both an unset and an empty array, otherwise the first element only.
		if (httpClientInterceptors == null || httpClientInterceptors.length == 0) {
			return null;
		}
		return httpClientInterceptors[0];
	}

	/**
	 * @param httpClientInterceptor
	 *            要设置的 httpClientInterceptor
	 */
	public void setHttpClientInterceptor(IHttpClientInterceptor httpClientInterceptor) {
		// Takes effect only while no array is set: the first call stores a one-element array, and
		// later calls are ignored, even when the array set earlier is empty.
		if (this.httpClientInterceptors == null)
			setHttpClientInterceptors(new IHttpClientInterceptor[] { httpClientInterceptor });
	}

	/**
	 * @return httpClientInterceptors
	 */
	public IHttpClientInterceptor[] getHttpClientInterceptors() {
		return httpClientInterceptors;
	}

	/**
	 * @param httpClientInterceptors
	 *            要设置的 httpClientInterceptors
	 */
	public void setHttpClientInterceptors(IHttpClientInterceptor[] httpClientInterceptors) {
		// Keeps the given array reference itself, so getHttpClientInterceptors hands back that
		// same array.
		this.httpClientInterceptors = httpClientInterceptors;
	}

	/**
	 * @return httpClientProcessor
	 */
	public IHttpClientProcessor getHttpClientProcessor() {
		return httpClientProcessor;
	}

	/**
	 * @param httpClientProcessor
	 *            要设置的 httpClientProcessor
	 */
	public void setHttpClientProcessor(IHttpClientProcessor httpClientProcessor) {
		this.httpClientProcessor = httpClientProcessor;
	}

	/**
	 * Assert.notNull throws IllegalArgumentException, e.g. expression "user.get" with no url gives
	 * "user.get 'url' is required"; the resolver's result is returned unchanged.
	 */
	public String getServiceURL(HttpClientMethod httpClientMethod) {
		Assert.notNull(url, expression + " 'url' is required");
		Assert.notNull(handlerURLResolver, expression + " 'handlerURLResolver' is required");
		return handlerURLResolver.resolveURL(url, httpClientMethod);
	}
}
