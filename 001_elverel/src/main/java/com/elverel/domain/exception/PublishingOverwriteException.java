/*
 * Subtype of PublishingPermissionDeniedException whose constructors each pass their arguments
 * unchanged to the matching superclass constructor, adding no state.
 */
package com.elverel.domain.exception;

import org.springframework.http.HttpStatus;

public class PublishingOverwriteException extends PublishingPermissionDeniedException {
    public PublishingOverwriteException(String message, String details) {
        super(message, details);
    }

    public PublishingOverwriteException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }

    public PublishingOverwriteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses the fully qualified status type because this file does not import it.
     */
    public PublishingOverwriteException(String message, String details, com.elverel.server.status.reporting.ServerStatusInfo serverStatusInfo) {
        super(message, details, serverStatusInfo);
    }

    public PublishingOverwriteException(String message, String details, int errorCode, com.elverel.server.status.reporting.ServerStatusInfo serverStatusInfo) {
        super(message, details, errorCode, serverStatusInfo);
    }

    /**
     * Returns the superclass's status unchanged, so overwrite failures map to the same HTTP status
     * as their parent type.
     */
    @Override
    public HttpStatus getHttpStatusCode() {
        return super.getHttpStatusCode();
    }
}
