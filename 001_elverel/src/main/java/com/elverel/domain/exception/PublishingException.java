package com.elverel.domain.exception;

import com.elverel.server.status.reporting.ServerStatusInfo;
import org.springframework.http.HttpStatus;

/**
 * Unchecked base for publishing failures. Details and error code are null unless a constructor
 * taking them is used.
 */
public class PublishingException extends RuntimeException {

    String m_details;
    HttpStatus m_httpStatusCode;
    Integer m_errorCode;
    ServerStatusInfo m_statusInfo;

    public PublishingException(String message) {
        super(message);
    }

    public PublishingException(String message, String details, int errorCode) {
        super(message);
        m_details = details;
        m_errorCode = errorCode;
    }

    public PublishingException(String message, String details) {
        super(message);
        m_details = details;
    }

    public PublishingException(String message, Throwable cause) {
        super(message, cause);
    }

    public PublishingException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);
        m_statusInfo = serverStatusInfo;
    }

    public PublishingException(String message, String details, ServerStatusInfo serverStatusInfo) {
        super(message);
        m_details = details;
        m_statusInfo = serverStatusInfo;
    }

    public PublishingException(String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(message, cause);
        m_statusInfo = serverStatusInfo;
    }

    public String getDetails() {
        return m_details;
    }

    /**
     * The status given at construction, or null when none was given.
     */
    public ServerStatusInfo getServerStatusInfo() {
        return m_statusInfo;
    }

    /**
     * By default, all publishing exceptions translate into 500 Internal Server Errors.
     * Subclasses may override this to use a different status.
     * @return the HTTP return code to use for this exception
     */
    public HttpStatus getHttpStatusCode() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    /**
     * Null unless the three-argument constructor set it. PublishingConnectionCheckException
     * overrides this with a fixed code.
     */
    public Integer getErrorCode() {
        return m_errorCode;
    }
}
