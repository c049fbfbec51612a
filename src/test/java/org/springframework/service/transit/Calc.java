/*
 * Bean called by form post in the transit test: add takes named ints, and sum adds every parameter
 * value it receives.
 */
package org.springframework.service.transit;

import java.util.Map;

public class Calc
{
	public int add(int a, int b)
	{
		return a + b;
	}

	public int sum(Map<String, String> all)
	{
		int sum = 0;
		for(String value : all.values())
		{
			sum += Integer.parseInt(value);
		}
		return sum;
	}
}
