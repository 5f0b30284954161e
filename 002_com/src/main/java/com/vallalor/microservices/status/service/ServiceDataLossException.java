/*
 * Builds the DATA_LOSS error from its Builder. StatusException turns the builder's fields into the
 * status description and the trailers.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * Data was lost or corrupted. Sent as {@code DATA_LOSS}.
 */
public class ServiceDataLossException extends StatusException {

    /**
     * StatusException turns an unset error source into NeedsClassification.
     */
    protected ServiceDataLossException(Builder builder) {
        super(builder, Status.Code.DATA_LOSS);
    }

    public static class Builder extends StatusException.Builder<ServiceDataLossException, ServiceDataLossException.Builder> {
        @Override
        public ServiceDataLossException build() {
            return new ServiceDataLossException(this);
        }
    }
}
