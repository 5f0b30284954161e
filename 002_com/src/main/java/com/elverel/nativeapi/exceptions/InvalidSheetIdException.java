package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The sheet named to the engine does not exist.
 */
public class InvalidSheetIdException extends TableauException {
    private static final long serialVersionUID = 1L;

    public InvalidSheetIdException(String message) {
        super(message);
    }

    public InvalidSheetIdException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
