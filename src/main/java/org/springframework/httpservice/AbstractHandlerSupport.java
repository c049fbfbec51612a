package org.springframework.httpservice;

/**
 * Base of the handlers: with no contentTypes set a handler supports every request, else a request
 * whose content type starts with one of them.
 */
public abstract class AbstractHandlerSupport implements HandlerSupport {
	private String[] contentTypes;

	public void setContentTypes(String[] contentTypes) {
		this.contentTypes = contentTypes;
	}

	public boolean supports(String contentType) {
		if (contentTypes == null || contentTypes.length == 0)
			return true;
		if (contentType == null)
			return false;
		for (String type : contentTypes) {
			if (contentType.startsWith(type))
				return true;
		}
		return false;
	}
}
