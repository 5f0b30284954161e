/*
 * DomainException subtype named for a site LUID that already exists; it only forwards its error
 * code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteLuidExistsException extends DomainException {

    public SiteLuidExistsException(IErrorCode error, String message) {
        super(error, message);
    }
}
