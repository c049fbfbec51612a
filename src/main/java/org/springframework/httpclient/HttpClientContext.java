/*
 * Per-call state that the proxy creates for each interface invocation and passes to the processor
 * and to every interceptor. It holds the method description and URL mapper fixed at construction,
 * the raw arguments, the converted request parameter an interceptor may produce, the processor's
 * raw result, and the final value the proxy returns; nothing is synchronised, and a new instance
 * is built for each call.
 */
package org.springframework.httpclient;

public class HttpClientContext
{
	/*
	 * 接口方法描述
	 */
	private HttpClientMethod httpClientMethod = null;

	/*
	 * 接口URL映射，供位置解析器使用
	 */
	private HttpClientURLMapper httpClientURLMapper = null;
	/*
	 * 执行方法的入参
	 */
	private Object[] parameters = null;
	/*
	 * httpclient的入参，如httpclient的入参是json，有些时候还会进行一些转换
	 */
	private Object httpclientParameter = null;
	/*
	 * httpclient的结果
	 */
	private Object httpclientResult = null;
	/*
	 * 执行结果，指外部方法执行的结果
	 */
	private Object result = null;

	public HttpClientContext(HttpClientMethod httpClientMethod, HttpClientURLMapper urlMapper)
	{
		// Leaves parameters null; setParameters can supply them later.
		this(httpClientMethod, urlMapper, null);
	}

	public HttpClientContext(HttpClientMethod httpClientMethod, HttpClientURLMapper urlMapper, Object[] parameters)
	{
		super();
		this.httpClientMethod = httpClientMethod;
		this.httpClientURLMapper = urlMapper;
		this.parameters = parameters;
	}

	public HttpClientMethod getHttpClientMethod()
	{
		return httpClientMethod;
	}

	public HttpClientURLMapper getHttpClientURLMapper()
	{
		return httpClientURLMapper;
	}

	public Object[] getParameters()
	{
		return parameters;
	}

	public void setParameters(Object[] parameters)
	{
		this.parameters = parameters;
	}

	public Object getHttpclientParameter()
	{
		return httpclientParameter;
	}

	/**
	 * Set in an interceptor's preHandle, e.g. the JSON text of the arguments; stays null until one
	 * sets it.
	 */
	public void setHttpclientParameter(Object httpclientParameter)
	{
		this.httpclientParameter = httpclientParameter;
	}

	public Object getHttpclientResult()
	{
		return httpclientResult;
	}

	public void setHttpclientResult(Object httpclientResult)
	{
		this.httpclientResult = httpclientResult;
	}

	public Object getResult()
	{
		return result;
	}

	/**
	 * This is what the proxy method returns. An interceptor sets it; with no interceptors the proxy
	 * sets the processor's result.
	 */
	public void setResult(Object result)
	{
		this.result = result;
	}
}
