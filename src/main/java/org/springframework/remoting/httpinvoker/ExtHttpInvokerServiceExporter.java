/*
 * Server-side HTTP invoker exporter that refuses calls to configured methods. handleRequest reads
 * the invocation from the request and checks it against excludeMethods. A match is answered with a
 * RemoteAccessException wrapped in the result; otherwise the call runs on the exported proxy. Both
 * paths write the result back the same way, so the client sees a refused method as a remote
 * exception.
 */
package org.springframework.remoting.httpinvoker;

import java.io.IOException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.web.util.NestedServletException;

/**
 * 服务端扩展, 增加方法黑名单,限制不发布该方法
 */
public class ExtHttpInvokerServiceExporter extends HttpInvokerServiceExporter {

	/**
	 * Entries are full names in the form built by excludeMethod; null or empty means nothing is
	 * excluded, and an entry of ** excludes every method.
	 */
	private Set<String> excludeMethods = null;

	public void setExcludeMethods(Set<String> excludeMethods) {
		this.excludeMethods = excludeMethods;
	}

	private boolean excludeMethod(RemoteInvocation invocation){
		if(excludeMethods==null||excludeMethods.size()==0){
			return false;
		}
		if(excludeMethods.contains("**")){
			return true;
		}
		// Builds the interface name, a dot, the method name and, only when there are parameters,
		// short type names in parentheses. For example, find(String id, int page) on
		// com.x.UserService gives com.x.UserService.find(String,int), while a no-argument list
		// gives com.x.UserService.list with no parentheses.
		StringBuffer fullMethodName = new StringBuffer();
		String serviceInterface = getServiceInterface().getName();
		fullMethodName.append(serviceInterface);
		String methodName = invocation.getMethodName();
		fullMethodName.append(".").append(methodName);
		Class[] paramTypes = invocation.getParameterTypes();
		if(paramTypes.length>0){
			fullMethodName.append("(");
			boolean first = true;
			for(Class<?> type:paramTypes){
				if(!first){
					fullMethodName.append(",");
				}
				String typeName = ClassUtils.getShortClassName(type);
				fullMethodName.append(typeName);
				first = false;
			}
			fullMethodName.append(")");
		}
		return excludeMethods.contains(fullMethodName.toString());
	}
	
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			RemoteInvocation invocation = readRemoteInvocation(request);
			RemoteInvocationResult result = null;
			if(excludeMethod(invocation)){
				String errMsg = new StringBuilder("调用服务方法异常:")
				.append(invocation)
				.append("未提供该接口服务,请核实.").toString();
				if(logger.isErrorEnabled()){
					logger.error(errMsg);
				}
				RemoteAccessException remoteAccessException = new RemoteAccessException(errMsg);
				result = new RemoteInvocationResult(remoteAccessException);
			}else{
				//服务调用消息分发处理
				result = invokeAndCreateResult(invocation, getProxy());
			}
			writeRemoteInvocationResult(request, response, result);
		}
		catch (ClassNotFoundException ex) {
			// Raised when reading the invocation needs a class the server cannot load.
			throw new NestedServletException("Class not found during deserialization", ex);
		}
	}
}
