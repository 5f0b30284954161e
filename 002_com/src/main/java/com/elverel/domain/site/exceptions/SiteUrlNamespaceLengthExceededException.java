/*
 * A DomainException that forwards its error code and message and stores one int limit, returned
 * unchanged by getServerLimit. Because the limit is a primitive, it can never be null.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Carries the limit of the server that was exceeded.
 */
public class SiteUrlNamespaceLengthExceededException extends DomainException {
    private final int m_serverLimit;

    public SiteUrlNamespaceLengthExceededException(IErrorCode error, String message, int serverLimit) {
        super(error, message);
        m_serverLimit = serverLimit;
    }

    public int getServerLimit() {
        return m_serverLimit;
    }
}
