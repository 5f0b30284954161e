package com.elverel.domain.exceptions;

/**
 * A schedule of the same name already exists.
 */
public class ScheduleNameExistsException extends DomainException {
    public ScheduleNameExistsException(IErrorCode error, String message) {
        super(error, message);
    }
}
