/*
 * Payload bean with a name and age; the no-argument constructor and setters let JSON binding build
 * it.
 */
package org.springframework.testsupport.sample;

public class User
{
	private String name;
	private int age;

	public User()
	{
	}

	public User(String name, int age)
	{
		this.name = name;
		this.age = age;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}
}
