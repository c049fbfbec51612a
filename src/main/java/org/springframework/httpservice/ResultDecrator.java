package org.springframework.httpservice;

/**
 * The service method's return value as the stages pass it along.
 */
public class ResultDecrator {
	private Object result;

	public ResultDecrator(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
