package com.elverel.api.clientxml;

import com.elverel.domain.exception.NativeException;

/**
 * Raised when the native engine rejected a request parameter as invalid; the Client XML API answers it with its own error message.
 */
public class NativeRequestParamValidationException extends NativeException {

    public NativeRequestParamValidationException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }
}
