package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The service failed in a way not otherwise known. Sent as {@code UNKNOWN}.
 */
public class ServiceUnknownErrorException extends StatusException {

    protected ServiceUnknownErrorException(Builder builder) {
        super(builder, Status.Code.UNKNOWN);
    }

    public static class Builder extends StatusException.Builder<ServiceUnknownErrorException, ServiceUnknownErrorException.Builder> {
        @Override
        public ServiceUnknownErrorException build() {
            return new ServiceUnknownErrorException(this);
        }
    }
}
