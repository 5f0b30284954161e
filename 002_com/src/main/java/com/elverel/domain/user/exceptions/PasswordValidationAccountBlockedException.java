package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.LoginFailedException;

/**
 * Too many failed sign-ins: the account is blocked until an administrator unblocks it.
 */
public class PasswordValidationAccountBlockedException extends LoginFailedException {
    public PasswordValidationAccountBlockedException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
