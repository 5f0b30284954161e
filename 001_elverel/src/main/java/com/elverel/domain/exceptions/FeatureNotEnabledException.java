package com.elverel.domain.exceptions;

/**
 * Indicates that a feature is not enabled.
 */
public class FeatureNotEnabledException extends DomainException {
    /**
     * Constructs a new {@link FeatureNotEnabledException} with the given message and no error code.
     */
    public FeatureNotEnabledException(String message) {
        super(com.elverel.domain.exceptions.errorcodes.CommonErrorCode.NONE, message);
    }

    /**
     * Constructs a new {@link FeatureNotEnabledException} with the specified {@link IErrorCode}
     * and a null message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     */
    public FeatureNotEnabledException(IErrorCode error) {
        // The stored message is the code suffix alone, e.g. " (errorCode=42)", not null.
        super(error);
    }

    /**
     * Constructs a new {@link FeatureNotEnabledException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public FeatureNotEnabledException(IErrorCode error, String message) {
        // Message becomes "text (errorCode=42)"; a null message gives the suffix alone.
        super(error, message);
    }

    /**
     * Constructs a new {@link FeatureNotEnabledException} with the specified {@link IErrorCode},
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
    public FeatureNotEnabledException(IErrorCode error, String message, Throwable cause) {
        // The cause is kept for getCause but is not folded into the message.
        super(error, message, cause);
    }

    /**
     * Constructs a new {@link FeatureNotEnabledException} with the specified {@link IErrorCode}
     * and cause. Constructs a message from the error code and the message of
     * the root cause.
     *
     * @param error
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public FeatureNotEnabledException(IErrorCode error, Throwable cause) {
        // Message uses the cause's toString, so it starts with the cause's class name.
        super(error, cause);
    }
}
