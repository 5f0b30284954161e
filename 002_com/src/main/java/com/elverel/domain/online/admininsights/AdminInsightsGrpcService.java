/*
 * Exposes the admin insights gRPC endpoints and turns each call into a site-scoped call on
 * AdminInsightsService. Both handlers follow the same path: read the actor from the request,
 * resolve its session id to a user, run the service call through the single-site query handler
 * with that user's site id, then send one response and complete the stream. Any exception along
 * the way is logged and reported to the caller through onError, as a status built by
 * ExceptionBuilder and tagged with the operation name.
 */
package com.elverel.domain.online.admininsights;

import com.vallalor.admininsights.v1.AdminInsightsServiceGrpc;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.ChangeAdminInsightsProjectOwnerRequest;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.ChangeAdminInsightsProjectOwnerResponse;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectRequest;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.online.admininsights.util.ExceptionBuilder;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;

import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

@SharedService
@Component
public class AdminInsightsGrpcService extends AdminInsightsServiceGrpc.AdminInsightsServiceImplBase {

    private AdminInsightsService m_adminInsightsService;
    private IAuthenticationService m_authenticationService;
    private ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Shared by both handlers to turn caught exceptions into gRPC status errors under the
     * monolith_grpc label.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("monolith_grpc");

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminInsightsGrpcService.class);

    public AdminInsightsGrpcService(
            AdminInsightsService adminInsightsService,
            IAuthenticationService authenticationService,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_adminInsightsService = adminInsightsService;
        m_authenticationService = authenticationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }



    @Override
    public void createAdminInsightsProject(CreateAdminInsightsProjectRequest request,
                                  StreamObserver<CreateAdminInsightsProjectResponse> responseObserver) {
        try {
            ProtobufActor actor = ActorV1Context.get(request);
            // The session is resolved here only to learn the site id; AdminInsightsService
            // resolves it again inside the site-scoped call. A null user fails on getSiteId with a
            // NullPointerException, which the catch below reports through onError.
            IAuthenticatedUser user = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
            // The service call runs inside the lambda so that project lookups and changes happen
            // within the user's site, and any exception it throws propagates to the catch block.
            CreateAdminInsightsProjectResponse response = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(user.getSiteId(), () -> {
                return m_adminInsightsService.createProject(request);
            });
            responseObserver.onNext(response);
            LOGGER.info("Admin Insights Project created.");
            // Logs null when no requestId has been put into the logging context for this thread.
            LOGGER.info("Request ID: " + MDC.get("requestId"));
            // Completion must follow onNext, because a unary call sends its single message before
            // the stream is closed.
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Admin Insights Project creation failed", e);
            responseObserver.onError(ExceptionBuilder.getThrowableFromException(m_statusServerFactory, "CreateAdminInsightsProject", e));
        }
    }

    /**
     * Mirrors createAdminInsightsProject and differs only in the service method called, the log
     * messages and the operation name passed to ExceptionBuilder.
     */
    @Override
    public void changeAdminInsightsProjectOwner(ChangeAdminInsightsProjectOwnerRequest changeOwnerRequest,
                                                StreamObserver<ChangeAdminInsightsProjectOwnerResponse> changeOwnerResponseStreamObserver) {
        try {
            ProtobufActor actor = ActorV1Context.get(changeOwnerRequest);
            IAuthenticatedUser user = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
            ChangeAdminInsightsProjectOwnerResponse response = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(user.getSiteId(), () -> {
                return m_adminInsightsService.changeProjectOwner(changeOwnerRequest);
            });
            changeOwnerResponseStreamObserver.onNext(response);
            LOGGER.info("Admin Insights Project owner changed.");
            LOGGER.info("Request ID: " + MDC.get("requestId"));
            changeOwnerResponseStreamObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Admin Insights Project owner change failed", e);
            changeOwnerResponseStreamObserver.onError(ExceptionBuilder.getThrowableFromException(m_statusServerFactory, "ChangeAdminInsightsProjectOwner", e));
        }
    }

}
