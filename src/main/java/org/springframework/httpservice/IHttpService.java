/*
 * Service dispatch contract: handleService takes a service name, method name, data and request
 * facade and returns an Object, and getServicePath forms a path from name and method. Being
 * ApplicationContextAware, implementations receive the Spring context, and each resolver kind is
 * set as an array, so several of each can be held.
 */
package org.springframework.httpservice;

import org.springframework.context.ApplicationContextAware;

public interface IHttpService extends ApplicationContextAware {
	/**
	 * Key strings for the service name and the service method.
	 */
	public static final String SERVIER_NAME = "CO_DHS_SERVIER_NAME";
	public static final String SERVIER_METHOD = "CO_DHS_SERVIER_METHOD";

	public Object handleService(String serviceName, String method, Object data, RequestFacade requestFacade);

	public String getServicePath(String serviceName, String method);

	public void setMethod(String method);

	public void setHandlerParameterResolvers(HandlerParameterResolver[] handlerParameterResolvers);

	public void setHandlerResultResolvers(HandlerResultResolver[] handlerResultResolvers);

	public void setHandlerExceptionResolvers(HandlerExceptionResolver[] handlerExceptionResolvers);

	public void setHandlerAuthenticationResolvers(HandlerAuthenticationResolver[] handlerAuthenticationResolvers);

	public void setHandlerLogResolvers(HandlerLogResolver[] handlerLogResolvers);

}
