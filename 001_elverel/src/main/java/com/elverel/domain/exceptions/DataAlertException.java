package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

/**
 * A data-driven alert could not be built or checked, for example because its data source failed.
 * Carries the error code, the status the data engine reported and the cause.
 */
public class DataAlertException extends DomainException {

    public DataAlertException(IErrorCode error, String message, ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(error, message, serverStatusInfo, cause);
    }
}
