/*
 * Returns values that are easy to predict, so tests can check results: save appends ! and adds one
 * to the age, e.g. ann aged 30 gives ann! aged 31.
 */
package org.springframework.testsupport.sample;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserService
{
	public User find(String name, int age)
	{
		return new User(name, age);
	}

	public User save(User user)
	{
		return new User(user.getName() + "!", user.getAge() + 1);
	}

	public String hello(String name)
	{
		return "hello " + name;
	}

	public List<User> list(String name, int count)
	{
		List<User> users = new ArrayList<User>();
		// A count of zero or less gives an empty list; ages run from 0 to count-1.
		for(int i = 0; i < count; i++)
		{
			users.add(new User(name, i));
		}
		return users;
	}
}
