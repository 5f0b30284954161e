package com.elverel.domain.exceptions;

/**
 * Indicates that the requested resource could not be found.
 */
public class UserCannotSeeException extends NotFoundException {
    /**
     * Constructs a new {@link UserCannotSeeException} with no error code or message.
     *
     */
    public UserCannotSeeException() {
        // Code NONE and a null message. As a NotFoundException subclass, it is caught wherever
        // NotFoundException is.
        super();
    }

    /**
     * Constructs a new {@link UserCannotSeeException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public UserCannotSeeException(IErrorCode error) {
        // Message is the code suffix alone.
        super(error);
    }

    /**
     * Constructs a new {@link UserCannotSeeException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public UserCannotSeeException(IErrorCode error, String message) {
        // The suffix follows the text; a null message gives the suffix alone.
        super(error, message);
    }

    /**
     * Constructs a new {@link UserCannotSeeException} with the specified {@link IErrorCode},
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
    public UserCannotSeeException(IErrorCode error, String message, Throwable cause) {
        // Cause is chained but kept out of the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link UserCannotSeeException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public UserCannotSeeException(IErrorCode error, Throwable cause) {
        // Message is built from cause.toString(), so it names the cause's class, then the suffix.
        super(error, cause);
    }
}
