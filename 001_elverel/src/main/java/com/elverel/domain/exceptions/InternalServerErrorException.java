package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Indicates an unrecoverable internal server error condition.
 */
public class InternalServerErrorException extends DomainException {
    /**
     * Constructs a new {@link InternalServerErrorException} with no error code or message.
     *
     */
    public InternalServerErrorException() {
        // Passing NONE rather than calling super() makes the message NONE's code suffix. The
        // no-argument DomainException constructor would leave it null.
        super(CommonErrorCode.NONE);
    }

    /**
     * Constructs a new {@link InternalServerErrorException} with a message and no error code.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InternalServerErrorException(String message) {
        // The "no error code" above is CommonErrorCode.NONE, which still appears in the message
        // suffix.
        super(CommonErrorCode.NONE, message);
    }

    /**
     * Constructs a new {@link InternalServerErrorException} with no error code,
     * a message and root cause.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InternalServerErrorException(String message, Throwable cause) {
        super(CommonErrorCode.NONE, message, cause);
    }

    /**
     * Constructs a new {@link InternalServerErrorException} with no error code and
     * cause.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InternalServerErrorException(Throwable cause) {
        // Message is the cause's toString plus NONE's suffix.
        super(CommonErrorCode.NONE, cause);
    }
}
