package com.elverel.domain.exceptions;

/**
 * The search service failed on its side (unreachable, not enabled, indexing failed).
 */
public class SearchServiceServerException extends SearchServiceException {
    public SearchServiceServerException(IErrorCode error, String message) {
        super(error, message);
    }

    public SearchServiceServerException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }

    public SearchServiceServerException(IErrorCode error, Throwable cause) {
        super(error, cause);
    }
}
