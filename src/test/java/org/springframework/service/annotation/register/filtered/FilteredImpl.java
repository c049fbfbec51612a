/*
 * Empty Api implementations, so only the annotations on Api affect the export checks.
 */
package org.springframework.service.annotation.register.filtered;

public class FilteredImpl implements Api
{
	public void get(String id)
	{
	}

	public void find(int n)
	{
	}

	public void other()
	{
	}
}
