/*
 * Remote invocation that carries non-simple arguments and results as JSON strings. The constructor
 * runs on the calling side and converts each argument whose declared type is not a primitive,
 * wrapper or String into JSON. invoke runs against the target: it finds the method, parses those
 * strings back into the target's parameter types, calls the method, and returns a non-simple
 * result as JSON for the client proxy to parse. Primitives, wrappers and Strings travel unchanged
 * in both directions.
 */
package org.springframework.remoting.support;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.ClassUtils;

/**
 * 扩展远程调用对象属性
 */
public class ExtRemoteInvocation extends RemoteInvocation {
	/**
	 * 服务调用返回
	 */
	public static final String OBJ_TRANSFORM = "OBJ_TRANSFORM";

	private static final long serialVersionUID = -3983047809905347484L;

	public ExtRemoteInvocation(MethodInvocation methodInvocation) {
		setMethodName(methodInvocation.getMethod().getName());
		setParameterTypes(methodInvocation.getMethod().getParameterTypes());
		Class[] types = getParameterTypes();
		Object[] args = methodInvocation.getArguments();
		Object[] newArgs = new Object[getParameterTypes().length];
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			// A single simple parameter is passed as is, e.g. find(Long id) called with 5 sends 5.
			if(types.length==1&&(ClassUtils.isPrimitiveOrWrapper(types[0])||types[0]==String.class)){
				newArgs[0]= args[0];
			}else if(types.length!=1){
				for(int i=0;i<types.length;i++){
					Class<?> type = types[i];
					Object obj = args[i];
					Object val = null;
					boolean isPrimitive = ClassUtils.isPrimitiveOrWrapper(type)||type==String.class;
					if(isPrimitive){
						val = obj;
					}else{
						val = objectMapper.writeValueAsString(obj);
					}
					newArgs[i] = val;
				}
			}else{
					newArgs[0]=objectMapper.writeValueAsString(args[0]);
			}
		}catch(Exception e){
			throw new IllegalArgumentException(e);
		}
		setArguments(newArgs);
	}
	
	@Override
	public Object invoke(Object targetObject) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = null;
		Class<?> clazz = targetObject.getClass();
		
		try{
			// An exact name and type lookup comes first; if the class lacks it, the first declared
			// method with the same name is taken from the class or its nearest superclass.
			method = clazz.getMethod(getMethodName(), getParameterTypes());
		}catch(NoSuchMethodException e){
			method = getMethodForName(clazz);
		}
		if(method==null){
			throw new NoSuchMethodException(new StringBuilder(clazz.getName()).append(".").append(getMethodName()).toString());
		}
		Class[] types = method.getParameterTypes();
		Object[] newArguments = new Object[types.length];
		Object[] arguments = getArguments();
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			for(int i=0;i< types.length;i++){
				Class<?> type = types[i];
				Object value = null;
				// Decoding follows the resolved method's types, so arguments encoded from the
				// caller's types still line up by position.
				if(ClassUtils.isPrimitiveOrWrapper(type)||type==String.class){
					value = arguments[i];
				}else{
					value = objectMapper.readValue(arguments[i].toString(), type);
				}
				newArguments[i]=value;
			}
			Object result = method.invoke(targetObject, newArguments);
			// A result whose runtime class is not simple is returned as a JSON string, which the
			// client proxy parses into the declared return type.
			if(result!=null&&!ClassUtils.isPrimitiveOrWrapper(result.getClass())&&result.getClass()!=String.class){
				return objectMapper.writeValueAsString(result);
			}else{
				return result;
			}
		}catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			// After other I/O failures the stack trace is printed and control falls through to the
			// parent invoke with the stored arguments.
			e.printStackTrace();
		}
		return super.invoke(targetObject);
	}
	
	/**
	 * Searches declared methods by name only, walking up superclasses; returns null when no class
	 * in the chain declares that name.
	 */
	private Method getMethodForName(Class<?> clazz){
		Method[] declaredMethods = clazz.getDeclaredMethods();
		for(Method declaredMethod:declaredMethods){
			if(getMethodName().equals(declaredMethod.getName())){
				return declaredMethod;
			}
		}
		if(clazz.getSuperclass()!=null)
			return getMethodForName(clazz.getSuperclass());
		return null;
	}
}
