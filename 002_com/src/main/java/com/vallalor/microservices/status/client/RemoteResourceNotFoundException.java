package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The resource the call was on does not exist.
 */
public class RemoteResourceNotFoundException extends ClientException {

    public RemoteResourceNotFoundException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
