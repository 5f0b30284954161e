package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * A resource (a quota, a limit) is used up. Sent as {@code RESOURCE_EXHAUSTED}.
 */
public class ResourceExhaustedException extends StatusException {

    protected ResourceExhaustedException(Builder builder) {
        super(builder, Status.Code.RESOURCE_EXHAUSTED);
    }

    public static class Builder extends StatusException.Builder<ResourceExhaustedException, ResourceExhaustedException.Builder> {
        @Override
        public ResourceExhaustedException build() {
            return new ResourceExhaustedException(this);
        }
    }
}
