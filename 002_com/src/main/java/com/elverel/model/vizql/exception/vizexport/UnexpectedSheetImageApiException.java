/*
 * Domain exception for unexpected sheet image API failures. Both constructors pass the error code,
 * and optionally a cause, to DomainException, and the class adds no status mapping of its own.
 */
package com.elverel.model.vizql.exception.vizexport;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Indicates an unexpected Sheet Image API failure.
 */
public class UnexpectedSheetImageApiException extends DomainException
{
    public UnexpectedSheetImageApiException(IErrorCode errorCode)
    {
        super(errorCode);
    }
    
    public UnexpectedSheetImageApiException(IErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }
}
