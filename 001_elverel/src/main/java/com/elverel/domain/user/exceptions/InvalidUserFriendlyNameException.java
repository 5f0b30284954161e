/*
 * Supplies a distinct InvalidParameterException subtype that catch clauses can target; its
 * constructor passes the error code and message through unchanged.
 */
package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

public class InvalidUserFriendlyNameException extends InvalidParameterException {

    public InvalidUserFriendlyNameException(IErrorCode error, String resourceMessage) {
        super(error, resourceMessage);
    }

}
