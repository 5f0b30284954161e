package com.elverel.domain.exceptions;

/**
 * An extract action was asked for while another extract action on the same content is pending.
 */
public class PendingExtractExistsException extends ForbiddenOperationException {
    public PendingExtractExistsException() {
        super();
    }

    public PendingExtractExistsException(IErrorCode error) {
        super(error);
    }

    public PendingExtractExistsException(IErrorCode error, String message) {
        super(error, message);
    }
}
