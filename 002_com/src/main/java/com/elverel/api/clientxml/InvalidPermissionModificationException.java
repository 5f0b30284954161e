package com.elverel.api.clientxml;

import com.elverel.domain.exception.NativeException;

/**
 * Raised when the native engine refused a permission change as invalid; the Client XML API answers it with its own error message.
 */
public class InvalidPermissionModificationException extends NativeException {

    public InvalidPermissionModificationException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }
}
