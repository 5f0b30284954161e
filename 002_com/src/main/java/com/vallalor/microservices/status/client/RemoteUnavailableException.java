package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The called service cannot be reached now.
 */
public class RemoteUnavailableException extends ClientException {

    public RemoteUnavailableException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
