package com.elverel.domain.mentions.exceptions;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

/**
 * Exception class for illegal mentions specified by the parameter.
 *
 */
public class IllegalMentionException extends InvalidParameterException {

    /**
     * Callers catching InvalidParameterException also catch this, with the same error code and
     * field.
     */
    public IllegalMentionException(IErrorCode errorCode, String field) {
        super(errorCode, field);
    }
}
