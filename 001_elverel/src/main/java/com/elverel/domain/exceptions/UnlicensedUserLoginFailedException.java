package com.elverel.domain.exceptions;

/**
 * Indicates that the user account logged in but has not been assigned a license at the moment.
 */
public class UnlicensedUserLoginFailedException extends LoginFailedException {
    /**
     * Constructs a new {@link UnlicensedUserLoginFailedException} with the specified {@link IErrorCode}
     * and message.
     *
     * @param errorCode
     *            The {@link IErrorCode} that will identify this result.
     *
     * @param message
     *            A human-readable message describing the cause of the
     *            exception.
     */
    public UnlicensedUserLoginFailedException(IErrorCode errorCode, String message) {
        // Subclass of LoginFailedException, so login-failure handlers catch it. The caller
        // supplies the code and the message gets its suffix.
        super(errorCode, message);
    }
}
