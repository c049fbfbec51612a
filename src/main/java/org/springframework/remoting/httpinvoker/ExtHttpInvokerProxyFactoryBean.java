/*
 * Extends the HTTP invoker client proxy so results that the server side sent as JSON strings are
 * turned back into the calling method's declared return type. executeRequest sends the invocation
 * through the parent class and, on success, rebuilds the result from the converted value. Failed
 * results pass through unchanged, and invoke just delegates to the parent.
 */
package org.springframework.remoting.httpinvoker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.util.ClassUtils;

public class ExtHttpInvokerProxyFactoryBean extends HttpInvokerProxyFactoryBean{

	private String localBeanId = null;
	
	private final ObjectMapper objectMapper = new ObjectMapper();
	
	@Override
	protected RemoteInvocationResult executeRequest(RemoteInvocation invocation,MethodInvocation originalInvocation) throws Exception {
		RemoteInvocationResult result =  super.executeRequest(invocation);
		if(result.getException()==null){
			Object value =  result.getValue();
			Class<?> type = originalInvocation.getMethod().getReturnType();
			// 非基本类型及字符串的返回值以JSON传输,这里还原为方法的返回类型
			if(value!=null && !ClassUtils.isPrimitiveOrWrapper(type) && type!=String.class){
				// Example: a method declared to return a User receives a JSON string and gets it
				// parsed into a User, while an Integer or String return type, or a null value,
				// skips this step.
				value = objectMapper.readValue(value.toString(), type);
			}
			// A fresh result is built so the caller sees the converted value instead of the raw
			// string.
			return new RemoteInvocationResult(value);
		}else{
			return result;
		}
	}

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		return super.invoke(methodInvocation);
	}
	
	public void  setLocalBeanId(String localBeanId){
		this.localBeanId = localBeanId;
	}
	
	/**
	 * Standalone demo that parses a JSON array, using the runtime class of an ArrayList as the
	 * target type, and prints what comes back.
	 */
	public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException{
		ObjectMapper objectMapper = new ObjectMapper();
		List<TestBean> list = new ArrayList<ExtHttpInvokerProxyFactoryBean.TestBean>();
		Class<?> clazz = list.getClass();
		list = (List<TestBean>) objectMapper.readValue("[{\"id\":\"1\",\"name\":\"a\"},{\"id\":\"2\",\"name\":\"b\"}]", clazz);
		System.out.println(list);
	}
	
	 class TestBean{
		private int id;
		private String name;
		public TestBean(){}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
