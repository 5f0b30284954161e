/*
 * Adds an InvalidParameterException subtype with no fields of its own; its constructor hands the
 * error code and resource message to the parent unchanged.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class InsufficientSiteQuotaException extends InvalidParameterException {

    public InsufficientSiteQuotaException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
