package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The resource the operation is on does not exist. Sent as {@code NOT_FOUND}.
 */
public class ResourceNotFoundException extends StatusException {

    protected ResourceNotFoundException(Builder builder) {
        super(builder, Status.Code.NOT_FOUND);
    }

    public static class Builder extends StatusException.Builder<ResourceNotFoundException, ResourceNotFoundException.Builder> {
        @Override
        public ResourceNotFoundException build() {
            return new ResourceNotFoundException(this);
        }
    }
}
