package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * An argument of the operation is out of its range. Sent as {@code OUT_OF_RANGE}.
 */
public class OperationArgumentOutOfRangeException extends StatusException {

    protected OperationArgumentOutOfRangeException(Builder builder) {
        super(builder, Status.Code.OUT_OF_RANGE);
    }

    public static class Builder extends StatusException.Builder<OperationArgumentOutOfRangeException, OperationArgumentOutOfRangeException.Builder> {
        @Override
        public OperationArgumentOutOfRangeException build() {
            return new OperationArgumentOutOfRangeException(this);
        }
    }
}
