/*
 * Builds the PERMISSION_DENIED error. Callers chain the Builder's with-methods, then build()
 * passes the builder to the protected constructor, which adds the fixed code.
 */
package com.vallalor.microservices.status.service;

import io.grpc.Status;

/**
 * The caller may not do the operation. Sent as {@code PERMISSION_DENIED}.
 */
public class OperationPermissionDeniedException extends StatusException {

    protected OperationPermissionDeniedException(Builder builder) {
        super(builder, Status.Code.PERMISSION_DENIED);
    }

    /**
     * Binding the generic Builder to this class lets each with-method return this Builder type and
     * chain straight to build().
     */
    public static class Builder extends StatusException.Builder<OperationPermissionDeniedException, OperationPermissionDeniedException.Builder> {
        @Override
        public OperationPermissionDeniedException build() {
            return new OperationPermissionDeniedException(this);
        }
    }
}
