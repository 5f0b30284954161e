package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The service (or one it needs) cannot be reached now. Sent as {@code UNAVAILABLE}.
 */
public class ServiceUnavailableException extends StatusException {

    protected ServiceUnavailableException(Builder builder) {
        super(builder, Status.Code.UNAVAILABLE);
    }

    public static class Builder extends StatusException.Builder<ServiceUnavailableException, ServiceUnavailableException.Builder> {
        @Override
        public ServiceUnavailableException build() {
            return new ServiceUnavailableException(this);
        }
    }
}
