package com.elverel.app.vizportal.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Base of the exceptions the vizportal application raises with one of its own error codes.
 */
public class VizportalException extends DomainException {

    public VizportalException(IErrorCode errorCode) {
        super(errorCode);
    }

    public VizportalException(IErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
