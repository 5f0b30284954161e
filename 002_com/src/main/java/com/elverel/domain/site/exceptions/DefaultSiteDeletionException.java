/*
 * DomainException subtype named for default-site deletion; it adds no state and passes its error
 * code and message to the superclass.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class DefaultSiteDeletionException extends DomainException {

    public DefaultSiteDeletionException(IErrorCode error, String message) {
        super(error, message);
    }
}
