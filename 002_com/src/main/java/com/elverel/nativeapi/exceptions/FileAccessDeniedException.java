package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The engine may not read or write a file.
 */
public class FileAccessDeniedException extends TableauException {
    private static final long serialVersionUID = 1L;

    public FileAccessDeniedException(String message) {
        super(message);
    }

    public FileAccessDeniedException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
