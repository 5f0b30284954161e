package com.elverel.domain.exceptions;

/**
 * Indicates that client authentication credentials were not accepted.
 */
public class LoginFailedException extends DomainException {
    /**
     * Constructs a new {@link LoginFailedException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public LoginFailedException(IErrorCode errorCode, String message) {
        // The only constructor requires a code, so each subclass chooses or accepts one. The
        // message gets its suffix.
        super(errorCode, message);
    }

    public LoginFailedException(IErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
