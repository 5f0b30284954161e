package com.elverel.domain.online.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Failure reading or writing content in the binary object storage.
 */
public class StorageException extends DomainException
{
	public StorageException(IErrorCode errorCode, String message)
	{
		super(errorCode, message);
	}

	public StorageException(IErrorCode errorCode, String message, Throwable cause)
	{
		super(errorCode, message, cause);
	}
}
