/*
 * DomainException subtype named for disabled server subscriptions; it keeps nothing beyond the
 * error code and message it forwards.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class ServerSubscriptionDisabledException extends DomainException {

    public ServerSubscriptionDisabledException(IErrorCode error, String message) {
        super(error, message);
    }
}
