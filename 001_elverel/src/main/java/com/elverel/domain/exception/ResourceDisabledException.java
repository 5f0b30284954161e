package com.elverel.domain.exception;

/**
 * Has no error code, and reports 500 through the inherited HTTP status.
 */
public class ResourceDisabledException extends PublishingException {
    public ResourceDisabledException(String message, String details) {
        super(message, details);
    }
}
