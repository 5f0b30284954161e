package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The engine refused a command the user may not run.
 */
public class CommandDeniedException extends TableauException {
    private static final long serialVersionUID = 1L;

    public CommandDeniedException(String message) {
        super(message);
    }

    public CommandDeniedException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
