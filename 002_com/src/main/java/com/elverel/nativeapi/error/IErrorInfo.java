package com.elverel.nativeapi.error;

import java.util.Optional;

/**
 * Structured information about a native error.
 */
public interface IErrorInfo {

    ErrorSource getErrorSource();

    StatusCode getStatusCode();

    Optional<ErrorCode> getErrorCode();
}
