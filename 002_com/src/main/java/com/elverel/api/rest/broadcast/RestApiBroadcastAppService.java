/*
 * Serves the REST operations on broadcast views by checking the caller, calling the broadcast,
 * entitlement and workbook services, and turning domain results and exceptions into REST view
 * models and REST exceptions. Every public method starts with validatePermissions, which requires
 * an admin on a site that passes the broadcast entitlement check. putBroadcastView looks up the
 * view through the workbook service to get its workbook luid and names, then passes them with the
 * request flags to the broadcast service. List, get and delete pass the site luid and view luid
 * straight through. Responses are built by BroadcastViewModelObjectFactory, and app config is read
 * only to put limits into validation error messages.
 */
package com.elverel.api.rest.broadcast;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.BroadcastViewSendType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.broadcast.IBroadcast;
import com.elverel.domain.broadcast.IBroadcastService;
import com.elverel.domain.broadcast.entitlement.IBroadcastEntitlementService;
import com.elverel.domain.broadcast.exceptions.BroadcastEntityNotFoundException;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;
import com.elverel.domain.broadcast.exceptions.BroadcastWorkbookValidationException;
import com.elverel.domain.broadcast.exceptions.PublicAccountNotFoundException;
import com.elverel.domain.broadcast.exceptions.UnspecifiedOverwriteException;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiBroadcastAppService implements IRestApiBroadcastAppService{

    private static final Logger LOGGER = LoggerFactory.getLogger(RestApiBroadcastAppService.class);
    private final IBroadcastService m_broadcastService;
    private final IBroadcastEntitlementService m_entitlementService;
    private final IWorkbookService m_workbookService;
    private final IAppConfig m_appConfig;

    @Autowired
    public RestApiBroadcastAppService(
            IBroadcastEntitlementService broadcastEntitlementService,
            IBroadcastService broadcastService,
            IWorkbookService workbookService,
            IAppConfig appConfig
    ) {
        m_broadcastService = broadcastService;
        m_entitlementService = broadcastEntitlementService;
        m_workbookService = workbookService;
        m_appConfig = appConfig;
    }

    @Override
    public TsResponse putBroadcastView(IAuthenticatedUser authUser, TsRequest tsRequest, Boolean overwrite) {
        // Permissions are checked before the body, so a caller without rights gets a permission
        // error even when the request is empty.
        validatePermissions(authUser);

        if (tsRequest == null) {
            throw new BadRequestRestException("The tsRequest element is missing.");
        }

        final BroadcastViewSendType broadcastParams = tsRequest.getBroadcastViewSend();

        if (broadcastParams == null) {
            throw new BadRequestRestException("The broadcastViewSend element is missing.");
        }

        try {
            // Identifies the calling user, site and session to the broadcast service; every field
            // is taken from the authenticated user.
            final IActor actor = ProtobufActor.newBuilder()
                    .setSiteLuid(authUser.getSiteLuid())
                    .setSiteId(authUser.getSiteId())
                    .setUserLuid(authUser.getUser().getLuid())
                    .setUserId(authUser.getUserId())
                    .setSessionId(authUser.getSessionId())
                    .setUsername(authUser.getQualifiedName())
                    .build();

            // Parses the id before any service call; a malformed id makes UUID.fromString throw
            // IllegalArgumentException, which none of the catch blocks below handle.
            final UUID viewLuid = UUID.fromString(broadcastParams.getViewId());

            // The workbook lookup supplies the workbook luid and the workbook and view names,
            // which the request body does not carry. UserCannotSeeException and NotFoundException,
            // caught below, are reported against the requested view id.
            final IView view = m_workbookService.getViewByLuid(authUser, broadcastParams.getViewId());

            final UUID siteLuid = UUID.fromString(authUser.getSiteLuid());
            final UUID workbookLuid = UUID.fromString(view.getWorkbook().getLuid());
            final String workbookName = view.getWorkbook().getName();
            final String viewName = view.getName();

            // overwrite is passed on as a Boolean and may be null; an
            // UnspecifiedOverwriteException is turned into a bad request below.
            final IBroadcast broadcast = m_broadcastService.putBroadcastView(
                actor, workbookLuid, viewLuid,
                workbookName, viewName, overwrite, broadcastParams.isShowTabs(), broadcastParams.isShowWatermark());

            return BroadcastViewModelObjectFactory.createBroadcastViewResponse(broadcast);

        } catch (UserCannotSeeException e) {
            // A view the user may not see becomes a forbidden error, with the user name and view
            // id as message arguments.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.query",
                    e,
                    authUser.getName(),
                    broadcastParams.getViewId()
            );
        } catch (NotFoundException e) {
            // A missing view becomes a not-found error keyed on the requested view id.
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.VIEW_NOT_FOUND, "errors.resource_not_found.detail.view", e, broadcastParams.getViewId()
            );
        } catch (BroadcastWorkbookValidationException e) {
            // Each workbook validation failure becomes a bad request with a message specific to
            // its reason.
            throw mapBroadcastWorkbookValidationException(e);
        } catch (UnspecifiedOverwriteException e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.cannot_overwrite_broadcast", e, broadcastParams.getViewId()
            );
        } catch (BroadcastServiceException e) {
            // Any other broadcast service failure is reported as the service being unavailable,
            // with separate summary and detail message keys and the cause attached.
            throw new RestException(
                    RestApiErrorResponseCode.BROADCAST_SERVICE_ERROR,
                    "errors.broadcast_service_unavailable.summary",
                    "errors.broadcast_service_unavailable.detail",
                    e
            );
        }
    }

    @Override
    public TsResponse listBroadcastViews(IAuthenticatedUser authUser) {
        validatePermissions(authUser);
        // Lists by the caller's site only; the factory turns the whole list into a single page of
        // results.
        final List<IBroadcast> broadcasts = m_broadcastService.listBroadcastViews(
                UUID.fromString(authUser.getSiteLuid())
        );

        return BroadcastViewModelObjectFactory.createBroadcastViewListResponse(broadcasts);
    }

    @Override
    public TsResponse getBroadcastView(IAuthenticatedUser authUser, String viewLuid) {
        validatePermissions(authUser);
        // Both ids must parse as UUIDs; a malformed viewLuid throws IllegalArgumentException
        // before the service is called.
        final IBroadcast broadcast = m_broadcastService.getBroadcastView(
                UUID.fromString(authUser.getSiteLuid()),
                UUID.fromString(viewLuid)
        );

        // A null result means the view has no broadcast on this site, which is reported as not
        // found with the view id.
        if (broadcast == null) {
            throw new ResourceNotFoundRestException(
                    "Broadcast not found for view.",
                    RestApiErrorResponseCode.BROADCAST_NOT_FOUND, "errors.resource_not_found.detail.broadcast", viewLuid
            );
        }
        return BroadcastViewModelObjectFactory.createBroadcastViewResponse(broadcast);
    }

    @Override
    public void deleteBroadcastView(IAuthenticatedUser authUser, String viewLuid) {
        validatePermissions(authUser);

        try {
            // Delete returns nothing, so failures arrive only as exceptions, which are mapped
            // below.
            m_broadcastService.deleteBroadcastView(UUID.fromString(authUser.getSiteLuid()), UUID.fromString(viewLuid));
        } catch (BroadcastEntityNotFoundException e) {
            // No broadcast for the view gives the same not-found error that getBroadcastView gives
            // for a null result.
            throw new ResourceNotFoundRestException(
                    "Broadcast not found for view.",
                    RestApiErrorResponseCode.BROADCAST_NOT_FOUND, "errors.resource_not_found.detail.broadcast", viewLuid
            );
        } catch (PublicAccountNotFoundException e) {
            // A missing public account is reported as the broadcast service being unavailable, the
            // same error putBroadcastView gives for BroadcastServiceException.
            throw new RestException(
                    RestApiErrorResponseCode.BROADCAST_SERVICE_ERROR,
                    "errors.broadcast_service_unavailable.summary",
                    "errors.broadcast_service_unavailable.detail",
                    e
            );
        }
    }

    /**
     * Runs three checks in order and throws on the first that fails. A null user gets
     * PermissionDeniedException, a domain exception rather than a REST one. A user who is neither
     * site nor system admin gets a forbidden error. A site that fails the broadcast entitlement
     * check gets a different forbidden error. Because the entitlement check comes last, the
     * entitlement service is called only for admins.
     */
    @VisibleForTesting
    void validatePermissions(IAuthenticatedUser authUser) {
        if (authUser == null) {
            LOGGER.debug("The user is null.");
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method."
            );
        }

        // Either admin flag is enough, so a system admin passes even without site admin rights.
        if (!(authUser.isSiteAdmin() || authUser.isSystemAdmin())) {
            LOGGER.info("The user must be a site admin for further operations.");
            throw new ForbiddenRestException(
                    "The user must be a site admin for further operations.",
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.broadcast.admin_only_site_operation"
            );
        }

        // A false result from ensureBroadcastIsSetup blocks the request with the
        // broadcast-disabled error code.
        if (!m_entitlementService.ensureBroadcastIsSetup(UUID.fromString(authUser.getSiteLuid()))) {
            LOGGER.info("The site needs to have entitlement for further operations.");
            throw new ForbiddenRestException(
                    "The site needs to have entitlement for further operations.",
                    RestApiErrorResponseCode.BROADCAST_DISABLED_ON_THE_SITE,
                    "errors.forbidden.detail.broadcast.broadcast_disabled"
            );
        }
    }

    /**
     * Chooses the message key from the type of validation failure, and every branch returns a
     * BadRequestRestException. Only the row and size limit cases read app config, so that the
     * configured limit can appear as the message argument.
     */
    private RestException mapBroadcastWorkbookValidationException(final BroadcastWorkbookValidationException ex) {
        final BroadcastWorkbookValidationException.ExceptionType exceptionType = ex.getExceptionType();
        switch (exceptionType) {
            case DataSourcesAreNotExtracts:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_datasources_are_not_extracts",
                        ex
                );
            case RowLimitExceeded:
                // The row limit is read as an int and the size limit below as a long, and each is
                // passed as the only message argument.
                final int rowLimit = m_appConfig.getInt("broadcast.row_limit");
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_row_limit_exceeded",
                        ex,
                        rowLimit
                );
            case SizeLimitExceeded:
                final long sizeLimit = m_appConfig.getLong("broadcast.workbook_size_limit");
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_size_limit_exceeded",
                        ex,
                        sizeLimit
                );
            case ContainsUserFilter:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_contains_user_filter",
                        ex
                );
            case ContainsCustomSQL:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_contains_custom_sql",
                        ex
                );
            case ContainsCube:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_contains_cube",
                        ex
                );
            case ContainsExtSvcScript:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_contains_script",
                        ex
                );
            // Any type without its own case still gets a bad request, with a generic validation
            // message.
            default:
                return new BadRequestRestException(
                        RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.broadcast_workbook_unknown_validation_error",
                        ex
                );

        }
    }

}
