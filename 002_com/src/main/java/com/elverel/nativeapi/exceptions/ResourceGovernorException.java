/*
 * Signals that the engine's resource governor stopped an operation; like its siblings it is
 * unchecked, extending RuntimeException through TableauException.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * The engine's resource governor stopped the operation.
 */
public class ResourceGovernorException extends TableauException {
    private static final long serialVersionUID = 1L;

    public ResourceGovernorException(String message) {
        super(message);
    }

    public ResourceGovernorException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
