/*
 * Builds the error for an unknown caller. build() hands the Builder's description, cause, error
 * source and names to StatusException, which sends them with UNAUTHENTICATED.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The caller is not known. Sent as {@code UNAUTHENTICATED}.
 */
public class OperationUnauthenticatedException extends StatusException {

    /**
     * Outside subclasses and the package, this is reachable only through the Builder.
     */
    protected OperationUnauthenticatedException(Builder builder) {
        super(builder, Status.Code.UNAUTHENTICATED);
    }

    public static class Builder extends StatusException.Builder<OperationUnauthenticatedException, OperationUnauthenticatedException.Builder> {
        @Override
        public OperationUnauthenticatedException build() {
            return new OperationUnauthenticatedException(this);
        }
    }
}
