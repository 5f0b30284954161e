package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.LoginFailedException;

/**
 * Too many failed sign-ins: the account is in a lockout period and no password is checked until it ends.
 */
public class PasswordValidationRateLimitingException extends LoginFailedException {
    public PasswordValidationRateLimitingException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
