package com.elverel.domain.exceptions;

/**
 * A document (e.g. a flow) was saved by a newer version than this server can run.
 */
public class IncompatibleDocumentVersionException extends DomainException {
    public IncompatibleDocumentVersionException() {
        super();
    }

    public IncompatibleDocumentVersionException(IErrorCode error, String message) {
        super(error, message);
    }
}
