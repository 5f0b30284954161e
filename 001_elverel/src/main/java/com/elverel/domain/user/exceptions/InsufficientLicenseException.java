/*
 * Adds its own InvalidParameterException subtype with no extra state, passing the error code and
 * resource message straight to the superclass constructor.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class InsufficientLicenseException extends InvalidParameterException {

    public InsufficientLicenseException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
