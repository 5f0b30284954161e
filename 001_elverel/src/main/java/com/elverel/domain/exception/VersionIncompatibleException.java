package com.elverel.domain.exception;

/**
 * Error code stays null; the HTTP status is the inherited 500.
 */
public class VersionIncompatibleException extends PublishingException {
    public VersionIncompatibleException(String message, String details) {
        super(message, details);
    }
}
