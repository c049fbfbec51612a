package org.springframework.httpclient;

/**
 * Appends "/serviceName/methodName" to the mapper's url, leaving out the service name when the
 * method has none: the path the httpservice entry point serves.
 */
public class DefaultHandlerURLResolver implements IHandlerURLResolver
{
	@Override
	public String resolveURL(String url, HttpClientMethod httpClientMethod)
	{
		StringBuilder serviceURL = new StringBuilder(url);
		if(httpClientMethod.getServiceName() != null)
		{
			serviceURL.append("/").append(httpClientMethod.getServiceName());
		}
		return serviceURL.append("/").append(httpClientMethod.getMethodName()).toString();
	}
}
