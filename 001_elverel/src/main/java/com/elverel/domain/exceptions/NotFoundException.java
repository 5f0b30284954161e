package com.elverel.domain.exceptions;

/**
 * Indicates that the requested resource could not be found.
 */
public class NotFoundException extends DomainException {
    /**
     * Constructs a new {@link NotFoundException} with no error code or message.
     *
     */
    public NotFoundException() {
        // Code NONE and a null message; the only constructor here without the code suffix.
        super();
    }

    /**
     * Constructs a new {@link NotFoundException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public NotFoundException(IErrorCode error) {
        // Message is the code suffix alone.
        super(error);
    }

    /**
     * Constructs a new {@link NotFoundException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public NotFoundException(IErrorCode error, String message) {
        // SiteNotFoundException and UserNotFoundException pass through here. The suffix follows
        // the text.
        super(error, message);
    }

    /**
     * Constructs a new {@link NotFoundException} with the specified {@link IErrorCode},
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
    public NotFoundException(IErrorCode error, String message, Throwable cause) {
        // Cause is chained but kept out of the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link NotFoundException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public NotFoundException(IErrorCode error, Throwable cause) {
        // Message is cause.toString() plus the suffix, e.g. "java.sql.SQLException: gone
        // (errorCode=42)".
        super(error, cause);
    }
}
