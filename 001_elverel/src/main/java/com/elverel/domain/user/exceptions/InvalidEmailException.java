/*
 * Subclasses InvalidParameterException with no added state, forwarding the supplied error code and
 * resource message directly to the superclass constructor.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class InvalidEmailException extends InvalidParameterException {

    public InvalidEmailException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
