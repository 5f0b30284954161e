/*
 * DomainException subtype named for the wrong content admin mode online; it only forwards its
 * error code and message.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class WrongContentAdminModeForOnlineException extends DomainException {

    public WrongContentAdminModeForOnlineException(IErrorCode error, String message) {
        super(error, message);
    }
}
