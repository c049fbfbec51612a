package org.springframework.httpclient;

import org.springframework.beans.factory.FactoryBean;

/**
 * The scanner makes this the bean class for each annotated interface and sets both properties from
 * its definition.
 */
public class HttpClientFactoryBean<T> implements FactoryBean<T>
{
	private Class<T> httpClientInterface;
	private HttpClientScannerConfigurer configurer;

	/**
	 * Returns a proxy implementing the HttpClient interface.
	 */
	@Override
	public T getObject() throws Exception
	{
		// Spring keeps the result because isSingleton is true, so each interface gets one shared
		// proxy.
		return HttpClientProxy.<T> newHttpClientProxy(this.httpClientInterface, this.configurer);
	}

	/**
	 * Returns the HttpClient interface.
	 * 
	 * @see FactoryBean#getObjectType()
	 */
	@Override
	public Class<T> getObjectType()
	{
		return this.httpClientInterface;
	}

	/**
	 * Returns always {@code true}.
	 * 
	 * @see FactoryBean#isSingleton()
	 */
	@Override
	public boolean isSingleton()
	{
		return true;
	}

	public void setHttpClientInterface(Class<T> httpClientInterface)
	{
		this.httpClientInterface = httpClientInterface;
	}

	public void setConfigurer(HttpClientScannerConfigurer configurer)
	{
		this.configurer = configurer;
	}

}
