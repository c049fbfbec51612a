/*
 * Calls a named method on a service object with arguments taken from an HTTP request; the transit
 * controller creates one per request. The constructor records the service and, for a Spring AOP
 * proxy, the object behind it. invoke looks up the method on that underlying class through
 * findBestMatchMethod, fills the arguments with resolveHandlerArguments, and then calls the method
 * on the original service so proxy advice still applies. Candidate methods per class and name are
 * cached in a static map shared by all instances.
 */
package org.springframework.service;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.Advised;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.PropertyValues;
import org.springframework.core.GenericTypeResolver;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.service.annotation.ServiceMethodName;
import org.springframework.util.ClassUtils;
import org.springframework.validation.DataBinder;
import org.springframework.web.servlet.mvc.annotation.JsonParamsWebArgumentResolver;

/**
 * 服务方法包装适配器
 */
public class ServiceMethodHanderAdapter {
	
	private final static Logger logger = LoggerFactory.getLogger(ServiceMethodHanderAdapter.class);
	private final ParameterNameDiscoverer parameterNameDiscoverer = new LocalVariableTableParameterNameDiscoverer();
	private final JsonParamsWebArgumentResolver jsonParamsWebArgumentResolver = new JsonParamsWebArgumentResolver();
	private Object service;
	/**
	 * Holds the target when service is an Advised proxy; it stays null when there is no proxy or
	 * getting the target fails, and the service itself is then inspected.
	 */
	private Object targetService = null;
	private String methodName;
	private Map<String, ?> params;
	private HttpServletRequest request;
	/**
	 * Keyed by class name, # and requested name; it holds every candidate found, not the chosen
	 * one, so selection by parameter count runs again on each call.
	 */
	private static final Map<String,Set<Method>> CACHED_METHOD = new ConcurrentHashMap<String, Set<Method>>();
	
	
	public ServiceMethodHanderAdapter(Object service,String methodName,Map<String, ?> params,HttpServletRequest request){
		if(service instanceof Advised){
			try{
				targetService = ((Advised)service).getTargetSource().getTarget();
				if(logger.isDebugEnabled()){
					logger.debug("服务中转对象为代理,被代理对象为{}",targetService);
				}
			}catch(Exception ex){
				logger.error("获取代理对象时发生异常",ex);
			}
		}
		this.service = service;
		this.methodName= methodName;
		this.params = params;
		this.request = request;
	}
	
	public Object invoke() throws Exception{
		boolean isDebug = logger.isDebugEnabled();
		Object target = targetService!=null?targetService:service;
		Method method = findBestMatchMethod(target.getClass());
		if(method==null){
			throw new IllegalArgumentException(new StringBuilder("服务中转时没有找到对象的方法,service=")
				.append(service).append(",methodName=").append(methodName).append(",params=").append(params).toString());
		}
		if(isDebug){
			logger.debug("find best match method :{}",method);
		}
		Object[] args = resolveHandlerArguments(method, target, params);
		if(targetService!=null){
			// The method was found on the target class, so it is mapped to the proxy class before
			// calling through the proxy.
			method = ClassUtils.getMostSpecificMethod(method, service.getClass());
		}
		return method.invoke(service, args);
	}
	
	private String getMethodKeyName(Class<?> clazz){
		return new StringBuilder(clazz.getName()).append("#").append(methodName).toString();
	}
	
	private Method findBestMatchMethod(Class<?> clazz) throws Exception{
		String key = getMethodKeyName(clazz);
		Set<Method> matchMethods = new LinkedHashSet<Method>();
		if(!CACHED_METHOD.containsKey(key)){
			Method[] methods = clazz.getMethods();
			for(Method method:methods){
				// A method annotated with ServiceMethodName whose name equals the requested name
				// is added and ends the scan, though methods already added by their Java name stay
				// in the set.
				ServiceMethodName serviceMethodName = AnnotationUtils.findAnnotation(method,ServiceMethodName.class);
				if(serviceMethodName!=null&&methodName.equals(serviceMethodName.name())){
					matchMethods.add(method);
					break;
				}
				if(method.getName().equals(methodName)){
					matchMethods.add(method);
				}
			}
		}else{
			matchMethods = CACHED_METHOD.get(key);
		}
		
		Method matchMethod =null;
		// With several candidates, a method is chosen when its parameter count equals the number
		// of JSON fields, or otherwise the number of request parameters; a method whose only
		// parameter is a Map also qualifies. The loop has no break, so the last fitting candidate
		// in iteration order wins. Example: find(String id) and find(String id, int page) with
		// parameters id and page pick the second.
		if(matchMethods.size() ==1){
			matchMethod = matchMethods.iterator().next();
		}else if(matchMethods.size()>1){
			boolean havJsonParams = jsonParamsWebArgumentResolver.havJsonParams(request);
			JsonNode jsonParams = null;
			if(havJsonParams){
				jsonParams = jsonParamsWebArgumentResolver.getParameterMap(request);
			}
			for(Method method:matchMethods){
				Class<?>[] types = method.getParameterTypes();
				String[] paramNames = parameterNameDiscoverer.getParameterNames(method);
				if(havJsonParams){
					if(paramNames.length==jsonParams.size()){
						//找到一个最佳匹配
						matchMethod = method;
					}
				}else{
					if(paramNames.length==params.size()){
						matchMethod = method;
					}else{
						if(paramNames.length==1&&Map.class.isAssignableFrom(types[0])){
							//唯一参数为java.util.Map时接收全部请求参数
							matchMethod= method;
						}
					}
				}
			}
		}
		
		// An empty candidate set, or several candidates with no count match, throws here and
		// leaves the cache unchanged.
		if(matchMethod == null){
			throw new IllegalStateException(new StringBuilder("Could not found the '")
			.append(methodName).append("' in ").append(clazz.getName()).toString());
		}else if(!CACHED_METHOD.containsKey(key)){
			CACHED_METHOD.put(key, matchMethods);
		}
		return matchMethod;
	}
	
