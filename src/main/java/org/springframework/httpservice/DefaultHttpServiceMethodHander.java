package org.springframework.httpservice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * One bean method, with its parameters' names read from bytecode.
 */
public class DefaultHttpServiceMethodHander implements HttpServiceMethodHander {
	private static final ParameterNameDiscoverer parameterNameDiscoverer = new LocalVariableTableParameterNameDiscoverer();
	private final Method method;
	private final MethodParameter[] methodParameters;

	public DefaultHttpServiceMethodHander(Method method) {
		this.method = method;
		this.methodParameters = new MethodParameter[method.getParameterTypes().length];
		for (int i = 0; i < methodParameters.length; i++) {
			methodParameters[i] = new MethodParameter(method, i);
			methodParameters[i].initParameterNameDiscovery(parameterNameDiscoverer);
		}
	}

	/**
	 * args is the argument array; any other non-null value is the single argument.
	 */
	public ResultDecrator invoke(Object obj, Object args) throws Exception {
		Object[] arguments = (args == null || args instanceof Object[]) ? (Object[]) args : new Object[] { args };
		try {
			return new ResultDecrator(method.invoke(obj, arguments));
		} catch (InvocationTargetException e) {
			// the method's own exception goes to the exception resolvers
			if (e.getTargetException() instanceof Exception)
				throw (Exception) e.getTargetException();
			throw e;
		}
	}

	public Method getMethod() {
		return method;
	}

	public MethodParameter[] getMethodParameters() {
		return methodParameters;
	}
}
