/*
 * Defines a separate InvalidParameterException subtype whose only constructor passes its error
 * code and resource message unchanged to the parent.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class EmailAlreadyExistsException extends InvalidParameterException {

    public EmailAlreadyExistsException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
