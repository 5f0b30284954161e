/*
 * DomainException subtype named for a bad revision history limit; it keeps nothing beyond the
 * error code and message it forwards.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class InvalidRevisionHistoryLimitException extends DomainException {

    public InvalidRevisionHistoryLimitException(IErrorCode error, String message) {
        super(error, message);
    }
}
