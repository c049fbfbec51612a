/*
 * Builds a ResultDecrator from an existing result, a data Object and the request facade.
 */
package org.springframework.httpservice;

public interface HandlerResultResolver extends HandlerSupport {
	public ResultDecrator resolveResult(ResultDecrator result, Object obj, RequestFacade requestFacade);

}
