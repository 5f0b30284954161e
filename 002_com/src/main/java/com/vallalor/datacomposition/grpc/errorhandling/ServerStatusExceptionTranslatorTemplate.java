package com.vallalor.datacomposition.grpc.errorhandling;

import com.vallalor.microservices.status.service.StatusException;

/**
 * Turns the errors of controller methods into {@link StatusException}s. Errors that already are
 * status exceptions pass unchanged; the others go to {@link #buildTranslatedException}.
 */
public abstract class ServerStatusExceptionTranslatorTemplate {

    public StatusException translate(Throwable original, String operationName) {
        if (original instanceof StatusException) {
            return (StatusException) original;
        }
        return buildTranslatedException(original, operationName);
    }

    protected abstract StatusException buildTranslatedException(Throwable original, String operationName);
}
