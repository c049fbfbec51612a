/*
 * Package-private interface declaring one method taking a number and a name.
 */
package org.springframework.core.util;

interface Test
{
	void test(int number, String name);
}
