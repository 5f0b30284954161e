package com.elverel.domain.online.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * An Exception for Zeus failures, reported as an unexpected error
 */
public class ZeusException extends DomainException
{
	/**
	 * Both constructors report UNEXPECTED_ERROR_OCCURRED, so callers cannot choose a different
	 * error code.
	 */
	public ZeusException(String message)
	{
		super(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, message);
	}
	
	public ZeusException(String message, Throwable t)
	{
		super(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, message, t);
	}
}
