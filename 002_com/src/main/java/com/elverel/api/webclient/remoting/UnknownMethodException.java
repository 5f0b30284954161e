package com.elverel.api.webclient.remoting;

import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.server.exception.TableauServerException;

/**
 * Exception thrown when an unknown method is called through the WebClientAPI
 */
public class UnknownMethodException extends TableauServerException {
    /**
     * Passes the error code and message unchanged to TableauServerException.
     */
    public UnknownMethodException(IErrorCode error, String message) {
        super(error, message);
    }
}
