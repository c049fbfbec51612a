/*
 * Package-private implementation of Test whose test method does nothing.
 */
package org.springframework.core.util;

class Test2 implements Test
{
	@Override
	public void test(int number, String name)
	{
	}
}
