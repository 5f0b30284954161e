package com.elverel.domain.exceptions;

/**
 * Indicates that the requested resource could not be found.
 */
public class UserNotFoundException extends NotFoundException {
    /**
     * Constructs a new {@link UserNotFoundException} with no error code or message.
     *
     */
    public UserNotFoundException() {
        // Code NONE and a null message; handlers for NotFoundException also catch this type.
        super();
    }

    /**
     * Constructs a new {@link UserNotFoundException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public UserNotFoundException(IErrorCode error) {
        // Message is the code suffix alone, e.g. " (errorCode=42)".
        super(error);
    }

    /**
     * Constructs a new {@link UserNotFoundException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public UserNotFoundException(IErrorCode error, String message) {
        // The suffix follows the text, e.g. "No such user (errorCode=42)".
        super(error, message);
    }

    /**
     * Constructs a new {@link UserNotFoundException} with the specified {@link IErrorCode},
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
    public UserNotFoundException(IErrorCode error, String message, Throwable cause) {
        // The cause is chained for getCause but does not appear in the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link UserNotFoundException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public UserNotFoundException(IErrorCode error, Throwable cause) {
        // Message is cause.toString() followed by the suffix; a null cause leaves the suffix
        // alone.
        super(error, cause);
    }
}
