/*
 * Serves gRPC calls that turn a session token, or a guest request for a site, into an Actor
 * describing the user. Each handler asks SessionCookieResolver for the user, passing the caller's
 * remote address and forwarded header. It then looks up the site LUID and converts the user into
 * the response. When no user is found, or the request and configuration do not allow a trusted
 * session, the response is still sent but with no user set. Any exception becomes an
 * internal-error status built by createInternalError, and the call ends with onError instead of a
 * response.
 */
package com.elverel.grpc.authentication;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceGrpc;
import com.elverel.domain.authentication.protobuf.AuthenticationServiceOuterClass;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationGrpcService extends AuthenticationServiceGrpc.AuthenticationServiceImplBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationGrpcService.class);

    // Services
    private final SessionCookieResolver m_sessionCookieResolver;
    private final ISiteService m_siteService;

    protected final IAppConfig m_app;

    /**
     * Named after this service; it converts the error built in createInternalError into the status
     * exception returned to the client.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("AuthenticationGrpcService");

    @Autowired
    public AuthenticationGrpcService(SessionCookieResolver sessionCookieResolver,
                                     ISiteService siteService,
                                     IAppConfig app) {
        m_sessionCookieResolver = sessionCookieResolver;
        m_siteService = siteService;
        m_app = app;
    }

    @Override
    public void authenticateUser(
            AuthenticationServiceOuterClass.AuthenticateUserRequest request,
            StreamObserver<AuthenticationServiceOuterClass.AuthenticateUserResponse> responseObserver) {
        try {
            IAuthenticatedUser user = m_sessionCookieResolver.getAuthenticatedUserFromSessionId(
                    request.getSessionToken(),
                    request.getRemoteAddress(),
                    request.getXforwardedHeader(),
                    request.getExtendSession());

            AuthenticationServiceOuterClass.AuthenticateUserResponse.Builder responseBuilder =
                    AuthenticationServiceOuterClass.AuthenticateUserResponse.newBuilder();

            // A missing or denied user still produces a normal, completed response. Only the user
            // field is left unset, so its absence is the sole signal of failure.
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
    public void authenticateGuest(AuthenticationServiceOuterClass.AuthenticateGuestRequest request,
                                  StreamObserver<AuthenticationServiceOuterClass.AuthenticateGuestResponse> responseObserver) {
        try {
            IAuthenticatedUser user = m_sessionCookieResolver.getAuthenticatedGuestUser(request.getSite(),
                    request.getRemoteAddress(), request.getXforwardedHeader());

            AuthenticationServiceOuterClass.AuthenticateGuestResponse.Builder responseBuilder =
                    AuthenticationServiceOuterClass.AuthenticateGuestResponse.newBuilder();

            // Guest users skip the trusted-session check that authenticateUser applies.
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
     * Returns true only for a trusted session that the request does not permit. NONE always
     * denies. UNRESTRICTED denies unless the config key wgserver.unrestricted_ticket is true, and
     * every other value allows the session. For example, a trusted session with UNRESTRICTED and
     * the key false is denied, while the same session with the key true passes. A session that is
     * not trusted is never denied.
     */
    private boolean isDeniedTrustedSession(AuthenticationServiceOuterClass.AuthenticateUserRequest request, IAuthenticatedUser user) {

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
     * Protobuf setters throw on null, so every getter used here must return a value. A null from
     * any of them fails the build, lands in the handler's catch and becomes an internal error.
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
     * Wraps the exception in a ServiceInternalErrorException tagged with this class name, the
     * operation name and a System error source. The status factory then turns it into the
     * StatusRuntimeException sent to the client.
     */
    private StatusRuntimeException createInternalError(String method, Exception e) {
        ServiceInternalErrorException error = new ServiceInternalErrorException.Builder()
                .withServiceName(AuthenticationGrpcService.class.getName())
                .withOperationName(method)
                .withMessage(e.getMessage())
                .withErrorSource(ErrorSource.System)
                .withCause(e)
                .build();
        return m_statusServerFactory.getProtoException(method, error);
    }
}
