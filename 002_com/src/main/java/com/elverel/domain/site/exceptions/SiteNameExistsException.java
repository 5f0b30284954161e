/*
 * DomainException subtype named for a site name that already exists; it only forwards its error
 * code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteNameExistsException extends DomainException {

    public SiteNameExistsException(IErrorCode error, String message) {
        super(error, message);
    }
}
