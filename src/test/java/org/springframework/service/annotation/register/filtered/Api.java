/*
 * Marks get as include, gives find the default filter type and leaves other unmarked; the register
 * test derives the expected closed methods from these marks.
 */
package org.springframework.service.annotation.register.filtered;

import org.springframework.remoting.annotation.HttpInvokerServiceFilter;

public interface Api
{
	@HttpInvokerServiceFilter(type = HttpInvokerServiceFilter.INCLUDE)
	void get(String id);

	@HttpInvokerServiceFilter
	void find(int n);

	void other();
}
