package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The call did not finish in time.
 */
public class RemoteDeadlineExceededException extends ClientException {

    public RemoteDeadlineExceededException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
