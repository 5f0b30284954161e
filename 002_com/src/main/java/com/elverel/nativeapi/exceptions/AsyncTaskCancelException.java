package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * An engine task was cancelled, for example by the resource governor.
 */
public class AsyncTaskCancelException extends TableauException {
    private static final long serialVersionUID = 1L;

    public AsyncTaskCancelException(String message) {
        super(message);
    }

    public AsyncTaskCancelException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
