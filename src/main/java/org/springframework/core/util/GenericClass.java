package org.springframework.core.util;

/**
 * A type's raw class and, for a parameterized type or an array, the classes of its arguments.
 */
public class GenericClass
{
	private Class<?> rawClass;

	private GenericClass[] genericClasses;

	public Class<?> getRawClass()
	{
		return rawClass;
	}

	public void setRawClass(Class<?> rawClass)
	{
		this.rawClass = rawClass;
	}

	/**
	 * null when the type has no type arguments.
	 */
	public GenericClass[] getGenericClasses()
	{
		return genericClasses;
	}

	public void setGenericClasses(GenericClass[] genericClasses)
	{
		this.genericClasses = genericClasses;
	}
}
