/*
 * Subclasses ForbiddenOperationException without new state, so it can be caught on its own; the
 * constructor passes both arguments to the parent.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class SystemAdminModificationException extends ForbiddenOperationException {

    public SystemAdminModificationException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
