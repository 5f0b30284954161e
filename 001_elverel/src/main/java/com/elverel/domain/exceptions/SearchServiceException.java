package com.elverel.domain.exceptions;

public class SearchServiceException extends DomainException {
    /**
     * Constructs a new {@link SearchServiceException} with no error code or message.
     *
     */
    public SearchServiceException() {
        // Code NONE and a null message; no suffix is added here.
        super();
    }

    /**
     * Constructs a new {@link SearchServiceException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public SearchServiceException(IErrorCode error) {
        // Message is the code suffix alone, not null.
        super(error);
    }

    /**
     * Constructs a new {@link SearchServiceException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public SearchServiceException(IErrorCode error, String message) {
        // The suffix follows the text, e.g. "Index down (errorCode=42)".
        super(error, message);
    }

    /**
     * Constructs a new {@link SearchServiceException} with the specified {@link IErrorCode},
     * message and root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public SearchServiceException(IErrorCode error, String message, Throwable cause) {
        // Cause is chained but not written into the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link SearchServiceException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public SearchServiceException(IErrorCode error, Throwable cause) {
        // Message is the cause's toString plus the suffix; a null cause gives only the suffix.
        super(error, cause);
    }
}
