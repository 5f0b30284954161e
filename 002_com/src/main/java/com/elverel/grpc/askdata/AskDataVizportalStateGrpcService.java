/*
 * Answers a gRPC request about the calling user. The actor context attached to the request
 * supplies a session id, which is resolved to an authenticated user, and the authorization service
 * then decides whether that user may query other users. The resulting boolean is sent as a single
 * response message and the call is completed. If the session cannot be resolved, the call ends
 * with UNAUTHENTICATED instead.
 */
package com.elverel.grpc.askdata;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.nlp.vizportalstate.askdatavizportalstateservice.AskDataVizportalStateServiceGrpc;
import com.vallalor.nlp.vizportalstate.askdatavizportalstateservice.AskDataVizportalStateServiceProtobuf;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This gRPC service provides access to AskData / NLP functionalities which require access to Vizportal
 * tenant/user/group/permissions/settings information.
 */
@Component
@SharedService
public class AskDataVizportalStateGrpcService extends AskDataVizportalStateServiceGrpc.AskDataVizportalStateServiceImplBase {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AskDataVizportalStateGrpcService.class);

    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public AskDataVizportalStateGrpcService(IAuthenticationService authenticationService, IAuthorizationService authorizationService){
        this.m_authorizationService = authorizationService;
        this.m_authenticationService = authenticationService;
    }

    @Override
    public void getAskDataVizportalState(AskDataVizportalStateServiceProtobuf.GetAskDataVizportalStateRequest request, StreamObserver<AskDataVizportalStateServiceProtobuf.GetAskDataVizportalStateResponse> responseObserver){
        ProtobufActor actor = ActorV1Context.get(request);

        boolean canUserQueryOtherUsers = false;
        IAuthenticatedUser authUser;
        try {
            // A MissingDataException means the session id did not resolve. The client then gets
            // UNAUTHENTICATED and no response message.
            authUser = this.m_authenticationService.resolveSessionId(actor.getSessionId(), false);
        } catch (MissingDataException e) {
            LOGGER.error("Error resolving session", e);
            responseObserver.onError(new StatusRuntimeException(Status.UNAUTHENTICATED));
            // Returning here is required, because after onError the observer must receive no
            // further calls.
            return;
        }

        canUserQueryOtherUsers = m_authorizationService.canUserQueryOtherUsers(authUser);

        // Exactly one message followed by onCompleted, as a unary call expects.
        responseObserver.onNext(AskDataVizportalStateServiceProtobuf.GetAskDataVizportalStateResponse.newBuilder()
                .setUserCanViewOtherUsers(canUserQueryOtherUsers)
                .build());
        LOGGER.info("Successfully retrieved getAskDataVizportalState.");
        responseObserver.onCompleted();
    }
}
