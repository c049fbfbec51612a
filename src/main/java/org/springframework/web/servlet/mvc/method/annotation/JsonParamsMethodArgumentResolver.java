/*
 * Resolves handler method arguments, first from JSON parameters read off the request by a
 * JsonParamsWebArgumentResolver, then by asking the registered resolvers in the order they were
 * added. The first non-null value wins; if none is found, null is returned.
 */
package org.springframework.web.servlet.mvc.method.annotation;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.annotation.JsonParamsWebArgumentResolver;

public class JsonParamsMethodArgumentResolver implements HandlerMethodArgumentResolver {

	/**
	 * Registration order is lookup order during fallback.
	 */
	private List<HandlerMethodArgumentResolver> resolvers = new ArrayList<HandlerMethodArgumentResolver>();
	private JsonParamsWebArgumentResolver jsonParamsWebArgumentResolver = new JsonParamsWebArgumentResolver();

	/**
	 * Add a method argument resolver.
	 */
	public void addMethodArgumentResolver(HandlerMethodArgumentResolver resolver) {

		resolvers.add(resolver);

	}

	@Override
	public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest,
			WebDataBinderFactory binderFactory) throws Exception {

		Object arg = null;
		// Only when havJsonParams reports true is the parameter map read; otherwise arg stays null
		// and the fallback loop runs.
		if (jsonParamsWebArgumentResolver.havJsonParams(webRequest)) {
			JsonNode params = jsonParamsWebArgumentResolver.getParameterMap(webRequest);
			arg = jsonParamsWebArgumentResolver.resolveArgument(params, methodParameter.getParameterName(), methodParameter.getParameterIndex(), methodParameter);
		}
		// fall back to the registered resolvers when the JSON params yield no value
		if (arg == null) {
			for (HandlerMethodArgumentResolver resolver : this.resolvers) {
				if (resolver.supportsParameter(methodParameter)) {
					arg = resolver.resolveArgument(methodParameter, mavContainer, webRequest, binderFactory);
					// A supporting resolver that returns null does not end the search; the next
					// supporting resolver is tried, and null reaches the final return if all fail.
					if (arg != null) {
						return arg;
					}
				}
			}
		} else {
			return arg;
		}
		return arg;
	}

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Accepts every parameter, so all choices happen inside resolveArgument.
		return true;
	}

}
