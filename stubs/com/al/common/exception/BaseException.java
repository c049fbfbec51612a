/*
 * Stand-in for the maker's exception library (com.al.common.exception), which can't be had here.
 */
package com.al.common.exception;

public class BaseException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public BaseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
