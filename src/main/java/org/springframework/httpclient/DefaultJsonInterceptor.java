/*
 * Interceptor that turns a proxy call's arguments into JSON before the processor runs and turns
 * the processor's text result back into the interface method's return type afterwards, exchanging
 * both through the per-call HttpClientContext. preHandle fills httpclientParameter, aftertHandle
 * reads httpclientResult and sets result, errorHandle only logs, and completeHandle does nothing.
 * Debug logs show each stage keyed by the method's full signature.
 */
package org.springframework.httpclient;

import com.al.common.json.JsonConverter;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultJsonInterceptor implements IHttpClientInterceptor
{
	private JsonConverter jsonConverter;
	protected static final Log logger = LogFactory.getLog(DefaultJsonInterceptor.class);
	
	public DefaultJsonInterceptor()
	{
		jsonConverter = JsonConverter.buildNormalConverter();
	}

	@Override
	public void aftertHandle(HttpClientContext context) throws Exception
	{
		Object hcResult = context.getHttpclientResult();
		if(logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder("调用接口方法为：").append(context.getHttpClientMethod().getFullName()).append(",返回报文：").append(hcResult).toString());
		}
		// A null raw result leaves the context's result unset, so the proxy returns null.
		if(hcResult == null)
			return;
		
		Method method = context.getHttpClientMethod().getMethod();
		// The generic return type lets the converter build parameterised results such as a List of
		// beans, not just the raw class.
		Type type = method.getGenericReturnType();
		Object result = null;
		if(type == null)
		{
			result = jsonConverter.toBean(hcResult.toString(), method.getReturnType());
		}else
		{
			result = jsonConverter.toBean(hcResult.toString(), method.getReturnType(), type);
		}
		if(logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder("调用接口方法为：").append(context.getHttpClientMethod().getFullName()).append(",返回对象：").append(result).toString());
		}
		context.setResult(result);
	}

	@Override
	public void completeHandle(HttpClientContext context)
	{
	}

	@Override
	public boolean errorHandle(HttpClientContext context, Exception ex)
	{
		logger.error(new StringBuilder("调用接口方法为：").append(context.getHttpClientMethod().getFullName()).append("发生异常").toString(), ex);
		return true;
	}

	@Override
	public void preHandle(HttpClientContext context) throws Exception
	{
		Object[] params = context.getParameters();
		if(logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder("调用接口方法为：").append(context.getHttpClientMethod().getFullName()).append(",入参对象：").append(params).toString());
		}
		
		// With no arguments httpclientParameter stays null; one argument is serialised on its own,
		// e.g. a bean becomes a JSON object, while two or more become one JSON array in argument
		// order.
		if(params == null || params.length == 0)
			return;
		String hcParam = null;
		if(params.length == 1)
			hcParam = jsonConverter.toJson(params[0]);
		else
			hcParam = jsonConverter.toJson(params);
		
		if(logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder("调用接口方法为：").append(context.getHttpClientMethod().getFullName()).append(",JSON转换后的入参对象：").append(hcParam).toString());
		}
		context.setHttpclientParameter(hcParam);
	}

}
