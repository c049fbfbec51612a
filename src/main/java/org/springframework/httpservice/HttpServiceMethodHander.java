/*
 * Wraps one target Method, exposing its MethodParameter array and invoking it on an object to
 * yield a ResultDecrator.
 */
package org.springframework.httpservice;

import java.lang.reflect.Method;

import org.springframework.core.MethodParameter;

public interface HttpServiceMethodHander {
	public ResultDecrator invoke(Object obj, Object args) throws Exception;

	public Method getMethod();

	public MethodParameter[] getMethodParameters();
}
