/*
 * Describes one reflected method for a remote call: its full signature (Method.toString, used for
 * logging and for URL mapper matching), the remote method name, optional parameter names and the
 * service name.
 */
package org.springframework.httpclient;

import java.lang.reflect.Method;

import org.springframework.core.util.ParameterNameHelper;
import org.springframework.httpclient.annotation.HttpClient;
import org.springframework.service.annotation.ServiceMethodName;

public class HttpClientMethod
{
	private Method method = null;
	private String fullName = null;
	private String methodName = null;
	private String serviceName = null;
	private String[] parameterNames;

	public HttpClientMethod(Method method)
	{
		super();
		this.method = method;
		this.fullName = method.toString();
		ServiceMethodName smn = method.getAnnotation(ServiceMethodName.class);
		if (smn != null)
		{
			this.parameterNames = smn.parameterNames();
			// 如果有配置方法名称，使用配置方法名称
			if (smn.name().trim().length() > 0)
			{
				this.methodName = smn.name();
			}
		}
		// Falls back to the Java method name when there is no annotation or its name is blank.
		if (methodName == null || methodName.trim().length() == 0)
			this.methodName = method.getName();

		// Names are read from the method itself only when it is declared on a class; for interface
		// methods, which is what the proxy passes, they come only from the annotation and may stay
		// null.
		if ((parameterNames == null || parameterNames.length == 0) && (!method.getDeclaringClass().isInterface()))
		{
			this.parameterNames = ParameterNameHelper.getMethodParamNames(method);
		} 

		HttpClient httpClient = method.getDeclaringClass().getAnnotation(HttpClient.class);
		// serviceName stays null unless the declaring type carries HttpClient with a non-blank
		// name.
		if ((httpClient != null) && (httpClient.name().trim().length() > 0))
		{
			this.serviceName = httpClient.name();
		}
	}

	public Method getMethod()
	{
		return method;
	}

	public String getFullName()
	{
		return fullName;
	}

	public String[] getParameterNames()
	{
		return parameterNames;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

}
