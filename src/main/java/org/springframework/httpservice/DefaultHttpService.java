/*
 * Dispatches one HTTP service call to a named bean, passing the data through stage lists that are
 * each filtered by the request content type. Parameter resolvers chain their output,
 * authentication resolvers may veto, result resolvers rewrap the return value, the first
 * supporting exception resolver turns a failure into a result, and log resolvers see the outcome.
 * Every stage array starts empty, so by default the raw data goes straight to the method and its
 * return value straight back.
 */
package org.springframework.httpservice;

import java.lang.reflect.Method;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.service.annotation.ServiceMethodName;
import org.springframework.util.StringUtils;

/**
 * Calls the public method of a bean named by the request, passing the data and the result through
 * the configured stages.
 */
public class DefaultHttpService implements IHttpService {
	private ApplicationContext applicationContext;
	private String method;
	private HandlerParameterResolver[] handlerParameterResolvers = new HandlerParameterResolver[0];
	private HandlerResultResolver[] handlerResultResolvers = new HandlerResultResolver[0];
	private HandlerExceptionResolver[] handlerExceptionResolvers = new HandlerExceptionResolver[0];
	private HandlerAuthenticationResolver[] handlerAuthenticationResolvers = new HandlerAuthenticationResolver[0];
	private HandlerLogResolver[] handlerLogResolvers = new HandlerLogResolver[0];

	public Object handleService(String serviceName, String method, Object data, RequestFacade requestFacade) {
		String contentType = requestFacade.getRequest().getContentType();
		// A blank method segment falls back to the configured default method name.
		if (!StringUtils.hasText(method))
			method = this.method;
		ResultDecrator result;
		try {
			Object service = applicationContext.getBean(serviceName);
			HttpServiceMethodHander methodHander = new DefaultHttpServiceMethodHander(findMethod(service.getClass(), method));
			requestFacade.setAttribute("httpServiceMethodHander", methodHander);
			requestFacade.setAttribute(SERVIER_NAME, serviceName);
			requestFacade.setAttribute(SERVIER_METHOD, method);

			Object args = data;
			// Resolvers chain: each supporting one gets the previous one's output, starting from
			// the raw data, so their order in the array matters.
			for (HandlerParameterResolver resolver : handlerParameterResolvers) {
				if (resolver.supports(contentType))
					args = resolver.resolveParameter(args, requestFacade);
			}
			String path = getServicePath(serviceName, method);
			// Checks the path "/serviceName/method", e.g. "/greeterImpl/greet", against the
			// resolved args; one refusal throws, and that exception goes to the exception
			// resolvers like any other.
			for (HandlerAuthenticationResolver resolver : handlerAuthenticationResolvers) {
				if (resolver.supports(contentType) && !resolver.resolveAuthentication(path, method, args, requestFacade))
					throw new IllegalStateException("没有权限调用服务:" + path);
			}
			result = methodHander.invoke(service, args);
			for (HandlerResultResolver resolver : handlerResultResolvers) {
				if (resolver.supports(contentType))
					result = resolver.resolveResult(result, args, requestFacade);
			}
		} catch (Exception e) {
			// Only the first resolver supporting the content type is used; without one, a runtime
			// exception is rethrown as it is and a checked one is wrapped in
			// IllegalStateException, and the log resolvers are skipped.
			HandlerExceptionResolver exceptionResolver = null;
			for (HandlerExceptionResolver resolver : handlerExceptionResolvers) {
				if (resolver.supports(contentType)) {
					exceptionResolver = resolver;
					break;
				}
			}
			if (exceptionResolver == null) {
				if (e instanceof RuntimeException)
					throw (RuntimeException) e;
				throw new IllegalStateException(e.getMessage(), e);
			}
			result = new ResultDecrator(exceptionResolver.resolveException(e));
		}
		// Runs after success and after a handled exception alike.
		for (HandlerLogResolver resolver : handlerLogResolvers) {
			if (resolver.supports(contentType))
				resolver.resolveLog(result, requestFacade);
		}
		return result.getResult();
	}

	// 按@ServiceMethodName名称, 否则按方法名查找公共方法
	private Method findMethod(Class<?> clazz, String name) {
		// getMethods lists public methods, inherited ones included, in no fixed order, so of two
		// overloads with the same name either may be picked; a method with a non-empty annotation
		// name is found only by that name.
		for (Method candidate : clazz.getMethods()) {
			ServiceMethodName serviceMethodName = AnnotationUtils.findAnnotation(candidate, ServiceMethodName.class);
			String candidateName = serviceMethodName != null && StringUtils.hasText(serviceMethodName.name()) ? serviceMethodName.name() : candidate.getName();
			if (candidateName.equals(name))
				return candidate;
		}
		throw new IllegalArgumentException("服务" + clazz.getName() + "没有方法:" + name);
	}

	public String getServicePath(String serviceName, String method) {
		return "/" + serviceName + "/" + method;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setHandlerParameterResolvers(HandlerParameterResolver[] handlerParameterResolvers) {
		this.handlerParameterResolvers = handlerParameterResolvers;
	}

	public void setHandlerResultResolvers(HandlerResultResolver[] handlerResultResolvers) {
		this.handlerResultResolvers = handlerResultResolvers;
	}

	public void setHandlerExceptionResolvers(HandlerExceptionResolver[] handlerExceptionResolvers) {
		this.handlerExceptionResolvers = handlerExceptionResolvers;
	}

	public void setHandlerAuthenticationResolvers(HandlerAuthenticationResolver[] handlerAuthenticationResolvers) {
		this.handlerAuthenticationResolvers = handlerAuthenticationResolvers;
	}

	public void setHandlerLogResolvers(HandlerLogResolver[] handlerLogResolvers) {
		this.handlerLogResolvers = handlerLogResolvers;
	}
}
