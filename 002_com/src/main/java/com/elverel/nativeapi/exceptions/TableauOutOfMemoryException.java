/*
 * Signals that the native engine ran out of memory, as an unchecked TableauException that may
 * carry the engine's error information.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The engine ran out of memory.
 */
public class TableauOutOfMemoryException extends TableauException {
    private static final long serialVersionUID = 1L;

    public TableauOutOfMemoryException(String message) {
        super(message);
    }

    public TableauOutOfMemoryException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
