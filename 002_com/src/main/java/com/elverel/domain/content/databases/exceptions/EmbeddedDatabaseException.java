package com.elverel.domain.content.databases.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * A {@link RuntimeException} for attempting to do something that's not allowed for embedded databases.
 *
 */
public class EmbeddedDatabaseException extends ForbiddenOperationException
{

    /**
     * Passes the error code and message through to ForbiddenOperationException unchanged; this
     * class adds no state of its own.
     */
    public EmbeddedDatabaseException(IErrorCode errorCode, String message)
    {
        super(errorCode, message);
    }
}
