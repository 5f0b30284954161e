/*
 * A DomainException that forwards its error code and message and keeps one long storage figure,
 * returned unchanged by getSiteStorage. Because it is a primitive, it is never null.
 */
package com.elverel.domain.site.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Carries the storage the site already uses, in bytes.
 */
public class StorageQuotaTooLowException extends DomainException {
    private final long m_siteStorage;

    public StorageQuotaTooLowException(IErrorCode error, String message, long siteStorage) {
        super(error, message);
        m_siteStorage = siteStorage;
    }

    public long getSiteStorage() {
        return m_siteStorage;
    }
}
