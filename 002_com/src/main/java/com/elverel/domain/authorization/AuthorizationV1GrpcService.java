/*
 * Implements the v1 authorization gRPC API directly against IAuthorizationService and
 * IAuthenticationService, without the adaptor. Protobuf enums are mapped to domain
 * AuthorizableType and Cap values by hand-written switches, and results are mapped back the same
 * way, so the two enum sets must be kept in step here. Capability checks and permissions-matrix
 * reads go through the cross-site query handler. Setting default permissions instead resolves the
 * actor's session and uses the actor's site ID. A successful call sends one response and
 * completes; an unresolvable session ends the call with UNAUTHENTICATED.
 */
package com.elverel.domain.authorization;

import com.vallalor.authorization.v1.AuthorizationServiceGrpc;
import com.vallalor.authorization.v1.Capability;
import com.vallalor.authorization.v1.Permissions;
import com.vallalor.authorization.v1.PermissionsMatrixRequest;
import com.vallalor.authorization.v1.PermissionsMatrixResponse;
import com.vallalor.authorization.v1.SetDefaultPermissionsRequest;
import com.vallalor.authorization.v1.SetDefaultPermissionsResponse;
import com.vallalor.authorization.v1.UserHasCapabilityForResourceRequest;
import com.vallalor.authorization.v1.UserHasCapabilityForResourceResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * GRPC service implementing the authorization microservice endpoints and converts between GRPC
 * and domain calls.
 */
@Component
public class AuthorizationV1GrpcService extends AuthorizationServiceGrpc.AuthorizationServiceImplBase {

    /**
     * Used only to record session-resolution failures in setDefaultPermissions.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(AuthorizationV1GrpcService.class);
            
    /**
     * Performs capability checks, impersonation, effective-permission lookups and
     * default-permission updates.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Needed only to turn the actor's session ID into an authenticated user when setting default
     * permissions.
     */
    private final IAuthenticationService m_authenticationService;

    /**
     * Runs the read paths without a site scope; setDefaultPermissions does not go through it.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public AuthorizationV1GrpcService(IAuthorizationService authorizationService,
            IAuthenticationService authenticationService,
            ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_authenticationService = authenticationService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Answers whether a user holds one capability on one resource. The IDs come straight from
     * request fields rather than from the actor. Both enums are converted with the local switches,
     * so an unmapped value throws before any query runs.
     */
    @Override
    public void userHasCapabilityForResource(
            UserHasCapabilityForResourceRequest request,
            StreamObserver<UserHasCapabilityForResourceResponse> responseObserver) {

        // Protobuf int fields read as 0 when unset, so a request missing either ID queries ID 0
        // rather than being rejected.
        int userId = request.getUserId();
        int resourceId = request.getResourceId();
        AuthorizableType contentType = protoToJava(request.getAuthorizableType());
        Cap capability = protoToJava(request.getCapability());

        // The request carries no site ID, so the query runs cross-site.
        boolean value = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Technically, need not be cross-site, but site ID is missing in gRPC request",
                () -> m_authorizationService.userHasCapabilityForContent(
                        userId,
                        contentType,
                        resourceId,
                        capability));

        // A single boolean response; hasPermission is the domain answer unchanged.
        UserHasCapabilityForResourceResponse response =
                UserHasCapabilityForResourceResponse.newBuilder()
                        .setHasPermission(value)
                        .build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Builds the matrix for the calling actor's own user. Impersonation and the
     * effective-permission lookup run as two separate cross-site queries, in that order, because
     * the lookup takes the impersonated user as its authenticated principal.
     */
    @Override
    public void getPermissionsMatrix(
            PermissionsMatrixRequest request,
            StreamObserver<PermissionsMatrixResponse> responseObserver) {

        IActor actor = ActorV1Context.get(request);
        // A request without an actor falls back to user ID 0, which is then impersonated and
        // queried like any other ID.
        int userId = (actor == null ? 0 : actor.getUserId());
        AuthorizableType contentType = protoToJava(request.getAuthorizableType());

        // The protobuf getter returns an unmodifiable list; it is copied into an ArrayList below
        // before it reaches the domain call.
        List<Integer> resourceIds = request.getResourceIdsList();

        // Uses the Capability overload of protoToJava; a capability without a mapping throws and
        // aborts the whole request.
        List<Cap> capabilities = request.getCapabilitiesList().stream()
                .map(this::protoToJava)
                .collect(Collectors.toList());

        // Impersonate the actor's user before fetching the permissions matrix.
        IAuthenticatedUser authenticatedUser = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Technically, need not be cross-site, but site ID is missing in gRPC request",
                () -> m_authorizationService.impersonateUser(
                        m_authorizationService.getAuthenticatedServiceProcessUser(),
                        userId));

