package com.elverel.api.webclient.remoting;

/**
 * The body a remote call answers with, written as JSON: a result or the errors of the call.
 */
public interface IRemoteCallResponse {

    /**
     * Whether the response carries errors rather than a result.
     */
    boolean hasError();
}
