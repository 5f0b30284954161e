package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * A server-side rendering the request asked for does not exist.
 */
public class ServerRenderingNotFoundException extends TableauException {
    private static final long serialVersionUID = 1L;

    public ServerRenderingNotFoundException(String message) {
        super(message);
    }

    public ServerRenderingNotFoundException(String message, IErrorInfo errorInfo) {
        super(message, errorInfo);
    }
}
