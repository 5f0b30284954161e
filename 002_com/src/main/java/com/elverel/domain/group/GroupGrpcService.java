/*
 * Serves two gRPC group lookups: one group by name and domain, and a paged list of the groups the
 * group service returns for a given user. Each handler first turns the request's actor into an
 * authenticated user, from a session id or through the site's service process user. It then runs
 * the real lookup through the single-site query handler, scoped to that user's site id. Groups
 * found are converted to protobuf Group messages whose site and group URIs are built from ids.
 * Expected failures go to the response observer's onError as INVALID_ARGUMENT, NOT_FOUND or a
 * permission-denied status.
 */
package com.elverel.domain.group;

import com.vallalor.domain.content.v1.GroupOuterClass.Group;
import com.vallalor.domain.content.v1.GroupServiceGrpc;
import com.vallalor.domain.content.v1.GroupServiceOuterClass.GetGroupByNameAndDomainRequest;
import com.vallalor.domain.content.v1.GroupServiceOuterClass.getGroupsForUserRequest;
import com.vallalor.domain.content.v1.GroupServiceOuterClass.getGroupsForUserResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService
@Component
public class GroupGrpcService extends GroupServiceGrpc.GroupServiceImplBase {

    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupGrpcService.class);
    /**
     * Shared by both handlers through constructPermissionDeniedException, which labels each
     * permission-denied status with the calling method's name.
     */
    private final StatusServerFactory m_statusServerFactory
            = new StatusServerFactory("monolith_grpc");
    /**
     * Sentinel page token: an incoming token equal to it means start at offset 0, and it is sent
     * back as the next token when no further items remain.
     */
    private static final String NO_PAGE_TOKEN_VALUE = "";

    /**
     * Spring supplies all six collaborators; none is checked for null here.
     */
    @Autowired
    public GroupGrpcService(IAuthenticationService authenticationService, IAuthorizationService authorizationService,
                            IGroupService groupService, ISingleSiteQueryHandler singleSiteQueryHandler,
                            IUserService userService, ISiteService siteService) {
        this.m_authenticationService = authenticationService;
        this.m_authorizationService = authorizationService;
        this.m_groupService = groupService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
        this.m_userService = userService;
        this.m_siteService = siteService;
    }

    @Instrumented("grpc.groupService.getGroupByNameAndDomain")
    @Override
    public void getGroupByNameAndDomain(GetGroupByNameAndDomainRequest request,
                                        StreamObserver<Group> responseObserver) {
        IGroup resultGroup;
        try {
            // The actor comes from the request's context; a request without one is rejected before
            // any authentication is tried.
            ProtobufActor actor = ActorV1Context.get(request);
            if (actor == null) {
                responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                return;
            }
            IAuthenticatedUser authUser;
            // Ordinary callers need a session that resolves to a user, while service-process
            // callers skip session resolution and act as the service process user of the actor's
            // site id.
            if (!request.getIsServiceProcessUser()) {
                authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
                if (authUser == null) {
                    responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                    return;
                }
            } else {
                authUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
            }
            // The lookup runs scoped to the resolved user's site; the throwing variant lets
            // checked exceptions from the lookup reach the catch clauses below.
            resultGroup = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException
                    (authUser.getSiteId(), () -> getGroupByNameAndDomainInternal(request, authUser));
        } catch (MissingDataException mde) {
            // Missing data maps to INVALID_ARGUMENT, a site role denial to permission denied, and
            // any other exception is passed to onError unchanged.
            responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
            return;
        } catch (InsufficientSiteRoleException e) {
            responseObserver.onError(constructPermissionDeniedException("getGroupByNameAndDomain"));
            return;
        } catch (Exception e) {
            responseObserver.onError(e);
            return;
        }
        // A null result means no group matched the name and domain, so the caller gets NOT_FOUND
        // instead of an empty message.
        if (resultGroup == null) {
            responseObserver.onError(new StatusRuntimeException(Status.NOT_FOUND));
            return;
        }
        responseObserver.onNext(toGrpcGroup(resultGroup));
        responseObserver.onCompleted();

    }

    /**
     * Authenticates by session id when one is present; otherwise the site's service process user
     * impersonates the actor's user luid, so later checks apply to that user.
     */
    @Override
    public void getGroupsForUser(getGroupsForUserRequest request, StreamObserver<getGroupsForUserResponse> responseObserver) {
        try {
            ProtobufActor actor = ActorV1Context.get(request);
            if (actor == null) {
                LOGGER.error("Missing actor in request context");
                responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                return;
            }

            IAuthenticatedUser authUser;
            // isBlank treats null, empty and whitespace-only session ids alike, so any of them
            // falls back to the luid path.
            if (StringUtils.isBlank(actor.getSessionId())) {
                LOGGER.info("Actor didn't include a session id. Checking for user luid");
                if (actor.getUserLuid() == null || actor.getSiteLuid() == null) {
                    LOGGER.error("Actor did not contain a session or a user luid");
                    responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                    return;
                }
                // The site is looked up by luid, and the impersonation runs inside a query scoped
                // to that site's id.
                ISite site = m_siteService.getSiteByLuid(actor.getSiteLuid());
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
                authUser = m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(),
                        () -> m_authorizationService.impersonateUser(serviceProcessUser, actor.getUserLuid()));
            } else {
                authUser = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
                if (authUser == null) {
                    LOGGER.error("Actor did not contain a valid session");
                    responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
                    return;
                }
            }

            // The helper writes the response or the error itself, so on success this method sends
            // nothing to the observer directly.
            m_singleSiteQueryHandler.makeSingleSiteQuery(authUser.getSiteId(),
                    () -> { getGroupsForUserRequiresSiteContext(authUser, request, responseObserver); });
        } catch (MissingDataException mde) {
            // Only MissingDataException is caught here; other exceptions thrown before the helper
            // runs propagate out of this method.
            LOGGER.error("Missing data exception", mde);
            responseObserver.onError(new StatusRuntimeException(Status.INVALID_ARGUMENT));
        }
    }

    /**
     * Must run inside the site-scoped query set up by getGroupsForUser; it always ends the call
     * with either onCompleted or onError.
     */
    private void getGroupsForUserRequiresSiteContext(IAuthenticatedUser authUser, getGroupsForUserRequest request,
                                                     StreamObserver<getGroupsForUserResponse> responseObserver) {
        try {
            IUser user = m_userService.getUserForLuid(authUser, request.getUserLuid(), authUser.getSiteId());
            // The page token is a decimal item offset, e.g. token "40" gives offset 40; a
            // non-numeric token throws NumberFormatException, handled by the generic catch below.
            final int pageToken = NO_PAGE_TOKEN_VALUE.equals(request.getPageToken()) ? 0 : Integer.parseInt(request.getPageToken());
            final int pageSize = request.getPageSize();

            PagingParams pagingParams = new PagingParams(pageToken, pageSize);
            PageOfItems<IGroup> groups = m_groupService.getGroupsForUser(authUser, user.getId(), pagingParams);
            List<Group> results = groups.itemsInPage.stream().map(group -> toGrpcGroup(group)).collect(Collectors.toList());

            String nextPageTokenValue = NO_PAGE_TOKEN_VALUE;
            if (groups.moreItems) {
                // The next token is the offset plus the page size, e.g. token 40 with page size 20
                // and more items left gives "60"; otherwise the sentinel is returned.
                nextPageTokenValue = String.valueOf(pageToken + pageSize);
            }
            getGroupsForUserResponse response =
                getGroupsForUserResponse.newBuilder().addAllGroups(results).setNextPageToken(nextPageTokenValue).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (InsufficientSiteRoleException | QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            // Both denial types produce the same permission-denied status, so the caller cannot
            // tell them apart.
            LOGGER.error(String.format("User with id does not have permission to query the groups of user with luid %s",
                            request.getUserLuid()), e);
            responseObserver.onError(constructPermissionDeniedException("getGroupsForUser"));
        } catch (Exception e) {
            // Any other failure, such as a bad page token or an unknown user luid, is logged and
            // forwarded to the observer unchanged.
            LOGGER.error("Unexpected Error", e);
            responseObserver.onError(e);
        }
    }

    /**
     * Reads name and domain from the request and calls the group service's lookup for the given
     * user through CheckedExceptionHandler's user-visibility wrapper; the result may be null,
     * which the caller reports as NOT_FOUND.
     */
    private IGroup getGroupByNameAndDomainInternal(GetGroupByNameAndDomainRequest request,
                                                   IAuthenticatedUser user){
        String groupName = request.getName();
        String domainName = request.getDomain();
        return CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_groupService.findGroupByNameAndDomain(user, groupName, domainName));
    }

    /**
     * The method name is passed to the status factory so the resulting status exception identifies
     * which RPC was denied.
     */
    private StatusRuntimeException constructPermissionDeniedException(final String method) {
        OperationPermissionDeniedException error = new OperationPermissionDeniedException.Builder().build();
        return m_statusServerFactory.getProtoException(method, error);
    }

    /**
     * A group with site id 7 and id 12 gets site URI "sites/7" and group URI "sites/7/groups/12";
     * the domain field takes the domain's name, so group.getDomain() must not be null.
     */
    private Group toGrpcGroup(IGroup group) {
        String siteUri = "sites/" + group.getSiteId();
        String groupUri = getGroupUri(group);

        return Group.newBuilder()
                .setUri(groupUri)
                .setSiteUri(siteUri)
                .setLuid(group.getLuid())
                .setName(group.getName())
                .setDomain(group.getDomain().getName())
                .setIsAllUsersGroup(group.isAllUsersGroup())
                .setFullyQualifiedName(group.getFullyQualifiedName())
                .setIsLocalGroup(group.isLocalGroup()).build();
    }

    /**
     * Builds the group URI from the site prefix and the group's internal id, not its luid, e.g.
     * "sites/7/groups/12".
     */
    private String getGroupUri(IGroup group) {
        String siteUri = "sites/" + group.getSiteId();
        String groupUri = siteUri + "/groups/" + group.getId();
        return groupUri;
    }
}
