/*
 * DomainException subtype named for an invalid subscription email; it only forwards its error code
 * and message to the superclass.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class InvalidSubscriptionEmailException extends DomainException {

    public InvalidSubscriptionEmailException(IErrorCode error, String message) {
        super(error, message);
    }
}
