package org.springframework.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于解析metadata时调用接口命名方法
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ServiceMethodName {
	/**
	 * 方法名称
	 */
	String name() default "";

	/**
	 * 方法参数名称
	 */
	String[] parameterNames() default {};

}
