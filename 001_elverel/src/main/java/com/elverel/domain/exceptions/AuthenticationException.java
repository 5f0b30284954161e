/*
 * Domain exception for authentication failures whose constructors either take an error code or
 * default to CommonErrorCode.NONE.
 */
package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public class AuthenticationException extends DomainException {
    public AuthenticationException(IErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public AuthenticationException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public AuthenticationException(IErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * Without an explicit code, NONE is used, and DomainException still appends " (errorCode=...)"
     * with NONE's number to the message.
     */
    public AuthenticationException(String message, Throwable cause) {
        super(CommonErrorCode.NONE, message, cause);
    }

    public AuthenticationException(String message) {
        super(CommonErrorCode.NONE, message);
    }

    public AuthenticationException(Throwable cause) {
        super(CommonErrorCode.NONE, cause);
    }
}
