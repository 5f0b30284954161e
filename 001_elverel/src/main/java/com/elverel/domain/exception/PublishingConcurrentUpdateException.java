package com.elverel.domain.exception;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import org.springframework.http.HttpStatus;

/**
 * The content being published was changed by someone else meanwhile, so this publish was refused.
 */
public class PublishingConcurrentUpdateException extends PublishingException implements IStatusException {
    private ServerStatusInfo m_serverStatusInfo;

    public PublishingConcurrentUpdateException(String message, String details) {
        super(message, details);
    }

    public PublishingConcurrentUpdateException(String message, String details, ServerStatusInfo serverStatusInfo) {
        super(message, details);
        m_serverStatusInfo = serverStatusInfo;
    }

    @Override
    public HttpStatus getHttpStatusCode() {
        return HttpStatus.CONFLICT;
    }

    /**
     * The status given at construction, or null when none was given.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }
}
