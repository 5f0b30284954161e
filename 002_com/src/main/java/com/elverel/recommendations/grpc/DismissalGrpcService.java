/*
 * Handles requests to record or remove a user's dismissal of a viz recommendation. Both calls
 * follow the same steps. A negative viz id is rejected as an invalid argument, and a missing actor
 * is rejected as a failed precondition. Otherwise the actor's site and user ids go to the
 * dismissal service together with the viz id, and the call answers with Empty. Each failure is
 * logged and reported through onError, with status exceptions built by private helpers over one
 * status factory. Delete also reports an IllegalArgumentException from the service as resource not
 * found.
 */
package com.elverel.recommendations.grpc;

import com.google.protobuf.Empty;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPreconditionFailedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.elverel.domain.recommendations.protobuf.DismissalServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DismissalServiceOuterClass.VizRecDismissalRequest;
import com.elverel.recommendations.service.DismissalService;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Provides a gRPC interface for creating and deleting viz recommendation dismissals.
 */
@Component
public class DismissalGrpcService extends DismissalServiceGrpc.DismissalServiceImplBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(DismissalGrpcService.class);

    private final StatusServerFactory m_statusServerFactory;
    private final DismissalService m_dismissalService;

    @Inject
    public DismissalGrpcService(final DismissalService dismissalService) {
        m_dismissalService = dismissalService;
        m_statusServerFactory = new StatusServerFactory("recommendations");
    }

    @Override
    public void createVizRecDismissal(
            final VizRecDismissalRequest request,
            final StreamObserver<Empty> responseObserver
    ) {
        try {
            // Zero passes this check; only values below zero fail. For example, -1 is reported as
            // an invalid viz_id before the actor is even read.
            if (request.getVizId() < 0) {
                final StatusRuntimeException exception = createInvalidArgumentError("createVizRecDismissal", "viz_id");
                LOGGER.error("Invalid viz_id (" + request.getVizId() + "). " + exception);
                responseObserver.onError(exception);
                // Returning stops the call after onError, so nothing further is sent on the
                // observer.
                return;
            }

            // The actor is read only after the id check, so a bad id is reported even when the
            // request has no actor.
            final IActor actor = ActorV1Context.get(request);

            if (actor == null) {
                // The viz id is used as the resource id in the precondition error, because no user
                // is known here.
                final StatusRuntimeException exception = createPreconditionFailedError("createVizRecDismissal",
                        "actor is null",
                        String.valueOf(request.getVizId())
                );
                LOGGER.error("Actor is null. " + exception);
                responseObserver.onError(exception);
                return;
            }

            LOGGER.debug("Creating viz rec dismissal for view_id: " + String.valueOf(request.getVizId()) + " for user " + String.valueOf(actor.getUserId()) + " on site " + String.valueOf(actor.getSiteId()));
            // Site and user come from the actor, not from the request, so a dismissal is always
            // recorded against the caller.
            m_dismissalService.createOrUpdateVizRecDismissal(actor.getSiteId(), actor.getUserId(), request.getVizId());
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Throwable thrown) {
            // This catches anything thrown above, including failures from the service, logs it
            // with its stack trace and maps it through the factory.
            LOGGER.error("Error creating viz dismissal for view_id : " + request.getVizId(), thrown);
            responseObserver.onError(
                    m_statusServerFactory.getProtoException("createVizRecDismissal", thrown)
            );
        }
    }

    @Override
    public void deleteVizRecDismissal(
            final VizRecDismissalRequest request,
            final StreamObserver<Empty> responseObserver
    ) {
        try {
            // The same negative-id check applies as for create, and a value of zero is accepted.
            if (request.getVizId() < 0) {
                final StatusRuntimeException exception = createInvalidArgumentError("deleteVizRecDismissal", "viz_id");
                LOGGER.error("Invalid viz_id (" + request.getVizId() + "). " + exception);
                responseObserver.onError(exception);
                return;
            }

            final IActor actor = ActorV1Context.get(request);

            // The null-actor check matches the create path and produces the same precondition
            // error.
            if (actor == null) {
                final StatusRuntimeException exception = createPreconditionFailedError("deleteVizRecDismissal",
                        "actor is null",
                        String.valueOf(request.getVizId())
                );
                LOGGER.error("Actor is null. " + exception);
                responseObserver.onError(exception);
                return;
            }

            LOGGER.debug("Deleting viz rec dismissal for view_id " + String.valueOf(request.getVizId()) + " for user " + String.valueOf(actor.getUserId()) + " on site " + String.valueOf(actor.getSiteId()));
            // The service is called with the caller's site and user ids, as in create.
            m_dismissalService.deleteVizRecDismissal(actor.getSiteId(), actor.getUserId(), request.getVizId());
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException is reported as resource not found, with the viz id as
            // the resource id. This catch must stay ahead of the Throwable catch so that the
            // mapping applies.
            final StatusRuntimeException exception = createResourceNotFoundError("deleteVizRecDismissal", String.valueOf(request.getVizId()), "vizRec dismissal cannot be found for view_id");
            LOGGER.error("Error deleting viz dismissal for view_id : " + request.getVizId() + " . Dismissal does not exist", ex);
            responseObserver.onError(exception);
        } catch (Throwable thrown) {
            // Any other failure is logged and mapped by the factory, as in create.
            LOGGER.error("Error deleting viz dismissal for view_id : " + request.getVizId(), thrown);
            responseObserver.onError(
                    m_statusServerFactory.getProtoException("deleteVizRecDismissal", thrown)
            );
        }
    }

    /**
     * Builds an invalid-argument status exception that names the offending attribute, labelled
     * with the calling method.
     */
    private StatusRuntimeException createInvalidArgumentError(final String method, final String attributeName) {
        final OperationArgumentInvalidException error = (new OperationArgumentInvalidException.Builder())
                .withAttributeName(attributeName)
                .build();

        return m_statusServerFactory.getProtoException(method, error);
    }

    /**
     * Builds a failed-precondition status exception carrying both the description and the resource
     * id.
     */
    private StatusRuntimeException createPreconditionFailedError(final String method, final String precondition, final String resourceId) {
        final OperationPreconditionFailedException error = (new OperationPreconditionFailedException.Builder())
                .withDescription(precondition)
                .withResourceId(resourceId)
                .build();

        return m_statusServerFactory.getProtoException(method, error);
    }

    /**
     * Builds a not-found status exception carrying the resource id and a description.
     */
    private StatusRuntimeException createResourceNotFoundError(final String method, final String resourceId, final String message) {
        final ResourceNotFoundException error = (new ResourceNotFoundException.Builder())
                .withResourceId(resourceId)
                .withDescription(message)
                .build();

        return m_statusServerFactory.getProtoException(method, error);
    }
}
