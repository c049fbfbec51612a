package org.springframework.core.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Class helpers for generic types.
 */
public abstract class ExtClassUtils
{
	/**
	 * Fills genericClass from a type: a class gives its raw class; a parameterized type its raw
	 * class and one GenericClass per type argument; an array the array class with its component
	 * as the one generic class. A type variable or wildcard counts as its (first upper) bound.
	 */
	public static void getGenericClass(Type type, GenericClass genericClass)
	{
		if(type instanceof TypeVariable)
		{
			getGenericClass(((TypeVariable<?>) type).getBounds()[0], genericClass);
		} else if(type instanceof WildcardType)
		{
			getGenericClass(((WildcardType) type).getUpperBounds()[0], genericClass);
		} else if(type instanceof ParameterizedType)
		{
			ParameterizedType parameterizedType = (ParameterizedType) type;
			genericClass.setRawClass((Class<?>) parameterizedType.getRawType());
			genericClass.setGenericClasses(getGenericClasses(parameterizedType.getActualTypeArguments()));
		} else if(type instanceof GenericArrayType)
		{
			GenericClass[] component = getGenericClasses(((GenericArrayType) type).getGenericComponentType());
			genericClass.setRawClass(Array.newInstance(component[0].getRawClass(), 0).getClass());
			genericClass.setGenericClasses(component);
		} else if(type instanceof Class)
		{
			Class<?> clazz = (Class<?>) type;
			genericClass.setRawClass(clazz);
			if(clazz.isArray())
			{
				genericClass.setGenericClasses(getGenericClasses(clazz.getComponentType()));
			}
		}
	}

	private static GenericClass[] getGenericClasses(Type... types)
	{
		GenericClass[] genericClasses = new GenericClass[types.length];
		for(int i = 0; i < types.length; i++)
		{
			genericClasses[i] = new GenericClass();
			getGenericClass(types[i], genericClasses[i]);
		}
		return genericClasses;
	}
}
