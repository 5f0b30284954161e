/*
 * Adds a separate ForbiddenOperationException subtype with no fields of its own; the error code
 * and resource message go straight to the superclass.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class SelfModificationException extends ForbiddenOperationException {

    public SelfModificationException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
