/*
 * DomainException subtype named for default-site modification; it adds no state and passes its
 * error code and message to the superclass.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class DefaultSiteModificationException extends DomainException {

    public DefaultSiteModificationException(IErrorCode error, String message) {
        super(error, message);
    }
}
