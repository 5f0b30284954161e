package com.elverel.api.clientxml;

import com.elverel.domain.exception.NativeException;

/**
 * Raised when the native engine found the user not allowed to do what was asked; the Client XML API answers it with its own error message.
 */
public class NotAuthorizedException extends NativeException {

    public NotAuthorizedException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }
}
