package com.elverel.domain.server.exception;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Collections;
import java.util.Map;

/**
 * The base of the server's domain errors: an error code, a message that names it, and, where the
 * thrower knows it, the status to report.
 */
public class TableauServerException extends RuntimeException {
    private final IErrorCode m_errorCode;
    private final ServerStatusInfo m_serverStatusInfo;

    public TableauServerException() {
        m_errorCode = CommonErrorCode.NONE;
        m_serverStatusInfo = null;
    }

    /**
     * For subclasses that keep their own error code and format their own message.
     */
    protected TableauServerException(String message) {
        super(message);
        m_errorCode = CommonErrorCode.NONE;
        m_serverStatusInfo = null;
    }

    protected TableauServerException(String message, Throwable cause) {
        super(message, cause);
        m_errorCode = CommonErrorCode.NONE;
        m_serverStatusInfo = null;
    }

    public TableauServerException(IErrorCode error, String message) {
        this(error, message, null, null);
    }

    public TableauServerException(IErrorCode error, String message, Throwable cause) {
        this(error, message, null, cause);
    }

    public TableauServerException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo) {
        this(error, message, serverStatusInfo, null);
    }

    public TableauServerException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(withErrorCode(error, message), cause);
        m_errorCode = error;
        m_serverStatusInfo = serverStatusInfo;
    }

    public IErrorCode getErrorCode() {
        return m_errorCode;
    }

    /**
     * Extra attributes reported with this exception: the error code number, when there is one.
     */
    public Map<String, String> getErrorMetaData() {
        return (m_errorCode == null) ? Collections.emptyMap()
            : Collections.singletonMap("errorCode", String.valueOf(m_errorCode.getErrorCode()));
    }

    /**
     * Null when the thrower gave no status.
     */
    public ServerStatusInfo getServerStatusInfo() {
        return m_serverStatusInfo;
    }

    /**
     * For example "bad value (errorCode=42)".
     */
    private static String withErrorCode(IErrorCode error, String message) {
        final String errorCode = error == null ? " (errorCode=unknown)" : " (errorCode=" + error.getErrorCode() + ")";
        return message == null ? errorCode : message + errorCode;
    }
}
