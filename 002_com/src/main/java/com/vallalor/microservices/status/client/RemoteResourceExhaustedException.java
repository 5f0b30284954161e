package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * A resource (a quota, a limit) of the called service is used up.
 */
public class RemoteResourceExhaustedException extends ClientException {

    public RemoteResourceExhaustedException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
