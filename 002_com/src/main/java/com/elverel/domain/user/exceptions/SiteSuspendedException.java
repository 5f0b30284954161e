package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * The user's site is suspended, so only what an administrator may do there is allowed. It is a
 * {@link com.elverel.domain.exceptions.SiteSuspendedException}, so handlers of either catch it.
 */
public class SiteSuspendedException extends com.elverel.domain.exceptions.SiteSuspendedException {
    public SiteSuspendedException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
