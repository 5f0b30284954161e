/*
 * Turns a domain exception into the gRPC error object that the given status factory builds for the
 * named service. The if/else chain checks `instanceof` in order and stops at the first match, so
 * each exception maps to exactly one status kind. Anything unmatched becomes an internal error.
 * Every branch builds its status exception the same way: it copies the original message and keeps
 * the original exception as the cause.
 */
package com.elverel.domain.online.admininsights.util;

import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;
import com.vallalor.microservices.status.service.ResourceAlreadyExistsException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.domain.content.projects.exceptions.ProjectDescriptionLengthExceededException;
import com.elverel.domain.content.projects.exceptions.ProjectNameExistsException;
import com.elverel.domain.content.projects.exceptions.ProjectNameLengthExceededException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;

/**
 * Has only a static method and holds no state, so calls need no setup and no ordering.
 */
public class ExceptionBuilder {

    /**
     * Provides a mapping between legacy exceptions and the status server paradigm.
     */
    public static Throwable getThrowableFromException(
            StatusServerFactory serverFactory, String serviceName, Exception e) {

        // The message is read once and passed through unchanged. A null message therefore reaches
        // every builder as null.
        String message = e.getMessage();

        // Missing data is reported as unauthenticated, not as not-found or invalid-argument.
        if (e instanceof MissingDataException) {
            // The first matching branch wins. If one of these exception types extends another,
            // moving branches around would change which status is returned.
            return serverFactory.getProtoException(serviceName,
                    new OperationUnauthenticatedException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else if (e instanceof AlreadyExistsException) {
            // A duplicate resource maps to already-exists.
            return serverFactory.getProtoException(serviceName,
                    new ResourceAlreadyExistsException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else if (e instanceof NotFoundException) {
            // A missing resource maps to not-found.
            return serverFactory.getProtoException(serviceName,
                    new ResourceNotFoundException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else if (e instanceof PermissionDeniedException) {
            // A denied permission maps to permission-denied.
            return serverFactory.getProtoException(serviceName,
                    new OperationPermissionDeniedException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else if (e instanceof InvalidParameterException ||
                e instanceof ProjectNameLengthExceededException ||
                e instanceof ProjectDescriptionLengthExceededException) {
            // Three unrelated input errors share the invalid-argument status: a general bad
            // parameter, an overlong project name and an overlong project description.
            return serverFactory.getProtoException(serviceName,
                    new OperationArgumentInvalidException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else if (e instanceof ProjectNameExistsException) {
            // A duplicate project name gets the same already-exists status as the general
            // duplicate case above.
            return serverFactory.getProtoException(serviceName,
                    new ResourceAlreadyExistsException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        } else {
            // This is the fallback for every other exception, including unchecked ones. The caller
            // always gets a status object and never null.
            return serverFactory.getProtoException(serviceName,
                    new ServiceInternalErrorException.Builder()
                            .withMessage(message)
                            .withCause(e)
                            .build());
        }
    }
}
