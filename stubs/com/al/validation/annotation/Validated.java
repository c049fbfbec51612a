/*
 * Stand-in for the maker's validation library (com.al.validation), which can't be had here. Nothing
 * in this project processes it; the maker's validation framework is not rebuilt.
 */
package com.al.validation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface Validated
{
	String path();
}
