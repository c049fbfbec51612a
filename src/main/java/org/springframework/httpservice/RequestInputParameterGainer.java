/*
 * Reads the whole request body as UTF-8 text and returns it as a String, ignoring the facade.
 * FileCopyUtils.copyToString reads to the end and closes the reader, so the body cannot be read a
 * second time.
 */
package org.springframework.httpservice;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.FileCopyUtils;

public class RequestInputParameterGainer extends AbstractHandlerSupport implements HandlerParameterGainer {
	public Object gainParameter(HttpServletRequest request, RequestFacade requestFacade) throws IOException {
		String requestString = null;
		InputStreamReader inputStreamReader = new InputStreamReader(request.getInputStream(), "UTF-8");
		requestString = FileCopyUtils.copyToString(inputStreamReader);
		return requestString;
	}
}
