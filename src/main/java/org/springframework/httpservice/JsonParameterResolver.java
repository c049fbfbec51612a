/*
 * Turns a JSON parameter string into an argument array for the handler method stored on the
 * request under "httpServiceMethodHander", which must already be set. The text is wrapped into a
 * JSON array and loaded into the request by buildParameterMap, then each MethodParameter is
 * resolved in order by the same resolver against that request.
 */
package org.springframework.httpservice;

import com.al.common.exception.BaseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.mvc.annotation.JsonParamsWebArgumentResolver;

public class JsonParameterResolver extends AbstractHandlerSupport implements HandlerParameterResolver {
	private JsonParamsWebArgumentResolver jsonParamsWebArgumentResolver = new JsonParamsWebArgumentResolver();
	protected static final Log logger = LogFactory.getLog(JsonParameterResolver.class);

	@Override
	public Object resolveParameter(Object obj, RequestFacade requestFacade) {
		// Null input is returned as is, with nothing parsed.
		if(obj == null)
			return obj;
		String paramsValue = obj.toString().trim();
		try {
			// Wraps unless the text starts with "[" or ends with "]": {"a":1} becomes [{"a":1}],
			// while [1,2] stays.
			if (!paramsValue.startsWith("[") && !paramsValue.endsWith("]"))
				paramsValue = "[" + paramsValue + "]";
			jsonParamsWebArgumentResolver.buildParameterMap(paramsValue, requestFacade.getRequest());
		} catch (Exception e1) {
			logger.error("解析JSON参数异常:" + paramsValue, e1);
			// On a parse failure the original obj comes back, not an array, and only the error is
			// logged.
			return obj;
		}
		HttpServiceMethodHander httpServiceMethodHander = (HttpServiceMethodHander) requestFacade.getAttribute("httpServiceMethodHander");
		MethodParameter[] mps = httpServiceMethodHander.getMethodParameters();
		Object[] params = new Object[mps.length];
		for (int i = 0; i < params.length; i++) {
			MethodParameter mp = mps[i];
			ServletWebRequest request = new ServletWebRequest(requestFacade.getRequest());
			try {
				params[i] = this.jsonParamsWebArgumentResolver.resolveArgument(mp, request);
			} catch (Exception e) {
				logger.error("传入参数:" + obj);
				// Any one parameter failing aborts the whole call, naming its 1-based position.
				throw new BaseException("解析第" + (i + 1) + "个参数" + mp.getParameterName() + "时异常", e);
			}
		}
		return params;
	}

}
