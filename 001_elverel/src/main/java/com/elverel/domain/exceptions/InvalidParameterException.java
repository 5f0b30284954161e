package com.elverel.domain.exceptions;

/**
 * Indicates that the client passed invalid parameters to the request handler.
 */
public class InvalidParameterException extends DomainException {
    /**
     * Constructs a new {@link InvalidParameterException} with no error code or message.
     *
     */
    public InvalidParameterException() {
        // Chains to the no-argument DomainException constructor: code NONE and a null message,
        // with no suffix.
        super();
    }

    /**
     * Constructs a new {@link InvalidParameterException} with the specified {@link IErrorCode}.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     */
    public InvalidParameterException(IErrorCode error) {
        // Message is the code suffix alone, e.g. " (errorCode=42)".
        super(error);
    }

    /**
     * Constructs a new {@link InvalidParameterException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InvalidParameterException(IErrorCode error, String message) {
        // The code suffix follows the text; a null message leaves the suffix alone.
        super(error, message);
    }

    /**
     * Constructs a new {@link InvalidParameterException} with the specified {@link IErrorCode},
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
    public InvalidParameterException(IErrorCode error, String message, Throwable cause) {
        // The cause is chained but not written into the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link InvalidParameterException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InvalidParameterException(IErrorCode error, Throwable cause) {
        // Message comes from cause.toString(), so it includes the cause's class name; a null cause
        // gives only the suffix.
        super(error, cause);
    }
}
