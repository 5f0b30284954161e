package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Every constructor fixes the code to INVALID_REFRESH_TOKEN; callers cannot supply another.
 */
public class InvalidRefreshTokenException extends DomainException {

    public InvalidRefreshTokenException() {
        // Message is only INVALID_REFRESH_TOKEN's code suffix, not null.
        super(CommonErrorCode.INVALID_REFRESH_TOKEN);
    }

    /**
     * Constructs a new {@link InvalidRefreshTokenException} with a message.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InvalidRefreshTokenException(String message) {
        super(CommonErrorCode.INVALID_REFRESH_TOKEN, message);
    }

    /**
     * Constructs a new {@link InvalidRefreshTokenException} with a message and root cause.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InvalidRefreshTokenException(String message, Throwable cause) {
        // The cause is chained but not written into the message.
        super(CommonErrorCode.INVALID_REFRESH_TOKEN, message, cause);
    }

    /**
     * Constructs a new {@link InvalidRefreshTokenException} with a cause.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InvalidRefreshTokenException(Throwable cause) {
        // Message is the cause's toString followed by the code suffix.
        super(CommonErrorCode.INVALID_REFRESH_TOKEN, cause);
    }

}
