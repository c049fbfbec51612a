/*
 * Greets by joining the constructor's greeting, the name and times exclamation marks: greeting
 * "Hello", ("tom", 3) gives "Hello, tom!!!".
 */
package example.service;

import org.apache.commons.lang3.StringUtils;

public class GreeterImpl implements Greeter
{
	private final String greeting;

	public GreeterImpl(String greeting)
	{
		this.greeting = greeting;
	}

	public String greet(String name, int times)
	{
		return greeting + ", " + name + StringUtils.repeat('!', times);
	}

	public int add(int a, int b)
	{
		return a + b;
	}
}
