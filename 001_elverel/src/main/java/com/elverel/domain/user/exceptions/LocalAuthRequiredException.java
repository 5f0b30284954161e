/*
 * Defines a ForbiddenOperationException subtype carrying nothing beyond its parent, whose
 * constructor forwards the error code and resource message unchanged.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;

public class LocalAuthRequiredException extends ForbiddenOperationException {

    public LocalAuthRequiredException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
