package com.elverel.domain.exception;

import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Where an error comes from and which status it answers with, without a throw point.
 */
public class TableauErrorInfo {
    private final TableauErrorSource m_errorSource;
    private final TableauStatusCode m_statusCode;

    public TableauErrorInfo(TableauErrorSource errorSource, TableauStatusCode statusCode) {
        m_errorSource = errorSource;
        m_statusCode = statusCode;
    }

    public TableauErrorSource getErrorSource() {
        return m_errorSource;
    }

    public TableauStatusCode getStatusCode() {
        return m_statusCode;
    }
}
