package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The state of the system does not allow the operation. Sent as {@code FAILED_PRECONDITION}.
 */
public class OperationPreconditionFailedException extends StatusException {

    protected OperationPreconditionFailedException(Builder builder) {
        super(builder, Status.Code.FAILED_PRECONDITION);
    }

    public static class Builder extends StatusException.Builder<OperationPreconditionFailedException, OperationPreconditionFailedException.Builder> {
        @Override
        public OperationPreconditionFailedException build() {
            return new OperationPreconditionFailedException(this);
        }
    }
}
