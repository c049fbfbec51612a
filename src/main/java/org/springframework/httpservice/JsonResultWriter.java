/*
 * Sets the JSON content type before writing, since headers must be in place before the body is
 * sent; one shared Jackson ObjectMapper serialises every result straight into the response stream.
 */
package org.springframework.httpservice;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Writes the result as UTF-8 JSON.
 */
public class JsonResultWriter extends AbstractHandlerSupport implements HandlerResultWriter {
	private ObjectMapper objectMapper = new ObjectMapper();

	public void write(Object data, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		objectMapper.writeValue(response.getOutputStream(), data);
	}
}
