/*
 * Service interface with the filter annotation, default type, on the type itself; the register
 * test expects ** for it.
 */
package org.springframework.service.annotation.register.denied;

import org.springframework.remoting.annotation.HttpInvokerServiceFilter;

@HttpInvokerServiceFilter
public interface Denied
{
	void get(String id);
}

class DeniedImpl implements Denied
{
	public void get(String id)
	{
	}
}
