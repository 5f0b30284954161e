/*
 * DomainException subtype named for a user quota that is too low; it only forwards its error code
 * and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class UserQuotaTooLowException extends DomainException {

    public UserQuotaTooLowException(IErrorCode error, String message) {
        super(error, message);
    }
}
