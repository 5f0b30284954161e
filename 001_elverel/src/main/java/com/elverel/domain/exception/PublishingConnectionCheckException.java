/*
 * Publishing exception for a failed connection check, built in one of two forms: with connection
 * attributes, an exception type name and error texts under a fixed message, or with connection
 * names, a status and an optional cause. The collections that a form does not take are set to
 * empty rather than null.
 */
package com.elverel.domain.exception;

import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PublishingConnectionCheckException extends PublishingException {
    private final Map<String,String> m_connectionAttrs;
    private final String m_exceptionTypeName;
    private final List<String> m_errors;
    private final List<String> m_connectionNames;

    public PublishingConnectionCheckException(Map<String, String> connectionAttrs, String exceptionTypeName, List<String> errors) {
        super("Connection check failed");
        m_connectionAttrs = connectionAttrs;
        m_exceptionTypeName = exceptionTypeName;
        m_errors = errors;
        m_connectionNames = Collections.emptyList();
    }

    /**
     * A connection check that failed for the named connections, with the status to report.
     */
    public PublishingConnectionCheckException(String message, List<String> connectionNames, ServerStatusInfo statusInfo) {
        this(message, connectionNames, statusInfo, null);
    }

    public PublishingConnectionCheckException(String message, List<String> connectionNames, ServerStatusInfo statusInfo,
                                              Throwable cause) {
        super(message, statusInfo, cause);
        m_connectionAttrs = Collections.emptyMap();
        // Derived from the cause, e.g. an IOException cause gives "java.io.IOException"; null when
        // there is no cause.
        m_exceptionTypeName = cause == null ? null : cause.getClass().getName();
        m_errors = Collections.emptyList();
        // A null list becomes empty, so getConnectionNames never returns null in this form.
        m_connectionNames = connectionNames == null ? Collections.<String>emptyList() : connectionNames;
    }

    /** The names of the connections whose check failed; empty when none were named. */
    public List<String> getConnectionNames() {
        return m_connectionNames;
    }

    public Map<String,String> getConnectionAttrs() {
        return m_connectionAttrs;
    }

    public String getExceptionTypeName() {
		return m_exceptionTypeName;
	}

	public List<String> getErrors() {
		return m_errors;
	}

	@Override
    public Integer getErrorCode() {
        // Fixed for every instance, ignoring any code held by PublishingException.
        return 109;
    }
}
