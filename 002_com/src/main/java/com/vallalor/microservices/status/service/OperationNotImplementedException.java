/*
 * Builds the error for an operation the service does not do. build() turns the Builder's fields
 * into a StatusException that carries UNIMPLEMENTED with matching trailers.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The service does not do the operation. Sent as {@code UNIMPLEMENTED}.
 */
public class OperationNotImplementedException extends StatusException {

    /**
     * The code is fixed here, and nothing set on the builder can change it.
     */
    protected OperationNotImplementedException(Builder builder) {
        super(builder, Status.Code.UNIMPLEMENTED);
    }

    public static class Builder extends StatusException.Builder<OperationNotImplementedException, OperationNotImplementedException.Builder> {
        @Override
        public OperationNotImplementedException build() {
            return new OperationNotImplementedException(this);
        }
    }
}
