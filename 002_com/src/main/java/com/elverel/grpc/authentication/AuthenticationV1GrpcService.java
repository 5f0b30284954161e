/*
 * Handles the v1 authentication gRPC calls, mapping a session token or a guest site request onto
 * an Actor. Both handlers resolve the user through SessionCookieResolver using the caller's remote
 * address and forwarded header, then fetch the site LUID and place the converted user in the
 * response. If no user comes back, or a trusted session is refused by the request's ticket setting
 * and configuration, the response is still sent but without a user. Exceptions are logged and
 * returned through onError as an internal-error status from createInternalError.
 * AuthenticationGrpcServer registers this service alongside AuthenticationGrpcService, whose
 * handlers take the same steps over different message types.
 */
package com.elverel.grpc.authentication;

import com.vallalor.authentication.v1.AuthenticateGuestRequest;
import com.vallalor.authentication.v1.AuthenticateGuestResponse;
import com.vallalor.authentication.v1.AuthenticateUserRequest;
import com.vallalor.authentication.v1.AuthenticateUserResponse;
import com.vallalor.authentication.v1.AuthenticationServiceGrpc;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationV1GrpcService extends AuthenticationServiceGrpc.AuthenticationServiceImplBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationV1GrpcService.class);

    // Services
    private final SessionCookieResolver m_sessionCookieResolver;
    private final ISiteService m_siteService;

    protected final IAppConfig m_app;

    /**
     * Built with this service's name and used only by createInternalError to produce the status
     * exception sent back to the client.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("AuthenticationV1GrpcService");

    @Autowired
    public AuthenticationV1GrpcService(SessionCookieResolver sessionCookieResolver,
                                       ISiteService siteService,
                                       IAppConfig app) {
        m_sessionCookieResolver = sessionCookieResolver;
        m_siteService = siteService;
        m_app = app;
    }

    @Override
    public void authenticateUser(AuthenticateUserRequest request,
                                 StreamObserver<AuthenticateUserResponse> responseObserver) {
        try {
            IAuthenticatedUser user = m_sessionCookieResolver.getAuthenticatedUserFromSessionId(
                    request.getSessionToken(),
                    request.getRemoteAddress(),
                    request.getXforwardedHeader(),
                    request.getExtendSession());

            AuthenticateUserResponse.Builder responseBuilder =
                    AuthenticateUserResponse.newBuilder();

            // Failure to authenticate is not reported as an error. The client gets a completed
            // response whose user field is simply unset.
            if (user != null && !isDeniedTrustedSession(request, user)) {

                String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
                responseBuilder.setUserV1(convertIAuthenticatedUserToActorV1(user, siteLuid));
            }

            responseObserver.onNext(responseBuilder.build());
            responseObserver.onCompleted();
        }
        catch (Exception e) {
            LOGGER.error("Internal server error in method authenticateUser", e);
            responseObserver.onError(createInternalError("authenticateUser", e));
        }
    }

    @Override
    public void authenticateGuest(AuthenticateGuestRequest request,
                                  StreamObserver<AuthenticateGuestResponse> responseObserver) {
        try {
            IAuthenticatedUser user = m_sessionCookieResolver.getAuthenticatedGuestUser(request.getSite(),
                    request.getRemoteAddress(), request.getXforwardedHeader());

            AuthenticateGuestResponse.Builder responseBuilder =
                    AuthenticateGuestResponse.newBuilder();

            // No trusted-session filtering applies on the guest path; any user the resolver
            // returns is converted.
            if (user != null) {
                String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
                responseBuilder.setUserV1(convertIAuthenticatedUserToActorV1(user, siteLuid));
            }

            responseObserver.onNext(responseBuilder.build());
            responseObserver.onCompleted();
        }
        catch (Exception e) {
            LOGGER.error("Internal server error in method authenticateGuest", e);
            responseObserver.onError(createInternalError("authenticateGuest", e));
        }
    }

    /**
     * Decides whether a trusted session must be refused. With allowTrustedTickets NONE it always
     * is. With UNRESTRICTED it is refused only while wgserver.unrestricted_ticket is false, so
     * setting that key to true lets such sessions through. Every other value accepts the session.
     * A session that is not trusted is always accepted.
     */
    private boolean isDeniedTrustedSession(AuthenticateUserRequest request, IAuthenticatedUser user) {

        // If the request was for a trusted session, see if we are configured to allow such a request.
        if (user.isTrustedSession()) {
            switch (request.getAllowTrustedTickets()) {
                case NONE:
                    return true;

                case UNRESTRICTED:
                    // Blocked when unrestricted tickets are blocked
                    return !m_app.getBool("wgserver.unrestricted_ticket");

                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Every getter must return a value, because protobuf setters throw on null. Such a failure is
     * caught by the calling handler and reported as an internal error.
     */
    private static Actor convertIAuthenticatedUserToActorV1(IAuthenticatedUser user, String siteLuid) {
        return Actor.newBuilder()
                .setUserId(user.getUserId())
                .setUserLuid(user.getUser().getLuid())
                .setSiteId(user.getSiteId())
                .setSiteLuid(siteLuid)
                .setUsername(user.getName())
                .setSessionId(user.getSessionId())
                .build();
    }

    /**
     * Builds a ServiceInternalErrorException carrying this class name, the operation, the
     * exception message and a System source. The factory then converts it into the
     * StatusRuntimeException handed to onError.
     */
    private StatusRuntimeException createInternalError(String method, Exception e) {
        ServiceInternalErrorException error = new ServiceInternalErrorException.Builder()
                .withServiceName(AuthenticationV1GrpcService.class.getName())
                .withOperationName(method)
                .withMessage(e.getMessage())
                .withErrorSource(ErrorSource.System)
                .withCause(e)
                .build();
        return m_statusServerFactory.getProtoException(method, error);
    }
}
