/*
 * Publishing exception that always reports HTTP 403 Forbidden through IStatusException; its
 * constructors pass the message with details, an error code or a cause up to PublishingException,
 * and two of them also keep a server status.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import org.springframework.http.HttpStatus;

/**
 * The user may not publish (or overwrite) the content where it was asked to go.
 */
public class PublishingPermissionDeniedException extends PublishingException implements IStatusException {
    /**
     * Set only by the two constructors that take a ServerStatusInfo.
     */
    private ServerStatusInfo m_serverStatusInfo;

    public PublishingPermissionDeniedException(String message, String details) {
        super(message, details);
    }

    public PublishingPermissionDeniedException(String message, String details, int errorCode) {
        super(message, details, errorCode);
    }

    /**
     * Takes a cause in place of details; no server status is kept.
     */
    public PublishingPermissionDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublishingPermissionDeniedException(String message, String details, ServerStatusInfo serverStatusInfo) {
        super(message, details);
        m_serverStatusInfo = serverStatusInfo;
    }

    public PublishingPermissionDeniedException(String message, String details, int errorCode, ServerStatusInfo serverStatusInfo) {
        super(message, details, errorCode);
        m_serverStatusInfo = serverStatusInfo;
    }

    @Override
    public HttpStatus getHttpStatusCode() {
        // Fixed for every constructor, so each instance maps to a 403 response.
        return HttpStatus.FORBIDDEN;
    }

    /**
     * The status given at construction, or null when none was given.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }
}
