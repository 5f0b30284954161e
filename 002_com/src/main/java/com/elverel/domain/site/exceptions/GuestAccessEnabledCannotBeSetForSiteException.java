/*
 * DomainException subtype for a site whose guest-access setting cannot be set; it only forwards
 * its error code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class GuestAccessEnabledCannotBeSetForSiteException extends DomainException {

    public GuestAccessEnabledCannotBeSetForSiteException(IErrorCode error, String message) {
        super(error, message);
    }
}
