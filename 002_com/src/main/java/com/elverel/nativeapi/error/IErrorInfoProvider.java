package com.elverel.nativeapi.error;

import java.util.Optional;

/**
 * Finds the structured error information of an exception, if it has any.
 */
public interface IErrorInfoProvider {

    Optional<IErrorInfo> getErrorInfo(Throwable ex);
}
