package com.elverel.nativeapi.error;

/**
 * Implemented by exceptions that carry structured error information.
 */
public interface IErrorInfoSource {

    IErrorInfo getErrorInfo();
}
