package org.springframework.core.util;

import java.lang.reflect.Method;

import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

/**
 * Reads a method's parameter names from its bytecode.
 */
public abstract class ParameterNameHelper
{
	private static final ParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();

	/**
	 * The names from the class file's debug information, or null when it has none.
	 */
	public static String[] getMethodParamNames(Method method)
	{
		return discoverer.getParameterNames(method);
	}
}
