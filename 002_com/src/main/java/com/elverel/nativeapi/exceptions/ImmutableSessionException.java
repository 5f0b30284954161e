/*
 * Signals that a modifying command reached a read-only shared session. The second constructor also
 * attaches the engine's structured error information, which may be null.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * A modifying command reached a read-only shared session.
 */
public class ImmutableSessionException extends TableauException {
    private static final long serialVersionUID = 1L;

    public ImmutableSessionException(String message) {
        super(message);
    }

    public ImmutableSessionException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
