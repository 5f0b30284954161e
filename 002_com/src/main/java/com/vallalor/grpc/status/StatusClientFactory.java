/*
 * Maps a gRPC error received from a called service to the caller-side exception type for its
 * status code. It reads the error source and validation code that the server side put in the
 * trailers. It builds one message from the service name, the operation name, the code and the
 * status description, and keeps the original error as the cause. The exception is returned, not
 * thrown, so the caller decides how to raise it.
 */
package com.vallalor.grpc.status;

import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteDeadlineExceededException;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.microservices.status.client.RemoteOperationPreconditionFailedException;
import com.vallalor.microservices.status.client.RemoteResourceAlreadyExistsException;
import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.client.RemoteUnavailableException;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.StatusException;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

/**
 * Turns a gRPC error that a called service sent into the {@link ClientException} the caller
 * handles, reading what {@link StatusServerFactory} put in the trailers.
 */
public class StatusClientFactory {

    /**
     * Used only to prefix the messages; it is not compared with any name in the trailers.
     */
    private final String m_serviceName;

    /** @param serviceName the name of the called service, for the messages */
    public StatusClientFactory(String serviceName) {
        m_serviceName = serviceName;
    }

    /** The caller's exception for the given error of a call of the named operation. */
    public RuntimeException getTableauException(StatusRuntimeException error, String operationName) {
        final Status status = error.getStatus();
        // An error may carry no trailers; an empty Metadata makes the look-ups below give null
        // instead of failing.
        final Metadata trailers = error.getTrailers() == null ? new Metadata() : error.getTrailers();
        final ErrorSource errorSource = errorSource(trailers.get(StatusException.ERROR_SOURCE_KEY));
        final String validationCode = trailers.get(StatusException.VALIDATION_CODE_KEY);
        // For service "keys", operation "Get" and NOT_FOUND with description "no key", the message
        // is "keys.Get failed with NOT_FOUND: no key"; without a description, the part after the
        // code is left off.
        final String message = String.format("%s.%s failed with %s%s", m_serviceName, operationName, status.getCode(),
                status.getDescription() == null ? "" : ": " + status.getDescription());
        switch (status.getCode()) {
            case NOT_FOUND:
                return new RemoteResourceNotFoundException(message, errorSource, error);
            case PERMISSION_DENIED:
                return new RemoteOperationPermissionDeniedException(message, errorSource, error);
            // Only the invalid-argument and failed-precondition cases pass the validation code on;
            // the other cases ignore it.
            case INVALID_ARGUMENT:
                return new RemoteOperationArgumentInvalidException(message, errorSource, validationCode, error);
            case FAILED_PRECONDITION:
                return new RemoteOperationPreconditionFailedException(message, errorSource, validationCode, error);
            case RESOURCE_EXHAUSTED:
                return new RemoteResourceExhaustedException(message, errorSource, error);
            case ALREADY_EXISTS:
                return new RemoteResourceAlreadyExistsException(message, errorSource, error);
            case UNAVAILABLE:
                return new RemoteUnavailableException(message, errorSource, error);
            case DEADLINE_EXCEEDED:
                return new RemoteDeadlineExceededException(message, errorSource, error);
            // Every other code, such as UNKNOWN or INTERNAL, becomes the general ClientException.
            default:
                return new ClientException(message, errorSource, error);
        }
    }

    /**
     * Matches the trailer value against the enum constant names exactly, case included; a missing
     * or unmatched name gives NeedsClassification.
     */
    private static ErrorSource errorSource(String name) {
        if (name != null) {
            for (ErrorSource source : ErrorSource.values()) {
                if (source.name().equals(name)) {
                    return source;
                }
            }
        }
        return ErrorSource.NeedsClassification;
    }
}
