package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The resource the call would create already exists.
 */
public class RemoteResourceAlreadyExistsException extends ClientException {

    public RemoteResourceAlreadyExistsException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
