package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The operation was aborted (a conflict with another operation). Sent as {@code ABORTED}.
 */
public class OperationAbortedException extends StatusException {

    protected OperationAbortedException(Builder builder) {
        super(builder, Status.Code.ABORTED);
    }

    public static class Builder extends StatusException.Builder<OperationAbortedException, OperationAbortedException.Builder> {
        @Override
        public OperationAbortedException build() {
            return new OperationAbortedException(this);
        }
    }
}
