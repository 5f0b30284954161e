package com.elverel.domain.exception;

/**
 * Message only: details and error code are null, and the status stays 500.
 */
public class StorageQuotaException extends PublishingException {
    public StorageQuotaException(String message) {
        super(message);
    }
}
