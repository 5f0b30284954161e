/*
 * DomainException subtype named for a site URL namespace that already exists; it only forwards its
 * error code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteUrlNamespaceExistsException extends DomainException {

    public SiteUrlNamespaceExistsException(IErrorCode error, String message) {
        super(error, message);
    }
}
