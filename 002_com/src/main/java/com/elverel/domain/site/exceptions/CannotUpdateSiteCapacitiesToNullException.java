/*
 * A domain exception carrying only the given error code and message, both passed unchanged to
 * DomainException.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class CannotUpdateSiteCapacitiesToNullException extends DomainException {

    public CannotUpdateSiteCapacitiesToNullException(IErrorCode error, String message) {
        super(error, message);
    }
}
