package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Indicates that the client session credentials were missing, invalid, or timed out.
 */
public class InvalidSessionException extends AuthenticationException {
    /**
     * Constructs a new {@link InvalidSessionException} with a message.
     *
     * @param string
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InvalidSessionException(String string) {
        // Only this constructor fixes the code to INVALID_SESSION.
        super(CommonErrorCode.INVALID_SESSION, string);
    }

    /**
     * Constructs a new {@link InvalidSessionException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param string
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public InvalidSessionException(IErrorCode errorCode, String string) {
        // Lets a caller tag a session failure with a code other than INVALID_SESSION.
        super(errorCode, string);
    }

    /**
     * Constructs a new {@link InvalidSessionException} with no error code and
     * cause.
     *
     * @param cause
     *            The root cause of the exception.
     */
    public InvalidSessionException(Throwable cause) {
        // Goes through AuthenticationException(Throwable), so the code is CommonErrorCode.NONE,
        // not INVALID_SESSION.
        super(cause);
    }
}
