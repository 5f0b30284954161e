package com.vallalor.microservices.status.client;

import com.vallalor.microservices.status.service.ErrorSource;

/**
 * The caller may not do what it called for.
 */
public class RemoteOperationPermissionDeniedException extends ClientException {

    public RemoteOperationPermissionDeniedException(String message, ErrorSource errorSource, Throwable cause) {
        super(message, errorSource, cause);
    }
}
