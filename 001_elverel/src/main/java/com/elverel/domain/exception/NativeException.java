/*
 * Unchecked exception that can carry detail text, a numeric error code and a server status
 * alongside the message and cause; each constructor fills only the fields it takes.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.ServerStatusInfo;

public class NativeException extends RuntimeException {

    String m_details;
    /**
     * Boxed, so constructors without a code leave it null and getErrorCode can tell "no code"
     * apart from 0.
     */
    Integer m_errorCode;
    /**
     * Set only by the four-argument constructor.
     */
    ServerStatusInfo m_statusInfo;

    public NativeException(String message) {
        super(message);
    }

    public NativeException(String message, String details, int errorCode) {
        super(message);
        m_details = details;
        m_errorCode = errorCode;
    }

    public NativeException(String message, String details) {
        super(message);
        m_details = details;
    }

    public NativeException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        m_errorCode = errorCode;
    }

    public NativeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NativeException(String message, int errorCode, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(message, cause);
        m_errorCode = errorCode;
        m_statusInfo = serverStatusInfo;
    }

    public String getDetails() {
        return m_details;
    }

    /**
     * Null unless the constructor received an errorCode.
     */
    public Integer getErrorCode() {
        return m_errorCode;
    }

    /**
     * The status given at construction, or null when none was given.
     */
    public ServerStatusInfo getServerStatusInfo() {
        return m_statusInfo;
    }
}
