package com.elverel.domain.materializedviews.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * A data acceleration request that cannot be carried out; the error code says why.
 */
public class MaterializedViewException extends DomainException
{
    public MaterializedViewException(IErrorCode errorCode, String message)
    {
        super(errorCode, message);
    }

    public MaterializedViewException(IErrorCode errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }
}
