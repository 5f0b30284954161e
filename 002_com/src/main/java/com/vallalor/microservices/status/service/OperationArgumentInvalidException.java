/*
 * Defines the error a service throws for an invalid argument. The Builder's build() hands
 * description, cause and context to StatusException, which sends them under INVALID_ARGUMENT.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * An argument of the operation is not valid. Sent as {@code INVALID_ARGUMENT}.
 */
public class OperationArgumentInvalidException extends StatusException {

    /**
     * The constructor is protected, so instances come from the Builder, and the status code is
     * fixed here rather than taken from the builder.
     */
    protected OperationArgumentInvalidException(Builder builder) {
        super(builder, Status.Code.INVALID_ARGUMENT);
    }

    public static class Builder extends StatusException.Builder<OperationArgumentInvalidException, OperationArgumentInvalidException.Builder> {
        @Override
        public OperationArgumentInvalidException build() {
            return new OperationArgumentInvalidException(this);
        }
    }
}
