/*
 * Declares a forbidden-operation exception for embedded tables that carries an error code and a
 * message, handing both unchanged to its parent.
 */
package com.elverel.domain.content.tables.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class EmbeddedTableException extends ForbiddenOperationException
{
    public EmbeddedTableException(IErrorCode error, String message)
    {
        super(error, message);
    }
}
