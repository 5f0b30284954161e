package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The resource the operation would create already exists. Sent as {@code ALREADY_EXISTS}.
 */
public class ResourceAlreadyExistsException extends StatusException {

    protected ResourceAlreadyExistsException(Builder builder) {
        super(builder, Status.Code.ALREADY_EXISTS);
    }

    public static class Builder extends StatusException.Builder<ResourceAlreadyExistsException, ResourceAlreadyExistsException.Builder> {
        @Override
        public ResourceAlreadyExistsException build() {
            return new ResourceAlreadyExistsException(this);
        }
    }
}
