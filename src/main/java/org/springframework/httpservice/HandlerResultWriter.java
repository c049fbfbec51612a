/*
 * Writes a data Object to the servlet response, given the request, and may fail with
 * ServletException or IOException.
 */
package org.springframework.httpservice;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HandlerResultWriter extends HandlerSupport {
	public void write(Object data, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
