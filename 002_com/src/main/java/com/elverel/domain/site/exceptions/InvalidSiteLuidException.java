/*
 * DomainException subtype named for an invalid site LUID; it only forwards its error code and
 * message to the superclass.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class InvalidSiteLuidException extends DomainException {

    public InvalidSiteLuidException(IErrorCode error, String message) {
        super(error, message);
    }
}
