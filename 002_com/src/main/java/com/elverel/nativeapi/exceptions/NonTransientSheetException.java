package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * A sheet that is not transient was asked to act as a transient one.
 */
public class NonTransientSheetException extends TableauException {
    private static final long serialVersionUID = 1L;

    public NonTransientSheetException(String message) {
        super(message);
    }

    public NonTransientSheetException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
