package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Indicates that a requested site was not found.
 */
public class SiteNotFoundException extends NotFoundException {
    /**
     * Constructs a new {@link SiteNotFoundException} with a message.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public SiteNotFoundException(String message) {
        // Code is always SITE_NOT_FOUND; handlers for NotFoundException also catch this.
        super(CommonErrorCode.SITE_NOT_FOUND, message);
    }
}
