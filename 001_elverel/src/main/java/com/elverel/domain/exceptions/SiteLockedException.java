/*
 * SiteUnavailableException subtype built only from an error code and a message.
 */
package com.elverel.domain.exceptions;

public class SiteLockedException extends SiteUnavailableException {
    public SiteLockedException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
