/*
 * Raised when a workbook fails broadcast validation; every constructor attaches the same
 * content-sourced INVALID_ARGUMENT status with a fixed code, so the ExceptionType stored alongside
 * is the only way callers can tell which rule failed.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class BroadcastWorkbookValidationException extends TableauRuntimeException {
    /**
     * Set once by each constructor and never checked, so it is null if a caller passes null.
     */
    private final ExceptionType m_exceptionType;

    public BroadcastWorkbookValidationException (final String message, final ExceptionType exceptionType) {
        super(message, getDefaultServerStatusInfo());
        m_exceptionType = exceptionType;
    }

    public BroadcastWorkbookValidationException (final String message, final ExceptionType exceptionType, final Throwable throwable) {
        super(message, getDefaultServerStatusInfo(), throwable);
        m_exceptionType = exceptionType;
    }

    /**
     * Takes no message of its own; only the status, the cause and the type are recorded here.
     */
    public BroadcastWorkbookValidationException (final ExceptionType exceptionType, final Throwable throwable) {
        super(getDefaultServerStatusInfo(), throwable);
        m_exceptionType = exceptionType;
    }

    public ExceptionType getExceptionType () { return m_exceptionType; }

    /* Internal Methods */
    private static ServerStatusInfo getDefaultServerStatusInfo () {
        return new ServerStatusInfo(
                new TableauErrorCode(-1985356331),
                TableauErrorSource.Content,
                TableauStatusCode.INVALID_ARGUMENT
        );
    }

    /* Inner Types */
    public enum ExceptionType {
        /**
         * Constants are compared by identity; their declaration order fixes the ordinal values, so
         * reordering them changes what ordinal() returns.
         */
        DataSourcesAreNotExtracts,
        RowLimitExceeded,
        SizeLimitExceeded,
        ContainsUserFilter,
        ContainsCustomSQL,
        ContainsCube,
        ContainsExtSvcScript,
        Unknown,
    }
}
