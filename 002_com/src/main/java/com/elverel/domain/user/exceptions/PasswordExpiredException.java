package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.LoginFailedException;

/**
 * The password was right but has expired; the user must set a new one before signing in.
 */
public class PasswordExpiredException extends LoginFailedException {
    public PasswordExpiredException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
