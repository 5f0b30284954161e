package com.elverel.domain.online.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * An uploaded image could not be read or does not meet the limits.
 */
public class ImageProcessingException extends DomainException
{
	public ImageProcessingException(IErrorCode errorCode, String message)
	{
		super(errorCode, message);
	}

	public ImageProcessingException(IErrorCode errorCode, String message, Throwable cause)
	{
		super(errorCode, message, cause);
	}
}
