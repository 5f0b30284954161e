/*
 * Serves the gRPC createAttachment call. It reads the calling actor from the request and rejects
 * the call as an invalid argument when the actor, its site id or its site luid is missing.
 * Otherwise it stores the attachment bytes through the attachment service, run by the single-site
 * query handler with the actor's site id and luid. On success the new attachment id goes back on
 * the observer; any exception becomes an internal error status.
 */
package com.elverel.grpc.usernotifications;

import com.newrelic.api.agent.Trace;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceGrpc;
import com.vallalor.usernotifications.api.UserNotificationsAttachmentServiceProtobuf;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.instrumentation.Instrumented;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService
@Component
public class UserNotificationsAttachmentGrpcService extends UserNotificationsAttachmentServiceGrpc.UserNotificationsAttachmentServiceImplBase
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UserNotificationsAttachmentGrpcService.class);

    private final UserNotificationsAttachmentService m_attachmentService;
    /**
     * Both error helpers use this one factory, so every error status this class returns comes from
     * a factory labelled with the same service name.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("AttachmentGrpcService");
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public UserNotificationsAttachmentGrpcService(UserNotificationsAttachmentService attachmentService, ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_attachmentService = attachmentService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    @Instrumented("grpc.userNotificationsAttachmentService.createAttachment")
    @Trace(dispatcher = true)
    public void createAttachment(UserNotificationsAttachmentServiceProtobuf.CreateAttachmentRequest request, StreamObserver<UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse> responseObserver) {
        // Each rejection below calls onError and returns at once, so the observer gets one
        // terminal signal and onNext is never reached for a rejected request.
        ProtobufActor actor = ActorV1Context.get(request);
        if (actor == null) {
            responseObserver.onError(createInvalidArgumentError("createAttachment", "actor", "actor for createAttachment request is null"));
            return;
        } else if (actor.getSiteId() == 0) {
            responseObserver.onError(createInvalidArgumentError("createAttachment", "actor", "site id is missing from actor in createAttachment request"));
            return;
        } else if (actor.getSiteLuid().equals("")) {
            responseObserver.onError(createInvalidArgumentError("createAttachment", "actor", "site luid is missing from actor in createAttachment request"));
            return;
        }

        try {
            // The attachment data is turned into a byte array inside the lambda, so the service
            // call is made through the handler together with the actor's site id and luid; the
            // value the handler returns is used as the attachment id.
            String attachmentID = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(actor.getSiteId(), actor.getSiteLuid(), () -> m_attachmentService.createAttachment(request.getAttachmentData().toByteArray()));
            responseObserver.onNext(UserNotificationsAttachmentServiceProtobuf.CreateAttachmentResponse.newBuilder().setAttachmentId(attachmentID).build());
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Internal server error in method createAttachment", e);
            responseObserver.onError(createInternalError("createAttachment", e));
        }
    }

    /**
     * Builds the status for a server-side failure: it keeps the exception's message, attaches the
     * exception itself as the cause, and marks the error as coming from the system rather than the
     * client.
     */
    private StatusRuntimeException createInternalError(String methodName, Exception e) {
        ServiceInternalErrorException exception =
            new ServiceInternalErrorException.Builder().withServiceName(UserNotificationsAttachmentGrpcService.class.getName())
                .withOperationName(methodName)
                .withMessage(e.getMessage())
                .withErrorSource(ErrorSource.System)
                .withCause(e)
                .build();

        return m_statusServerFactory.getProtoException(methodName, exception);
    }

    /**
     * Builds the status for bad input with no cause attached; the attribute name tells the caller
     * which field failed, and the source is marked as the client.
     */
    private StatusRuntimeException createInvalidArgumentError(String methodName, String attributeName, String message) {
        OperationArgumentInvalidException exception =
            new OperationArgumentInvalidException.Builder().withServiceName(UserNotificationsAttachmentGrpcService.class.getName())
                .withAttributeName(attributeName)
                .withMessage(message)
                .withErrorSource(ErrorSource.Client)
                .build();

        return m_statusServerFactory.getProtoException(methodName, exception);
    }
}
