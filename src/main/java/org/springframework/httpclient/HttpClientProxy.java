/*
 * Dynamic-proxy handler behind every scanned HttpClient interface. Each call builds an
 * HttpClientMethod, picks the first URL mapper whose expression matches the method's full
 * signature, falls back to the configurer's default resolver, processor and interceptor where the
 * mapper has none, and runs a new HttpClientContext through the interceptors and the processor.
 * The configurer is read on every call, so changes to its mappers or defaults apply to later
 * calls.
 */
package org.springframework.httpclient;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;

import org.springframework.util.PatternMatchUtils;

public class HttpClientProxy implements InvocationHandler, Serializable
{
	private static final long serialVersionUID = -5928881955827940465L;
	private HttpClientScannerConfigurer configurer = null;

	public HttpClientProxy(HttpClientScannerConfigurer configurer)
	{
		super();
		this.configurer = configurer;
	}

	public Object invoke(Object proxy, Method method, Object[] parameters) throws Throwable
	{
		// toString, equals and hashCode belong to the proxy itself, not to the remote interface.
		if (method.getDeclaringClass() == Object.class)
			return "equals".equals(method.getName()) ? proxy == parameters[0] : method.invoke(this, parameters);

		// Built fresh on each call, so the annotations are re-read every time.
		HttpClientMethod httpClientMethod = new HttpClientMethod(method);

		HttpClientURLMapper urlMapper = matchURLMapper(httpClientMethod);
		if (urlMapper == null)
			throw new IllegalStateException("not found url mapper," + httpClientMethod.getFullName());
		// 判断HttpClientURLMapper是否设置位置解析器，如何没有设置，使用全局的位置解析器
		if (urlMapper.getHandlerURLResolver() == null)
			urlMapper.setHandlerURLResolver(configurer.getDefHandlerURLResolver());

		// 创建上下文对象
		HttpClientContext context = new HttpClientContext(httpClientMethod, urlMapper, parameters);

		// 接口处理器没有配置，使用全局接口处理器
		IHttpClientProcessor processor = urlMapper.getHttpClientProcessor();
		if (processor == null)
			processor = configurer.getDefHttpClientProcessor();
		if (processor == null)
			throw new IllegalStateException("not found IHttpClientProcessor at " + httpClientMethod.getFullName());

		// 拦截器获取
		IHttpClientInterceptor[] interceptors = urlMapper.getHttpClientInterceptors();
		// The single default interceptor is used only when the mapper defines none.
		if ((interceptors == null || interceptors.length == 0) && (configurer.getDefHttpClientInterceptor() != null))
			interceptors = new IHttpClientInterceptor[] { configurer.getDefHttpClientInterceptor() };

		// 拦截器不为空才作处理
		if (interceptors != null && interceptors.length > 0)
		{
			// 如果只有一个拦截器，不循环
			if (interceptors.length == 1)
			{
				IHttpClientInterceptor interceptor = interceptors[0];
				try
				{
					interceptor.preHandle(context);
					Object httpclientResult = processor.call(context);
					context.setHttpclientResult(httpclientResult);
					interceptor.aftertHandle(context);
				} catch (Exception ex)
				{
					// Failures from preHandle, the processor or aftertHandle go to errorHandle and
					// then on to the caller.
					interceptor.errorHandle(context, ex);
					throw ex;
				} finally
				{
					interceptor.completeHandle(context);
				}
			} else
			{
				try
				{
					// All preHandle calls run in array order before the processor, then all
					// aftertHandle calls in the same order; if one preHandle throws, errorHandle
					// and completeHandle still run on every interceptor, including later ones
					// whose preHandle never ran.
					for (IHttpClientInterceptor interceptor : interceptors)
					{
						interceptor.preHandle(context);
					}
					Object httpclientResult = processor.call(context);
					context.setHttpclientResult(httpclientResult);
					for (IHttpClientInterceptor interceptor : interceptors)
					{
						interceptor.aftertHandle(context);
					}
				} catch (Exception ex)
				{
					for (IHttpClientInterceptor interceptor : interceptors)
					{
						interceptor.errorHandle(context, ex);
					}
					throw ex;
				} finally
				{
					for (IHttpClientInterceptor interceptor : interceptors)
					{
						interceptor.completeHandle(context);
					}
				}
			}
		} else
		{
			// With no interceptors the processor's own result is returned.
			context.setResult(processor.call(context));
		}
		// With interceptors this is whatever one of them stored as result; if none did, null is
		// returned.
		return context.getResult();
	}

	private HttpClientURLMapper matchURLMapper(HttpClientMethod httpClientMethod)
	{
		Iterator<HttpClientURLMapper> iterator = this.configurer.getHttpClientURLMappers().iterator();
		HttpClientURLMapper urlMapper = null;

		while (iterator.hasNext())
		{
			urlMapper = iterator.next();
			// List order decides overlaps: e.g. "*UserClient.*" matches any signature containing
			// "UserClient.", and the first such mapper wins over later, more specific ones.
			if (PatternMatchUtils.simpleMatch(urlMapper.getExpression(), httpClientMethod.getFullName()))
				return urlMapper;
		}
		return null;
	}

	public static <T> T newHttpClientProxy(Class<T> mapperInterface, HttpClientScannerConfigurer configurer)
	{
		// Uses the interface's own class loader; the unchecked cast holds because the proxy
		// implements just that interface.
		ClassLoader classLoader = mapperInterface.getClassLoader();
		Class<?>[] interfaces = new Class[] { mapperInterface };
		HttpClientProxy proxy = new HttpClientProxy(configurer);
		return (T) Proxy.newProxyInstance(classLoader, interfaces, proxy);
	}
}
