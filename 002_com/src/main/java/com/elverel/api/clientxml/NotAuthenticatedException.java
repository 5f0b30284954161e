package com.elverel.api.clientxml;

import com.elverel.domain.exception.NativeException;

/**
 * Raised when the native engine found no authenticated user for the request; the Client XML API answers it with its own error message.
 */
public class NotAuthenticatedException extends NativeException {

    public NotAuthenticatedException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }
}
