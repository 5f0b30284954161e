/*
 * Builds the error for a cancelled operation. The Builder collects description, cause and context,
 * and its build() passes them to StatusException under CANCELLED.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The operation was cancelled. Sent as {@code CANCELLED}.
 */
public class OperationCancelledException extends StatusException {

    protected OperationCancelledException(Builder builder) {
        super(builder, Status.Code.CANCELLED);
    }

    public static class Builder extends StatusException.Builder<OperationCancelledException, OperationCancelledException.Builder> {
        /**
         * Each call builds a fresh exception from the builder's current fields.
         */
        @Override
        public OperationCancelledException build() {
            return new OperationCancelledException(this);
        }
    }
}
