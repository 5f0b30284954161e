package com.elverel.domain.exceptions;

/**
 * Indicates that the site is temporarily unavailable.
 */
public class SiteSuspendedException extends SiteUnavailableException {
    /**
     * Constructs a new {@link SiteSuspendedException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public SiteSuspendedException(IErrorCode errorCode, String message) {
        // Details stay null, since this goes through the two-argument SiteUnavailableException
        // constructor.
        super(errorCode, message);
    }
}
