package com.elverel.domain.exceptions;

/**
 * The storage that holds the requested data is not available now.
 */
public class StorageUnavailableException extends ServiceUnavailableException {
    public StorageUnavailableException(IErrorCode error, String message) {
        super(error, message);
    }

    public StorageUnavailableException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
