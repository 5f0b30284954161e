package com.vallalor.grpc.status;

import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

/**
 * Turns the errors of a service's operations into the gRPC errors sent to the caller. A
 * {@link StatusException} is sent with its own status and trailers, completed with the names of
 * this service and of the operation; another gRPC error as it is; any other error as
 * {@code UNKNOWN}. {@link StatusClientFactory} reads the trailers back on the caller's side.
 */
public class StatusServerFactory {

    private final String m_serviceName;

    /** @param serviceName the name the errors of this service are sent with */
    public StatusServerFactory(String serviceName) {
        m_serviceName = serviceName;
    }

    /** The gRPC error to send for the given error of the named operation. */
    public StatusRuntimeException getProtoException(String operationName, Throwable error) {
        if (error instanceof StatusException) {
            final StatusException statusException = (StatusException) error;
            final Metadata trailers = new Metadata();
            trailers.merge(statusException.getTrailers());
            if (statusException.getServiceName() == null) {
                StatusException.put(trailers, StatusException.SERVICE_NAME_KEY, m_serviceName);
            }
            if (statusException.getOperationName() == null) {
                StatusException.put(trailers, StatusException.OPERATION_NAME_KEY, operationName);
            }
            return statusException.getStatus().asRuntimeException(trailers);
        }
        if (error instanceof StatusRuntimeException) {
            return (StatusRuntimeException) error;
        }
        final Metadata trailers = new Metadata();
        StatusException.put(trailers, StatusException.ERROR_SOURCE_KEY, ErrorSource.NeedsClassification.name());
        StatusException.put(trailers, StatusException.SERVICE_NAME_KEY, m_serviceName);
        StatusException.put(trailers, StatusException.OPERATION_NAME_KEY, operationName);
        return Status.UNKNOWN.withDescription(error == null ? null : error.getMessage())
                .withCause(error)
                .asRuntimeException(trailers);
    }
}
