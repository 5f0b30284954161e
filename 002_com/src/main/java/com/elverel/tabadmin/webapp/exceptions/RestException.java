package com.elverel.tabadmin.webapp.exceptions;

import com.elverel.tabadmin.webapp.RestApiErrorResponseCode;

/**
 * A request to the controller failed in a way its answer tells: the error code, and the keys of
 * the summary and detail messages with the parameters of the detail.
 */
public class RestException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final RestApiErrorResponseCode m_errorResponseCode;
    private final String m_summaryKey;
    private final String m_detailKey;
    private final Object[] m_params;

    public RestException(RestApiErrorResponseCode errorResponseCode, String summaryKey, String detailKey, Object... params) {
        super(detailKey, firstThrowable(params));
        m_errorResponseCode = errorResponseCode;
        m_summaryKey = summaryKey;
        m_detailKey = detailKey;
        m_params = params == null ? new Object[0] : params;
    }

    private static Throwable firstThrowable(Object[] params) {
        if (params != null) {
            for (Object param : params) {
                if (param instanceof Throwable) {
                    return (Throwable) param;
                }
            }
        }
        return null;
    }

    public RestApiErrorResponseCode getErrorResponseCode() {
        return m_errorResponseCode;
    }

    public String getSummaryKey() {
        return m_summaryKey;
    }

    public String getDetailKey() {
        return m_detailKey;
    }

    public Object[] getParams() {
        return m_params;
    }
}
