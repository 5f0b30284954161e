/*
 * Serves the REST webhook endpoints by checking the feature flag, the caller and the payload, then
 * forwarding each request to a remote webhooks client and turning its protobuf replies into REST
 * view models. The endpoints are create, list, read, update, delete and test. Every public method
 * keeps the same order: assert the webhooks feature is on in app config, require an authenticated
 * site or system admin, validate input, resolve the caller's site, build a protobuf actor, and
 * make the remote call through ActorV1Context. Create, list, read and update then resolve each
 * reply's owner LUID through the user service. Remote exceptions are translated into REST error
 * types in catch blocks whose order decides which mapping applies, and the class holds no mutable
 * state beyond its injected collaborators.
 */
package com.elverel.api.rest.webhooks;

import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_CREATE_WEBHOOKS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_DELETE_WEBHOOKS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_QUERY_WEBHOOKS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_SET_WEBHOOK_STATUS_CHANGE_REASON;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_TEST_WEBHOOKS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_UPDATE_WEBHOOKS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_PARAMETER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_WEBHOOK_DESTINATION;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.MUST_BE_ADMIN_USER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.NO_AUTH_CREDENTIALS;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.WEBHOOKS_DISABLED;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.WEBHOOK_NOT_FOUND;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.EventType;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookCRUResponse;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookListResponse;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf.WebhookTestResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.client.RemoteOperationArgumentInvalidException;
import com.vallalor.microservices.status.client.RemoteOperationPreconditionFailedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WebhookDestinationHttpType;
import com.elverel.api.rest.viewmodels.WebhookType;
import com.elverel.domain.PagingParams;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiWebhooksAppService implements IRestApiWebhooksAppService {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiWebhooksAppService.class);

    /**
     * Source of the feature flag that assertWebhooksEnabled reads at the start of every public
     * operation.
     */
    private final IAppConfig m_appConfig;
    /**
     * Remote webhooks client; every create, list, get, update, delete and test call goes through
     * it inside an ActorV1Context built from the caller.
     */
    private final IRemoteWebhooksService m_webhooksClient;
    /**
     * Resolves the caller's site for each request and supplies the site LUID placed in the
     * protobuf actor.
     */
    private final ISiteService m_siteService;
    /**
     * Looks up webhook owners by LUID so replies can carry owner details.
     */
    private final IUserService m_userService;

    /**
     * All collaborators arrive through constructor injection and are held in final fields.
     */
    @Autowired
    public RestApiWebhooksAppService(
            final IAppConfig app,
            final IRemoteWebhooksService client,
            final ISiteService siteService,
            final IUserService userService) {
        m_appConfig = app;
        m_webhooksClient = client;
        m_siteService = siteService;
        m_userService = userService;
    }

    /**
     * Creates a webhook for the caller's site. All validation runs before any remote call, so the
     * destination chain, the name and the event are known to be present when read below. A fresh
     * random UUID is sent with each request, and the owner LUID in the reply is resolved to a user
     * for the response.
     */
    @Override
    public TsResponse createWebhook(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final WebhookType requestPayload) throws RestException {
        assertWebhooksEnabled();
        validatePermission(authUser);
        validateCreateRequestPayload(requestPayload);

        // Resolved outside the try so the catch blocks can put the site LUID in their errors; a
        // failure here propagates without any of the mappings below.
        final ISite site = m_siteService.getSite(authUser);

        // Cannot hit a null here because validateCreateRequestDestination already rejected a null
        // destination, HTTP destination, URL or method.
        final String destinationUrl = requestPayload.getWebhookDestination().getWebhookDestinationHttp().getUrl();
        // Non-null because validateRequestSourceOrEvent passed; it is either the explicit event or
        // the one derived from the webhook source, and it is reused in the invalid-event error
        // message.
        final String event = getEvent(requestPayload);
        // Stays null when the payload omits isEnabled, so the remote call receives no flag rather
        // than a wrapped false.
        final BoolValue isEnabled = maybeGet(requestPayload.isIsEnabled(), value -> BoolValue.of(value));

        try {
            final ProtobufActor actor = buildActor(authUser);

            final WebhookCRUResponse response = ActorV1Context.with(actor).call(() -> m_webhooksClient.create(
                    UUID.randomUUID().toString(), site.getLuid(), site.getId(),
                    authUser.getUser().getLuid(), destinationUrl,
                    requestPayload.getName(), getEventType(requestPayload), "",
                    isEnabled, event));

            // The owner lookup sits inside the try, so a failure here, after the remote create
            // call has returned, is caught by the final catch and reported as a create error.
            final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForLuid(authUser, response.getOwnerLuid(), site.getId()));

            return WebhooksViewModelFactory.createWebhookFromCRUResponse(response, owner);

        } catch (RemoteOperationPreconditionFailedException e) {
            // A remote precondition failure is reported as webhooks being disabled for this site
            // and is logged only at debug level.
            m_logger.debug("Failure calling webhooks service: " + e.getMessage());
            throw new ForbiddenRestException(
                    WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled",
                    e,
                    site.getLuid());

        } catch (RemoteOperationArgumentInvalidException e) {
            // Maps the remote validation code to a specific bad-request error: an
            // invalid-event-type code reports the event sent, an invalid-endpoint code reports the
            // destination URL, and any other recognised code gets the generic create error.
            String validationCode = e.getValidationCode();
            // The contains check comes first, so a blank or unknown code skips the comparisons and
            // falls through to the generic error below.
            if (!StringUtils.isBlank(validationCode) &&
                    RestApiWebhooksRemoteErrorTypes.contains(validationCode)) {
                if (validationCode.equals(RestApiWebhooksRemoteErrorTypes.InvalidEventType.toString())) {
                    throw new BadRequestRestException("Invalid event type",
                            INVALID_PARAMETER, "errors.bad_request.invalid_event_type", event);
                } else if (validationCode.equals(RestApiWebhooksRemoteErrorTypes.InvalidEndpoint.toString())) {
                    throw new BadRequestRestException("Invalid endpoint",
                            INVALID_WEBHOOK_DESTINATION, "errors.bad_request.detail.webhook.invalid_destination_url",
                            destinationUrl);
                } else {
                    throw new BadRequestRestException(CANNOT_CREATE_WEBHOOKS_ERROR, "errors.webhooks.create", e);
                }
            }
            // Reached when the validation code is blank or is not one of
            // RestApiWebhooksRemoteErrorTypes.
            throw new BadRequestRestException(CANNOT_CREATE_WEBHOOKS_ERROR, "errors.webhooks.create", e);
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            // Rethrown unchanged so the catch-all below does not rewrap it.
            throw se;
        } catch (Exception e) {
            // Anything else, including failures from buildActor or the owner lookup, is logged
            // with its class name and reported as a generic create error with no detail argument.
            m_logger.error(e.getClass().getCanonicalName(), e);
            throw new RestException(CANNOT_CREATE_WEBHOOKS_ERROR, "errors.webhooks.create", null, e);
        }
    }

    /**
     * Lists the site's webhooks and attaches each one's owner. The paging parameters must be
     * present, with a positive maxItems, before the remote call is made.
     */
    @Override
    public TsResponse queryWebhooks(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final PagingParams pagingParams)
            throws RestException {
        assertWebhooksEnabled();
        validatePermission(authUser);
        validatePagingParams(pagingParams);

        final ISite site = m_siteService.getSite(authUser);
        try {
            final ProtobufActor actor = buildActor(authUser);
            //Call the service to get the response
            final WebhookListResponse response = ActorV1Context.with(actor).call(
                    () -> m_webhooksClient.list(
                            site.getLuid(), authUser.getUser().getLuid(), site.getId()));

            //For that response, get the owner information of each webhook
            final Map<String, IUser> webhookOwners = new HashMap<>();
            // One user lookup per webhook. A webhook whose owner does not resolve still appears in
            // the result, mapped to a null owner that is passed to the view-model factory as is.
            for (WebhookCRUResponse webhook : response.getWebhooksList()) {
                final IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForLuid(authUser, webhook.getOwnerLuid(), site.getId()));
                if (user == null) {
                    m_logger.debug("No user exists for " + webhook.getOwnerLuid());
                }
                // Keyed by webhook LUID. HashMap accepts the null user value, and if two webhooks
                // shared a LUID only the later owner would remain.
                webhookOwners.put(webhook.getWebhooksLuid(), user);
            }

            return WebhooksViewModelFactory.createWebhooksFromListResponse(response, webhookOwners);
        } catch (RemoteOperationPreconditionFailedException e) {
            throw new ForbiddenRestException(
                    WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled",
                    e,
                    site.getLuid());
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            throw se;
        } catch (Exception e) {
            m_logger.error(e.getClass().getCanonicalName(), e);
            throw new RestException(CANNOT_QUERY_WEBHOOKS_ERROR, "errors.webhooks.query", null, e);
        }
    }

    /**
     * Fetches one webhook by LUID within the caller's site and resolves its owner. A not-found
     * reply from the remote service becomes a resource-not-found error naming the requested LUID.
     */
    @Override
    public TsResponse readWebhook(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String webhookLUID)
            throws RestException {
        assertWebhooksEnabled();
        validatePermission(authUser);
        validateWebhookLUID(webhookLUID);

        final ISite site = m_siteService.getSite(authUser);
        try {
            final ProtobufActor actor = buildActor(authUser);

            final WebhookCRUResponse response = ActorV1Context.with(actor).call(
                    () -> m_webhooksClient.get(webhookLUID, site.getLuid(), site.getId()));

            final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForLuid(authUser, response.getOwnerLuid(), site.getId()));

            return WebhooksViewModelFactory.createWebhookFromCRUResponse(response, owner);
        } catch (RemoteOperationPreconditionFailedException e) {
            throw new ForbiddenRestException(
                    WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled",
                    e,
                    site.getLuid());
        } catch (RemoteResourceNotFoundException e) {
            throw new ResourceNotFoundRestException(WEBHOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.webhook", e, webhookLUID);
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            throw se;
        } catch (Exception e) {
            m_logger.error(e.getClass().getCanonicalName(), e);
            // Unexpected failures reuse the query error code, with the requested LUID as the
            // detail argument.
            throw new RestException(CANNOT_QUERY_WEBHOOKS_ERROR, "errors.webhooks.query", webhookLUID, e);
        }
    }

    /**
     * Applies a partial update: each optional field is wrapped only when present in the payload,
     * so absent fields reach the remote update as null. Unlike the other operations, the LUID is
     * checked before the permission, so a null LUID yields an invalid-parameter error even for a
     * non-admin caller.
     */
    @Override
    public TsResponse updateWebhook(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String webhookLUID,
            final WebhookType requestPayload)
            throws RestException {
        assertWebhooksEnabled();
        validateWebhookLUID(webhookLUID);
        validatePermission(authUser);
        validateUpdateRequestPayload(requestPayload);
        // The whole payload is logged at debug level before any remote work.
        m_logger.debug(requestPayload.toString());

        final ISite site = m_siteService.getSite(authUser);
        // Each maybeGet returns null when its payload field is null and the wrapped value
        // otherwise; a payload carrying only a name gives newName set and every other optional
        // argument null.
        final StringValue newName = maybeGet(requestPayload.getName(), value -> StringValue.of(value));
        // The owner is sent as its id, wrapped in a StringValue.
        final StringValue ownerLuid = maybeGet(requestPayload.getOwner(), value -> StringValue.of(value.getId()));
        final StringValue destinationUrl = maybeGetDestinationUrl(requestPayload);
        // eventType comes only from the webhook source, while event below comes from getEvent,
        // which also accepts a bare event string. getEvent's mismatch error cannot fire here,
        // because validateUpdateRequestPayload already ran the same check whenever both are given.
        final EventType eventType = maybeGet(requestPayload.getWebhookSource(),
                value -> WebhooksViewModelFactory.fromWebhookSourceType(value));
        final BoolValue isEnabled = maybeGet(requestPayload.isIsEnabled(), value -> BoolValue.of(value));
        final StringValue statusChangeReason = maybeGet(requestPayload.getStatusChangeReason(),
                value -> StringValue.of(value));
        final StringValue event = maybeGet(getEvent(requestPayload), value -> StringValue.of(value));

        try {
            final ProtobufActor actor = buildActor(authUser);

            // The site id is wrapped in Int32Value for this call, unlike the plain id passed to
            // the other remote calls.
            final WebhookCRUResponse response = ActorV1Context.with(actor).call(
                    () -> m_webhooksClient.update(webhookLUID, site.getLuid(),
                            ownerLuid,
                            destinationUrl,
                            newName,
                            eventType,
                            null,
                            Int32Value.of(site.getId()),
                            isEnabled,
                            statusChangeReason,
                            event));
            final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForLuid(authUser, response.getOwnerLuid(), site.getId()));

            return WebhooksViewModelFactory.createWebhookFromCRUResponse(response, owner);
        } catch (RemoteOperationPreconditionFailedException e) {
            // Update-specific precondition codes about status change reasons become bad-request
            // errors, and any other precondition failure becomes the webhooks-disabled forbidden
            // error.
            handleRemotePreconditionFailure(site, webhookLUID, e);
            // Never reached, since the helper throws on every path; the statement only satisfies
            // the compiler's need for this branch to yield a value.
            return null;
        } catch (RemoteResourceNotFoundException e) {
            throw new ResourceNotFoundRestException(WEBHOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.webhook", e, webhookLUID);
        } catch (RemoteOperationArgumentInvalidException e) {
            // Same mapping as in createWebhook. event and destinationUrl are null when the update
            // payload left those fields out, so their values are read null-safely.
            String validationCode = e.getValidationCode();
            if (!StringUtils.isBlank(validationCode) &&
                    RestApiWebhooksRemoteErrorTypes.contains(validationCode)) {
                if (validationCode.equals(RestApiWebhooksRemoteErrorTypes.InvalidEventType.toString())) {
                    throw new BadRequestRestException("Invalid event type",
                            INVALID_PARAMETER, "errors.bad_request.invalid_event_type",
                            event == null ? null : event.getValue());
                } else if (validationCode.equals(RestApiWebhooksRemoteErrorTypes.InvalidEndpoint.toString())) {
                    throw new BadRequestRestException("Invalid endpoint",
                            INVALID_WEBHOOK_DESTINATION, "errors.bad_request.detail.webhook.invalid_destination_url",
                            destinationUrl == null ? null : destinationUrl.getValue());
                } else {
                    throw new BadRequestRestException(CANNOT_UPDATE_WEBHOOKS_ERROR, "errors.webhooks.update", e);
                }
            }

            // Blank or unrecognised validation codes end here with the generic update error.
            throw new BadRequestRestException(CANNOT_UPDATE_WEBHOOKS_ERROR, "errors.webhooks.update", e);
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            throw se;
        } catch (Exception e) {
            m_logger.error(e.getClass().getCanonicalName(), e);
            throw new RestException(CANNOT_UPDATE_WEBHOOKS_ERROR, "errors.webhooks.update", webhookLUID, e);
        }
    }

    /**
     * Deletes a webhook and returns nothing on success. Not-found and precondition failures map
     * the same way as in read.
     */
    @Override
    public void deleteWebhook(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String webhookLUID)
            throws RestException {
        assertWebhooksEnabled();
        validatePermission(authUser);
        validateWebhookLUID(webhookLUID);

        final ISite site = m_siteService.getSite(authUser);
        try {
            final ProtobufActor actor = buildActor(authUser);

            // The void delete is placed in a block that returns null so it fits the same
            // value-returning call form used by the other operations.
            ActorV1Context.with(actor).call(() -> {
                m_webhooksClient.delete(webhookLUID, site.getLuid(), site.getId());
                return null;
            });
        } catch (RemoteOperationPreconditionFailedException e) {
            throw new ForbiddenRestException(
                    WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled",
                    e,
                    site.getLuid());
        } catch (RemoteResourceNotFoundException e) {
            throw new ResourceNotFoundRestException(WEBHOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.webhook", e, webhookLUID);
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            throw se;
        } catch (Exception e) {
            m_logger.error(e.getClass().getCanonicalName(), e);
            throw new RestException(CANNOT_DELETE_WEBHOOKS_ERROR, "errors.webhooks.delete", webhookLUID, e);
        }
    }

    /**
     * Runs the remote test operation for one webhook and converts its reply directly; no owner
     * lookup is involved.
     */
    @Override
    public TsResponse testWebhook(
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final String webhookLUID)
            throws RestException {
        assertWebhooksEnabled();
        validatePermission(authUser);
        validateWebhookLUID(webhookLUID);

        final ISite site = m_siteService.getSite(authUser);

        try {
            final ProtobufActor actor = buildActor(authUser);

            final WebhookTestResponse response = ActorV1Context.with(actor).call(
                    () -> m_webhooksClient.test(webhookLUID, site.getLuid(), site.getId()));
            return WebhooksViewModelFactory.createTestResponse(response);
        } catch (RemoteOperationPreconditionFailedException e) {
            throw new ForbiddenRestException(
                    WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled",
                    e,
                    site.getLuid());
        } catch (RemoteResourceNotFoundException e) {
            throw new ResourceNotFoundRestException(WEBHOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.webhook", e, webhookLUID);
        } catch (ServiceUnavailableException se) {
            // Wrap exceptions that stem from the service being unavailable in an InternalServerException.
            throw new InternalServerErrorException("errors.webhooks.service_error", se);
        } catch (StatusException se) {
            throw se;
        } catch (Exception e) {
            m_logger.error(e.getClass().getCanonicalName(), e);
            throw new RestException(CANNOT_TEST_WEBHOOKS_ERROR, "errors.webhooks.test", webhookLUID, e);
        }
    }

    // Check that the webhooks feature is enabled
    private void assertWebhooksEnabled() {
        // Checked at the start of every public operation, before the caller is validated, so a
        // disabled feature yields the forbidden error for every caller.
        final String configName = "vizportal.webhooks.server.enabled";
        final boolean isWebhooksOn = m_appConfig.getBool(configName);
        if (!isWebhooksOn) {
            throw new ForbiddenRestException(
                    "This feature is not available on your server.", WEBHOOKS_DISABLED,
                    "errors.forbidden.detail.webhooks.disabled");
        }
    }

    /**
     * Used only by updateWebhook, and it always throws. It compares the validation code
     * case-insensitively against the two status-change-reason codes, and a null or any other code
     * falls through to the webhooks-disabled forbidden error for the site.
     */
    private void handleRemotePreconditionFailure(
            final ISite site,
            final String webhookLuid,
            final RemoteOperationPreconditionFailedException e) {
        final String validationCode = e.getValidationCode();
        if (StringUtils.equalsIgnoreCase(validationCode,
                RestApiWebhooksRemoteErrorTypes.StatusChangeReasonForEnabledWebhook.toString())) {
            throw new BadRequestRestException(CANNOT_SET_WEBHOOK_STATUS_CHANGE_REASON,
                    "errors.bad_request.detail.webhook.status_change_reason.webhook_enabled", e, webhookLuid);
        } else if (StringUtils.equalsIgnoreCase(validationCode,
                RestApiWebhooksRemoteErrorTypes.StatusChangeReasonWhenEnablingWebhook.toString())) {
            throw new BadRequestRestException(CANNOT_SET_WEBHOOK_STATUS_CHANGE_REASON,
                    "errors.bad_request.detail.webhook.status_change_reason.enabling_webhook", e, webhookLuid);
        }

        throw new ForbiddenRestException(
                WEBHOOKS_DISABLED,
                "errors.forbidden.detail.webhooks.disabled",
                e,
                site.getLuid());
    }

    /**
     * A missing authenticated user or missing user object gives a bad-request error about the
     * session. A user who is neither site admin nor system admin gets a forbidden error.
     */
    private void validatePermission(final IAuthenticatedUser authUser) {
        if (authUser == null || authUser.getUser() == null) {
            throw new BadRequestRestException(
                    "errors.bad_request.detail.invalid_user",
                    NO_AUTH_CREDENTIALS,
                    "errors.bad_request.detail.invalid_session");
        }

        // Either admin flag alone is enough to pass.
        if (!authUser.getUser().isSiteAdmin() && !authUser.getUser().isSystemAdmin()) {
            throw new ForbiddenRestException(
                    "errors.forbidden.generic",
                    MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.admin_required");
        }
    }

    /**
     * Packs the caller's ids, session, qualified name and LUIDs into the actor that accompanies
     * each remote call. It relies on validatePermission having ensured getUser is non-null. The
     * site LUID comes from the site service method that yields an empty string when it has none
     * for the user.
     */
    private ProtobufActor buildActor(final IAuthenticatedUser authUser) {
        return ProtobufActor.newBuilder()
                .setUserId(authUser.getUserId())
                .setSiteId(authUser.getSiteId())
                .setSessionId(authUser.getSessionId())
                .setUsername(authUser.getUser().getQualifiedName())
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                .setUserLuid(authUser.getUser().getLuid())
                .build();
    }

    /**
     * Create requires a name, a source or event, and a complete POST destination. These are
     * checked in that order, so the first missing part decides the error returned.
     */
    private void validateCreateRequestPayload(final WebhookType requestPayload) {
        if (requestPayload == null) {
            throw new BadRequestRestException("The request payload is missing the webhook element.");
        }

        validateWebhookName(requestPayload);
        validateRequestSourceOrEvent(requestPayload);
        validateCreateRequestDestination(requestPayload);
    }

    private void validateWebhookName(final WebhookType requestPayload) {
        // Ensure that name is valid.
        if (StringUtils.isBlank(requestPayload.getName())) {
            // isBlank rejects null, empty and whitespace-only names alike.
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_PARAMETER,
                    "errors.bad_request.detail.webhook.name");
        }
    }

    /**
     * Delegates to getEvent, which returns null only when neither event nor source is given and
     * which itself throws when both are given but disagree.
     */
    private void validateRequestSourceOrEvent(final WebhookType requestPayload) {
        // Ensure that the source or event is valid.
        if (getEvent(requestPayload) == null) {
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_PARAMETER,
                    "errors.bad_request.detail.webhook.source");
        }
    }

    /**
     * Each link of the destination chain is null-checked before the method is read, so the method
     * lookup that follows can dereference it directly.
     */
    private void validateCreateRequestDestination(final WebhookType requestPayload) {
        // Ensure that webhookDestination is valid.
        // Only the HTTP POST method is supported.
        if (requestPayload.getWebhookDestination() == null ||
                requestPayload.getWebhookDestination().getWebhookDestinationHttp() == null ||
                requestPayload.getWebhookDestination().getWebhookDestinationHttp().getUrl() == null ||
                requestPayload.getWebhookDestination().getWebhookDestinationHttp().getMethod() == null) {
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_WEBHOOK_DESTINATION,
                    "errors.bad_request.detail.webhook.malformed_destination");
        }

        final String destinationMethod = requestPayload.getWebhookDestination().getWebhookDestinationHttp().getMethod();

        // Ensure that the destination method is valid
        if (!destinationMethod.equals("POST")) {
            // The comparison is exact and case-sensitive: "POST" passes, while "post" or "PUT" is
            // rejected and echoed in the error.
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_WEBHOOK_DESTINATION,
                    "errors.bad_request.detail.webhook.invalid_destination_method", destinationMethod);
        }
    }

    /**
     * Passes the payload's source to the factory as is, even when it is null.
     */
    private EventType getEventType(final WebhookType requestPayload) {
        return WebhooksViewModelFactory.fromWebhookSourceType(requestPayload.getWebhookSource());
    }

    /**
     * Resolves the event from the two ways a payload can name it. With neither given it returns
     * null, with only an event it returns that event, and with only a source it returns the event
     * derived from it. With both given they must agree: event "x" with a source mapping to "y"
     * throws a mismatch error, while matching values return the event.
     */
    private String getEvent(final WebhookType requestPayload) {
        if (StringUtils.isBlank(requestPayload.getEvent()) && requestPayload.getWebhookSource() == null) {
            return null;
        } else if (StringUtils.isNotBlank(requestPayload.getEvent()) && requestPayload.getWebhookSource() == null) {
            return requestPayload.getEvent();
        } else if (StringUtils.isBlank(requestPayload.getEvent()) && requestPayload.getWebhookSource() != null) {
            return WebhooksViewModelFactory.getEventFromWebhookSourceType(requestPayload.getWebhookSource());
        } else {
            // Check that the event type matches the webhooks source
            String eventFromWebhooksSource = WebhooksViewModelFactory.getEventFromWebhookSourceType(requestPayload.getWebhookSource());
            // Exact, case-sensitive string comparison against the source-derived event.
            if (!requestPayload.getEvent().equals(eventFromWebhooksSource)) {
                throw new BadRequestRestException(
                        "errors.bad_request.summary", INVALID_PARAMETER,
                        "errors.bad_request.detail.webhook.event_mismatch");
            }
            return requestPayload.getEvent();
        }
    }

    /**
     * On update every field is optional, and each validator runs only when its field is present.
     * An empty name still fails, because getName is non-null but blank. A whitespace-only event
     * with no source counts as absent and becomes a null event.
     */
    private void validateUpdateRequestPayload(final WebhookType requestPayload) {
        if (requestPayload == null) {
            throw new BadRequestRestException("The request payload is missing the webhook element.");
        }

        // A destination that is present must still be complete and use POST, the same as on
        // create.
        if (requestPayload.getWebhookDestination() != null) {
            validateCreateRequestDestination(requestPayload);
        }

        if (requestPayload.getWebhookSource() != null ||
                StringUtils.isNotBlank(requestPayload.getEvent())) {
            validateRequestSourceOrEvent(requestPayload);
        }

        if (requestPayload.getName() != null) {
            validateWebhookName(requestPayload);
        }
    }

    /**
     * Walks from the destination to its HTTP part with maybeGet, so a missing destination or a
     * missing HTTP part yields null instead of an exception.
     */
    private StringValue maybeGetDestinationUrl(final WebhookType requestPayload) {
        final WebhookDestinationHttpType destinationHttpType = maybeGet(requestPayload.getWebhookDestination(),
                value -> value.getWebhookDestinationHttp());

        return maybeGet(destinationHttpType, value -> StringValue.of(value.getUrl()));
    }

    /**
     * Null-propagating adapter: the function is applied only to a non-null input, and a null input
     * returns null without calling it.
     */
    private <T, U> U maybeGet(final T value, final Function<T, U> adapt) {
        return value != null ? adapt.apply(value) : null;
    }

    /**
     * Rejects null params, a null maxItems and any maxItems of zero or below; for example maxItems
     * 0 fails while 1 passes.
     */
    private void validatePagingParams(final PagingParams pagingParams) {
        // Valid pagingParams cannot be null and must have positive maxItems count.
        if (pagingParams == null || pagingParams.maxItems == null || pagingParams.maxItems <= 0) {
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_PARAMETER,
                    "errors.bad_request.detail.pagination");
        }
    }

    /**
     * Only null is rejected; an empty or malformed LUID passes here and is handed on to the remote
     * call.
     */
    private void validateWebhookLUID(final String webhookLUID) {
        if (webhookLUID == null) {
            throw new BadRequestRestException(
                    "errors.bad_request.summary", INVALID_PARAMETER,
                    "errors.bad_request.detail.webhook.id");
        }
    }
}