	/**
	 * Returns the value cast when it already has the required type, otherwise null so the caller
	 * converts it.
	 */
	private <T> T getNativeValue(Class<T> requiredType,Object value){
		if (requiredType != null && requiredType.isInstance(value)) {
			return (T) value;
		}
		return null;
	}
	
	private Object[] resolveHandlerArguments(Method handlerMethod, Object handler,Map<String, ?> params) throws Exception {
		Class[] paramTypes = handlerMethod.getParameterTypes();
		Object[] args = new Object[paramTypes.length];
		boolean havJsonParams = jsonParamsWebArgumentResolver.havJsonParams(request);
		JsonNode jsonParams = null;
		if(havJsonParams){
			jsonParams = jsonParamsWebArgumentResolver.getParameterMap(request);
		}
		// Parameter names come from class-file debug information, and each generic parameter type
		// is resolved against the handler's class before use.
		for (int i = 0; i < args.length; i++) {
			MethodParameter methodParam = new MethodParameter(handlerMethod, i);
			methodParam.initParameterNameDiscovery(this.parameterNameDiscoverer);
			GenericTypeResolver.resolveParameterType(methodParam, handler.getClass());
			String paramName = methodParam.getParameterName();
			// When the request carries JSON parameters, every argument comes from them and the
			// request parameter map is ignored.
			if(havJsonParams){
				args[i] = jsonParamsWebArgumentResolver.resolveArgument(
						jsonParams, methodParam.getParameterName(),methodParam.getParameterIndex(), methodParam);
				continue;
			}
			Object arg = params.get(paramName);
			if( arg!= null) {
				Class<?> type = methodParam.getParameterType();
				Object obj = getNativeValue(type,arg); 
				if(obj!=null){
					args[i]= obj;
				}else{
					// Converts by type, e.g. the string 5 from the request becomes int 5 for an
					// int parameter.
					DataBinder dataBinder = new DataBinder(arg);
					arg = dataBinder.convertIfNecessary(arg, type, methodParam);
					args[i]=arg;
				}
			}else{
				// For a parameter missing by name, a primitive gets a zero default and a Map
				// parameter gets all request parameters. Any other type is created through its
				// no-argument constructor and filled with every request parameter whose name
				// matches a property, e.g. id=1 and name=a bound onto a User.
				Class<?>  t = methodParam.getParameterType();
				if(t.isPrimitive()){
					args[i] = getPrimitiveDefaultValue(t);
					continue;
				}else if(Map.class.isAssignableFrom(t)&&t.isInstance(params)){
					//java.util.Map参数接收全部请求参数
					args[i] = params;
				}else{
					arg = BeanUtils.instantiateClass(t);
					if(arg!=null){
						DataBinder dataBinder = new DataBinder(arg);
						MapPropertyValues mpvs = new MapPropertyValues(params);
						dataBinder.bind(mpvs);
						arg = dataBinder.getTarget();
						args[i] = arg;
					}
				}
			}
		}
		return args;
	}
	
	/**
	 * int, float, double and long all get Integer 0, which reflective invocation widens to the
	 * parameter's primitive type; non-primitive classes give null.
	 */
	private Object getPrimitiveDefaultValue(Class<?> clazz){
		if(clazz==int.class||clazz==float.class||clazz==double.class||clazz==long.class){
			return 0;
		}else if(clazz==short.class){
			return (short)0;
		}else if(clazz==byte.class){
			return (byte)0;
		}else if(clazz==boolean.class){
			return false;
		}else if(clazz==char.class){
			return '\0';
		}else{
			return null;
		}
	}
	
	/**
	 * Adapts the request parameter map to PropertyValues so DataBinder can bind it; a null or
	 * empty map yields no values, and changesSince always returns this same object.
	 */
	private class MapPropertyValues implements PropertyValues{

		private Map<String,PropertyValue> propertyValues = new HashMap<String, PropertyValue>();
		
		public MapPropertyValues(Map<String, ?> params) {
			if(params==null||params.isEmpty()){
				return;
			}
			for(String key:params.keySet()){
				PropertyValue pv = new PropertyValue(key, params.get(key));
				this.propertyValues.put(key, pv);
			}
		}

		@Override
		public PropertyValue[] getPropertyValues() {
			return propertyValues.values().toArray(new PropertyValue[propertyValues.size()]);
		}

		@Override
		public PropertyValue getPropertyValue(String propertyName) {
			return propertyValues.get(propertyName);
		}

		@Override
		public PropertyValues changesSince(PropertyValues old) {
			return this;
		}

		@Override
		public boolean contains(String propertyName) {
			return propertyValues.containsKey(propertyName);
		}

		@Override
		public boolean isEmpty() {
			return propertyValues.isEmpty();
		}
		
	}
}
