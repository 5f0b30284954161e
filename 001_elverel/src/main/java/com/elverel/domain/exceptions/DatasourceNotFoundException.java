package com.elverel.domain.exceptions;

/**
 * The requested datasource could not be found.
 */
public class DatasourceNotFoundException extends NotFoundException {
    public DatasourceNotFoundException(IErrorCode error, String message) {
        super(error, message);
    }
}
