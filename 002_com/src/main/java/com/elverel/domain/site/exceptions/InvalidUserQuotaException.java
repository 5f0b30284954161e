/*
 * DomainException subtype named for an invalid user quota; it only forwards its error code and
 * message to the superclass.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class InvalidUserQuotaException extends DomainException {

    public InvalidUserQuotaException(IErrorCode error, String message) {
        super(error, message);
    }
}
