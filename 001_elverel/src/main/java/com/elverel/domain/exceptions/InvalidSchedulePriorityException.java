package com.elverel.domain.exceptions;

/**
 * The priority given for a schedule is out of range.
 */
public class InvalidSchedulePriorityException extends InvalidParameterException {
    public InvalidSchedulePriorityException(IErrorCode error, String message) {
        super(error, message);
    }
}
