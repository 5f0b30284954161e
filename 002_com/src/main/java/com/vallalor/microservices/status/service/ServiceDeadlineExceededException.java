/*
 * Builds the error for an operation that ran out of time. The Builder's build() passes its fields
 * to StatusException, which sends DEADLINE_EXCEEDED with the context as trailers.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The operation did not finish in time. Sent as {@code DEADLINE_EXCEEDED}.
 */
public class ServiceDeadlineExceededException extends StatusException {

    protected ServiceDeadlineExceededException(Builder builder) {
        super(builder, Status.Code.DEADLINE_EXCEEDED);
    }

    /**
     * Chained with-methods return this Builder type.
     */
    public static class Builder extends StatusException.Builder<ServiceDeadlineExceededException, ServiceDeadlineExceededException.Builder> {
        @Override
        public ServiceDeadlineExceededException build() {
            return new ServiceDeadlineExceededException(this);
        }
    }
}
