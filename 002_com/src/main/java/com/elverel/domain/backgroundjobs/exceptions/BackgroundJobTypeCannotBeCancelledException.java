package com.elverel.domain.backgroundjobs.exceptions;

import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Thrown when a background job type cannot be manually cancelled
 */
public class BackgroundJobTypeCannotBeCancelledException extends DomainException {
    
    BackgroundJobType m_jobType;
    /**
     * UNKNOWN is only an initial value: the sole constructor always replaces it, even with null.
     */
    TableauStatusCode m_tableauStatusCode = TableauStatusCode.UNKNOWN;

    /**
     * @param statusCode The status code reported for the failure
     * @param e The error code describing the failure
     * @param format The message describing the failure
     * @param jobType The background job type that does not support cancellation
     */
    public BackgroundJobTypeCannotBeCancelledException(TableauStatusCode statusCode, IErrorCode e, String format, BackgroundJobType jobType) {
        // Error code and message go to DomainException; the status code and job type are kept
        // here.
        super(e, format);
        m_jobType = jobType;
        m_tableauStatusCode = statusCode;
    }
    
    /**
     * Returns the background job type that cannot be cancelled
     */
    public BackgroundJobType getBackgroundJobType() {
        return m_jobType;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        // The same fixed code for every instance, whatever IErrorCode was passed at construction.
        TableauErrorCode errorCode = new TableauErrorCode(1580186501);
        // Always reported as a client-side error.
        TableauErrorSource errorSource = TableauErrorSource.Client;
        return new ServerStatusInfo(errorCode, errorSource, m_tableauStatusCode, getErrorMetaData());
    }
}
