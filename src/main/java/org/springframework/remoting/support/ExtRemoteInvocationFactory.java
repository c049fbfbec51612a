/*
 * Turns each proxied call into an ExtRemoteInvocation, so non-simple arguments travel as JSON
 * strings.
 */
package org.springframework.remoting.support;

import org.aopalliance.intercept.MethodInvocation;

/**
 * 自定义远程调用工厂类
 */
public class ExtRemoteInvocationFactory implements RemoteInvocationFactory{

	@Override
	public RemoteInvocation createRemoteInvocation(MethodInvocation methodInvocation) {
		return new ExtRemoteInvocation(methodInvocation);
	}
}
