/*
 * DomainException subtype named for a site quota in the wrong admin mode; it only forwards its
 * error code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class SiteQuotaWrongAdminModeException extends DomainException {

    public SiteQuotaWrongAdminModeException(IErrorCode error, String message) {
        super(error, message);
    }
}
