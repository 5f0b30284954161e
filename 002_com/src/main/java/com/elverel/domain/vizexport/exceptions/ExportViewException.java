/*
 * An unchecked export failure that carries a Cause category and an error code. getServerStatusInfo
 * turns them into a ServerStatusInfo. The cause decides the error source and status code, and the
 * error code falls back to a fixed value unless a positive code is given.
 */
package com.elverel.domain.vizexport.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class ExportViewException extends RuntimeException implements IStatusException
{
    public enum Cause
    {
        Internal,               // The export process encountered an unknown internal service error that cannot be recovered from.
        Datasource,             // Failed to fetch data from underlying datasources.
        DataServerUnavailable,  // Failed to talk to dataserver
        Uncategorized,          // Cause not previously categorized. This case should not happen. If reached,
        // categorize the cause further
    }

    /**
     * Constructors do not reject a null cause, but a null cause makes the switch in
     * getServerStatusInfo throw NullPointerException.
     */
    private Cause m_cause;
    private int m_errorCode;

    /**
     * Fallback code used by the first two constructors and by the third when its code is not
     * positive.
     */
    private static final int FIXED_ERROR_CODE = -1484364310;

    public ExportViewException(String message, Cause cause) {
        super(message);
        this.m_cause = cause;
        this.m_errorCode = FIXED_ERROR_CODE;
    }

    public ExportViewException(String message, Cause cause, Exception e) {
        super(message, e);
        this.m_cause = cause;
        this.m_errorCode = FIXED_ERROR_CODE;
    }

    public ExportViewException(String message, Cause cause, Exception e, int errorCode) {
        super(message, e);
        this.m_cause = cause;
        // For example, an errorCode of 0 or -5 becomes FIXED_ERROR_CODE, while 42 is kept.
        this.m_errorCode =  errorCode > 0 ? errorCode : FIXED_ERROR_CODE;
    }

    /**
     * Exposes the Cause enum under its own name, because the inherited getCause returns the
     * wrapped exception instead.
     */
    public Cause getFailureCause() { return this.m_cause; }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        // These defaults stay in place for Uncategorized, giving NeedsClassification with UNKNOWN.
        TableauErrorSource source = TableauErrorSource.NeedsClassification;
        TableauStatusCode status = TableauStatusCode.UNKNOWN;
        switch (m_cause) {
            case Internal:
                source = TableauErrorSource.System;
                status = TableauStatusCode.INTERNAL;
                break;

            case Datasource:
                source = TableauErrorSource.DataSource;
                status = TableauStatusCode.FAILED_PRECONDITION;
                break;

            // Shares FAILED_PRECONDITION with Datasource but reports the System source instead of
            // DataSource.
            case DataServerUnavailable:
                source = TableauErrorSource.System;
                status =TableauStatusCode.FAILED_PRECONDITION;
                break;

            default:
                break;
        }

        return new ServerStatusInfo(new TableauErrorCode(m_errorCode), source, status);
    }
}