        // The user list passed holds just the one user ID, so the lookup concerns only that user
        // across the requested resources and capabilities.
        IEffectivePermissionsMatrix effectivePermissions = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Technically, need not be cross-site, but site ID is missing in gRPC request",
                () -> m_authorizationService.getEffectivePermissionsIfAuthorized(
                        authenticatedUser,
                        Collections.singletonList(userId),
                        contentType,
                        new ArrayList<>(resourceIds),
                        new ArrayList<>(capabilities)
                ));

        // Each effective permission becomes one Permissions message. The capability is mapped back
        // through javaToProto, the requested authorizable type is repeated on every entry, and
        // hasPermission reflects whether the permission reason is allowed.
        List<Permissions> permissions = effectivePermissions.getEffectivePermissions().stream()
                .map(effectivePermission -> {
                    Cap cap = effectivePermission.getCapability();

                    Permissions grpcPermissions = Permissions.newBuilder()
                            .setResourceId(effectivePermission.getResourceId())
                            .setCap(javaToProto(cap))
                            .setAuthorizableType(javaToProto(contentType))
                            .setHasPermission(effectivePermission.getPermissionReason().isAllowed())
                            .build();

                    return grpcPermissions;
                })
                .collect(Collectors.toList());

        // Permissions are added in the order they were built above.
        PermissionsMatrixResponse response = PermissionsMatrixResponse.newBuilder()
                .addAllPermissions(permissions)
                .build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Sets default permissions on one resource as the actor's session user, within the actor's
     * site. Unlike the read endpoints, this needs a resolvable session: the session ID is resolved
     * first, and the update runs only if that succeeds.
     */
    @Override
    public void setDefaultPermissions(SetDefaultPermissionsRequest request,
            StreamObserver<SetDefaultPermissionsResponse> responseObserver) {

        // The actor comes from the request context; only its session ID and site ID are used here.
        IActor actor = ActorV1Context.get(request);
        AuthorizableType contentType = protoToJava(request.getAuthorizableType());
        int resourceId = request.getResourceId();

        // Resolve the actor's session to an authenticated user before calling the authorization service.
        IAuthenticatedUser user;
        // A MissingDataException means the session could not be resolved. The error is logged and
        // the call fails with UNAUTHENTICATED. The return then keeps onNext and onCompleted from
        // also being called on the same observer.
        try {
            user = m_authenticationService.resolveSessionId(actor.getSessionId(), true);
        } catch (MissingDataException e) {
            LOGGER.error("Error resolving session", e);
            responseObserver.onError(new StatusRuntimeException(Status.UNAUTHENTICATED));
            return;
        }

        // Runs directly, not through the cross-site handler, with the site ID taken from the
        // actor. Any exception it throws propagates rather than being reported to the observer.
        m_authorizationService.setDefaultPermissions(user, actor.getSiteId(),
                contentType, resourceId);

        // The response has no fields; sending it signals success.
        SetDefaultPermissionsResponse response = SetDefaultPermissionsResponse.newBuilder().build();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Maps each v1 protobuf authorizable type to the domain constant of the same name. Any
     * constant not listed falls to default and throws a TableauRuntimeException with status
     * UNKNOWN. A null argument throws NullPointerException from the switch itself.
     */
    private AuthorizableType protoToJava(
            com.vallalor.authorization.v1.AuthorizableType protobufAuthorizableType) {
        switch (protobufAuthorizableType) {
            case DATABASE:
                return AuthorizableType.DATABASE;
            case DATAROLE:
                return AuthorizableType.DATAROLE;
            case LENS:
                return AuthorizableType.LENS;
            case DATASOURCE:
                return AuthorizableType.DATASOURCE;
            case FLOW:
                return AuthorizableType.FLOW;
            case METRIC:
                return AuthorizableType.METRIC;
            case PROJECT:
                return AuthorizableType.PROJECT;
            case VIRTUALCONNECTION:
                return AuthorizableType.VIRTUALCONNECTION;
            case TABLE:
                return AuthorizableType.TABLE;
            case VIEW:
                return AuthorizableType.VIEW;
            case WORKBOOK:
                return AuthorizableType.WORKBOOK;
            default:
                throw new TableauRuntimeException("Unable to convert " + protobufAuthorizableType +
                        "to a domain AuthorizableType",
                        new ServerStatusInfo(
                                new TableauErrorCode(-2030286586),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Reverse of the mapping above over the same eleven types, so any contentType that protoToJava
     * produced converts back to its original constant for the matrix response.
     */
    private com.vallalor.authorization.v1.AuthorizableType javaToProto(
            AuthorizableType javaAuthorizableType) {
        switch (javaAuthorizableType) {
            case DATABASE:
                return com.vallalor.authorization.v1.AuthorizableType.DATABASE;
            case DATAROLE:
                return com.vallalor.authorization.v1.AuthorizableType.DATAROLE;
            case LENS:
                return com.vallalor.authorization.v1.AuthorizableType.LENS;
            case DATASOURCE:
                return com.vallalor.authorization.v1.AuthorizableType.DATASOURCE;
            case FLOW:
                return com.vallalor.authorization.v1.AuthorizableType.FLOW;
            case METRIC:
                return com.vallalor.authorization.v1.AuthorizableType.METRIC;
            case PROJECT:
                return com.vallalor.authorization.v1.AuthorizableType.PROJECT;
            case VIRTUALCONNECTION:
                return com.vallalor.authorization.v1.AuthorizableType.VIRTUALCONNECTION;
            case TABLE:
                return com.vallalor.authorization.v1.AuthorizableType.TABLE;
            case VIEW:
                return com.vallalor.authorization.v1.AuthorizableType.VIEW;
            case WORKBOOK:
                return com.vallalor.authorization.v1.AuthorizableType.WORKBOOK;
            default:
                throw new TableauRuntimeException("Unable to convert " + javaAuthorizableType +
                        "to a protobuf AuthorizableType",
                        new ServerStatusInfo(
                                new TableauErrorCode(-518826643),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Maps v1 protobuf capabilities to domain Cap constants, which use lower-case names. Only the
     * listed cases convert. PERSONAL_SPACE and WRITE_PERSONAL_SPACE, which javaToProto can
     * produce, and any other value fall to default and throw, so a request naming one of them
     * fails before any query.
     */
    private Cap protoToJava(Capability protobufCapability) {
        switch (protobufCapability) {
            case ADD_COMMENT:
                return Cap.add_comment;
            case ADD_FAVORITE:
                return Cap.add_favorite;
            case ADD_NEW_DATASOURCE:
                return Cap.add_new_datasource;
            case ADD_TAG:
                return Cap.add_tag;
            case ADMINISTRATOR:
                return Cap.administrator;
            case ASK_DATA:
                return Cap.ask_data;
            case CHANGE_HIERARCHY:
                return Cap.change_hierarchy;
            case CHANGE_PERMISSIONS:
                return Cap.change_permissions;
            case CONNECT:
                return Cap.connect;
            case CONTENT_ADMIN:
                return Cap.content_admin;
            case CREATE_DATA_ALERT:
                return Cap.create_data_alert;
            case CREATE_GROUPS:
                return Cap.create_groups;
            case CREATE_REFRESH_METRICS:
                return Cap.create_refresh_metrics;
            case DELETE:
                return Cap.delete;
            case DRAW:
                return Cap.draw;
            case EXCLUDE:
                return Cap.exclude;
            case EXECUTE:
                return Cap.execute;
            case EXPLAIN_DATA:
                return Cap.explain_data;
            case EXPORT_DATA:
                return Cap.export_data;
            case EXPORT_IMAGE:
                return Cap.export_image;
            case EXPORT_XML:
                return Cap.export_xml;
            // XML_SAVE_AS sits beside the export cases rather than in alphabetical order; case
            // order has no effect on a switch.
            case XML_SAVE_AS:
                return Cap.xml_save_as;
            case FILTER:
                return Cap.filter;
            case HIGHLIGHT:
                return Cap.highlight;
            case INHERITED_PROJECT_LEADER:
                return Cap.inherited_project_leader;
            case KEEP_ONLY:
                return Cap.keep_only;
            case OPERATE_EDGE_POOL:
                return Cap.operate_edge_pool;
            case PROJECT_LEADER:
                return Cap.project_leader;
            case PUBLISH:
                return Cap.publish;
            case READ:
                return Cap.read;
            case RENAME:
                return Cap.rename;
            case SELECT:
                return Cap.select;
            case SHARE_VIEW:
                return Cap.share_view;
            case STATEFUL_URL:
                return Cap.stateful_url;
            case TOOLTIP:
                return Cap.tooltip;
            case TRANSFER_OWNERSHIP:
                return Cap.transfer_ownership;
            case URL_LINK:
                return Cap.url_link;
            case VIEW_COMMENTS:
                return Cap.view_comments;
            case VUD:
                return Cap.vud;
            case WEB_AUTHORING:
                return Cap.web_authoring;
            case WEB_AUTHORING_FOR_FLOWS:
                return Cap.web_authoring_for_flows;
            case WRITE:
                return Cap.write;
            default:
                throw new TableauRuntimeException("Unable to convert " + protobufCapability
                        + "to a domain Cap object",
                        new ServerStatusInfo(
                                new TableauErrorCode(-1097848414),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Maps domain capabilities back for the matrix response. It covers the same capabilities as
     * protoToJava plus personal_space and write_personal_space; any other Cap in an effective
     * permission throws and fails the whole matrix request.
     */
    private Capability javaToProto(Cap javaCapability) {
        switch (javaCapability) {
            case add_comment:
                return Capability.ADD_COMMENT;
            case add_favorite:
                return Capability.ADD_FAVORITE;
            case add_new_datasource:
                return Capability.ADD_NEW_DATASOURCE;
            case add_tag:
                return Capability.ADD_TAG;
            case administrator:
                return Capability.ADMINISTRATOR;
            case ask_data:
                return Capability.ASK_DATA;
            case change_hierarchy:
                return Capability.CHANGE_HIERARCHY;
            case change_permissions:
                return Capability.CHANGE_PERMISSIONS;
            case connect:
                return Capability.CONNECT;
            case content_admin:
                return Capability.CONTENT_ADMIN;
            case create_data_alert:
                return Capability.CREATE_DATA_ALERT;
            case create_groups:
                return Capability.CREATE_GROUPS;
            case create_refresh_metrics:
                return Capability.CREATE_REFRESH_METRICS;
            case delete:
                return Capability.DELETE;
            case draw:
                return Capability.DRAW;
            case exclude:
                return Capability.EXCLUDE;
            case execute:
                return Capability.EXECUTE;
            case explain_data:
                return Capability.EXPLAIN_DATA;
            case export_data:
                return Capability.EXPORT_DATA;
            case export_image:
                return Capability.EXPORT_IMAGE;
            case export_xml:
                return Capability.EXPORT_XML;
            case xml_save_as:
                return Capability.XML_SAVE_AS;
            case filter:
                return Capability.FILTER;
            case highlight:
                return Capability.HIGHLIGHT;
            case inherited_project_leader:
                return Capability.INHERITED_PROJECT_LEADER;
            case keep_only:
                return Capability.KEEP_ONLY;
            case operate_edge_pool:
                return Capability.OPERATE_EDGE_POOL;
            case project_leader:
                return Capability.PROJECT_LEADER;
            case publish:
                return Capability.PUBLISH;
            case read:
                return Capability.READ;
            case rename:
                return Capability.RENAME;
            case select:
                return Capability.SELECT;
            case share_view:
                return Capability.SHARE_VIEW;
            case stateful_url:
                return Capability.STATEFUL_URL;
            case tooltip:
                return Capability.TOOLTIP;
            case transfer_ownership:
                return Capability.TRANSFER_OWNERSHIP;
            case url_link:
                return Capability.URL_LINK;
            case view_comments:
                return Capability.VIEW_COMMENTS;
            case vud:
                return Capability.VUD;
            case web_authoring:
                return Capability.WEB_AUTHORING;
            case web_authoring_for_flows:
                return Capability.WEB_AUTHORING_FOR_FLOWS;
            case write:
                return Capability.WRITE;
            // These two have no counterpart in protoToJava, so they can appear in responses but
            // cannot be requested through this class.
            case personal_space:
                return Capability.PERSONAL_SPACE;
            case write_personal_space:
                return Capability.WRITE_PERSONAL_SPACE;
            default:
                throw new TableauRuntimeException("Unable to convert " + javaCapability + "to a " +
                        "protobuf Capability object",
                        new ServerStatusInfo(
                                new TableauErrorCode(843710144),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        }
    }
}
