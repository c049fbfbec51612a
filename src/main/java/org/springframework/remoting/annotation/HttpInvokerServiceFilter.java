package org.springframework.remoting.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用服务过滤,过滤注册中心提供的可调用服务方法
 */

@Target( { ElementType.METHOD, ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface HttpInvokerServiceFilter {
	/**
	 * 包含模式
	 */
	public static final String INCLUDE = "include";
	/**
	 * 排除模式
	 */
	public static final String EXCLUDE = "exclude";
	
	/**
	 * 注册中心服务过滤类型,默认为排除模式
	 */
	String type() default EXCLUDE;
}
