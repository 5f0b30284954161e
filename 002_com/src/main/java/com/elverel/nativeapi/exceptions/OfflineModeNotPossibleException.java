/*
 * Signals that the workbook cannot be opened in offline mode, with or without the engine's
 * structured error information attached through the TableauException base.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The workbook cannot be opened in offline mode.
 */
public class OfflineModeNotPossibleException extends TableauException {
    private static final long serialVersionUID = 1L;

    public OfflineModeNotPossibleException(String message) {
        super(message);
    }

    public OfflineModeNotPossibleException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
