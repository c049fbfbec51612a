/*
 * Returns null for every invocation without touching the target or calling the invocation's own
 * invoke.
 */
package org.springframework.remoting.support;

import java.lang.reflect.InvocationTargetException;

/**
 * RemoteInvocationExecutor的空实现,调用始终返回null
 *
 * @see RemoteInvocation#invoke
 */
public class ExtRemoteInvocationExecutor implements RemoteInvocationExecutor {

	@Override
	public Object invoke(RemoteInvocation invocation, Object targetObject) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return null;
	}
}
