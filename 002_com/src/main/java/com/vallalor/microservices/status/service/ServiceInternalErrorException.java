/*
 * Builds the INTERNAL error for a failed service. build() calls the protected constructor, which
 * passes the builder's fields and INTERNAL to StatusException.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The service failed. Sent as {@code INTERNAL}.
 */
public class ServiceInternalErrorException extends StatusException {

    protected ServiceInternalErrorException(Builder builder) {
        super(builder, Status.Code.INTERNAL);
    }

    public static class Builder extends StatusException.Builder<ServiceInternalErrorException, ServiceInternalErrorException.Builder> {
        /**
         * StatusException.put leaves null or empty context fields out of the trailers.
         */
        @Override
        public ServiceInternalErrorException build() {
            return new ServiceInternalErrorException(this);
        }
    }
}
