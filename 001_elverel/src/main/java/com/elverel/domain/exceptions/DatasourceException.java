package com.elverel.domain.exceptions;

/**
 * An operation is not supported for a datasource.
 */
public class DatasourceException extends DomainException {
    public DatasourceException(IErrorCode error, String message) {
        super(error, message);
    }

    public DatasourceException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }
}
