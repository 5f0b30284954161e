package com.elverel.api.webclient.util;

/**
 * Collects the failures of a batched action, one per key.
 */
public interface IWebClientExceptionRecorder<T> {

    void recordException(T key, Exception ex);
}
