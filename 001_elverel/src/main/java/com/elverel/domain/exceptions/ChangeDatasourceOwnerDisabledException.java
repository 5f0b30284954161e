package com.elverel.domain.exceptions;

/**
 * Changing the owner of a data source is not enabled.
 */
public class ChangeDatasourceOwnerDisabledException extends DomainException {
    public ChangeDatasourceOwnerDisabledException(IErrorCode error, String message) {
        super(error, message);
    }
}
