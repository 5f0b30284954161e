package com.elverel.domain.exceptions;

/**
 * The search service failed in a way that says neither whether the request or the service was at fault.
 */
public class SearchServiceUncategorizedException extends SearchServiceException {
    public SearchServiceUncategorizedException(IErrorCode error, String message) {
        super(error, message);
    }

    public SearchServiceUncategorizedException(IErrorCode error, String message, Throwable cause) {
        super(error, message, cause);
    }

    public SearchServiceUncategorizedException(IErrorCode error, Throwable cause) {
        super(error, cause);
    }
}
