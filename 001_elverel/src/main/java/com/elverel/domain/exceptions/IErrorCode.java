package com.elverel.domain.exceptions;

/**
 * The common error code interface. Implementers will contain a
 * {@link #getErrorCode()} method that returns a unique integer identifying
 * error cases.
 */
public interface IErrorCode {
    /**
     * Returns the unique integer identifying this error case.
     *
     * @return the unique integer identifying this error case.
     */
    int getErrorCode();
}
