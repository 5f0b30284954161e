package com.elverel.domain.exceptions;

/**
 * The name given for a schedule is empty or too long.
 */
public class InvalidScheduleNameException extends InvalidParameterException {
    public InvalidScheduleNameException(IErrorCode error, String message) {
        super(error, message);
    }
}
