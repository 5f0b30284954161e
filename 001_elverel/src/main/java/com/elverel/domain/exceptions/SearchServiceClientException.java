/*
 * Marks a search-service failure as the caller's fault and reports it to status reporting as a
 * client-sourced error. The two constructors that take a status code and a throw point fix a
 * ServerStatusInfo at construction. The other three leave it null, and getServerStatusInfo then
 * builds one from the error code on each call.
 */
package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * A request to the search service was wrong (unknown field, bad operator, bad value): the
 * caller's fault, not the service's.
 */
public class SearchServiceClientException extends SearchServiceException implements IStatusException {
    /**
     * Null unless a constructor given a status code set it. Its being null is what makes
     * getServerStatusInfo derive a status instead.
     */
    private final ServerStatusInfo m_serverStatusInfo;

    public SearchServiceClientException(IErrorCode error, String message) {
        super(error, message);
        m_serverStatusInfo = null;
    }

    public SearchServiceClientException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
        m_serverStatusInfo = null;
    }

    public SearchServiceClientException(IErrorCode error, Throwable cause) {
        super(error, cause);
        m_serverStatusInfo = null;
    }

    public SearchServiceClientException(TableauStatusCode statusCode, TableauErrorCode throwPoint, IErrorCode error,
                                        String message) {
        super(error, message);
        m_serverStatusInfo = new ServerStatusInfo(throwPoint, TableauErrorSource.Client, statusCode);
    }

    public SearchServiceClientException(TableauStatusCode statusCode, TableauErrorCode throwPoint, IErrorCode error,
                                        String message, Throwable cause) {
        super(error, message, cause);
        m_serverStatusInfo = new ServerStatusInfo(throwPoint, TableauErrorSource.Client, statusCode);
    }

    /**
     * The status given at construction; otherwise a client error with the error code as throw point.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        if (m_serverStatusInfo != null) {
            return m_serverStatusInfo;
        }
        // A null error code becomes throw point 0. For example, an error code whose getErrorCode()
        // is 42 gives throw point 42, source Client and status INVALID_ARGUMENT. Each call builds
        // a new object.
        IErrorCode errorCode = getErrorCode();
        return new ServerStatusInfo(new TableauErrorCode(errorCode == null ? 0 : errorCode.getErrorCode()),
                                    TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
    }
}
