/*
 * Exposes remoted web-client endpoints that list, delete, mark read or unread, and mark last seen
 * the calling user's notifications, and report whether any are unseen. Each endpoint passes the
 * authenticated user straight to the injected notification service, after parsing string ids into
 * UUIDs. The listing endpoint converts filter and paging payloads with ObjectMapper helpers,
 * fetches one page of resolved notifications, and builds a view model for each item. Each item
 * first gets its fixed fields, then resolved content, sender details and per-source error info.
 * The static error mapping and the service are shared by all calls; there is no per-request state.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParamsWithToken;
import com.elverel.api.webclient.viewmodels.UnseenUserNotificationsViewModel;
import com.elverel.api.webclient.viewmodels.UserNotificationListViewModel;
import com.elverel.api.webclient.viewmodels.UserNotificationViewModel;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.usernotifications.interfaces.service.UserNotificationHistoryEntry;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.service.IUserNotificationAPIService;
import com.elverel.domain.usernotifications.service.UserNotificationResolvedContent;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Responsible for appropriately shaping notifications for consumption by potential clients of
 * the endpoints.
 */
@ApiRegistry(teamAlias = "dda-devteam")
@WebClientApiMethodCollection
@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
public class WebClientUserNotificationAppService {

    /**
     * Used only by the two view-model builders, which log every converted item and every page
     * summary at info level.
     */
    private Logger m_logger = LoggerFactory.getLogger(WebClientUserNotificationAppService.class);

    /**
     * Every endpoint delegates to this service; it is set once in the constructor and never
     * replaced.
     */
    private final IUserNotificationAPIService m_userNotificationService;

    /**
     * Maps each of three service error sources to the view-model field the error is reported
     * against; SENDER_USER is reported on NOTIFICATION_ENTRY, not on a sender field. A source
     * missing from this map looks up to null, and that null is passed on as the field.
     */
    private static final Map<IUserNotificationAPIService.ErrorSource, UserNotificationViewModel.ContentField>
            ERROR_SOURCE_TO_CONTENT_FIELD_MAPPING = new ImmutableMap.Builder<IUserNotificationAPIService.ErrorSource, UserNotificationViewModel.ContentField>()
            .put(IUserNotificationAPIService.ErrorSource.CONTENT, UserNotificationViewModel.ContentField.CONTENT)
            .put(IUserNotificationAPIService.ErrorSource.SENDER_USER, UserNotificationViewModel.ContentField.NOTIFICATION_ENTRY)
            .put(IUserNotificationAPIService.ErrorSource.SENDER_PROFILE_IMAGE_ID, UserNotificationViewModel.ContentField.PROFILE_IMAGE_ID)
            .build();

    /**
     * Spring injects the service through this constructor; the class is also annotated as
     * conditional on the usernotifications.enabled configuration key.
     */
    @Autowired
    public WebClientUserNotificationAppService(
            final IUserNotificationAPIService userNotificationService
    ) {
        this.m_userNotificationService = userNotificationService;
    }

    /**
     * Returns resolved User Notifications
     * This response is paginated. The query params in the request specify the max number
     * of items per page to return as well as the nextPageToken for fetching the next set of
     * records.
     *
     * @param pagingParams which describe query details
     * @param filterParams to filter results by
     * @return a page of results
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "User Notifications")
    @Instrumented("api.webClient.getUserNotifications")
    public UserNotificationListViewModel getUserNotifications (
            final IAuthenticatedUser user,
            @PayloadParameter(value = "pageWithToken", required = false)
            final PagingParamsWithToken pagingParams,
            @PayloadParameter(value = "filter", required = false)
            final FilterParams filterParams
    ) {
        // Both payloads are optional, so either may arrive as null; they go to the ObjectMapper
        // helpers as they are, and those helpers decide what a missing filter or page means.
        final PagedResponse<IUserNotificationAPIService.ResolvedUserNotification, String> itemsPage =
                m_userNotificationService.getResolvedNotifications(
                        user,
                        ObjectMapper.mapFilterParams(filterParams),
                        ObjectMapper.mapPagingParamsWithToken(pagingParams)
                );
        // The page's next-page token is copied as is into the returned model, so clients send it
        // back to get the following page.
        return createViewListModel(itemsPage);
    }

    /**
     * Deletes a notification for the given user
     *
     * @param id to delete
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Notifications")
    @Instrumented("api.webClient.deleteNotificationForUser")
    public void deleteNotificationForUser (
            final IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true)
            final String id
    ) {
        // A malformed id makes UUID.fromString throw IllegalArgumentException, so the service is
        // never called for it.
        final UUID luid = UUID.fromString(id);
        m_userNotificationService.deleteNotificationForUser(user, luid);
    }

    /**
     * Should return true if there is one or more unseen notifications
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Notifications")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED_BASE)
    @Instrumented("api.webClient.checkHasUnseenUserNotifications")
    public UnseenUserNotificationsViewModel hasUnseenNotifications (
            final IAuthenticatedUser user
    ) {
        // Of the endpoints here, only this one declares a required OAuth scope; the service's
        // boolean is only wrapped, not changed.
        final boolean hasUnseenNotifications = m_userNotificationService.hasUnseenNotifications(user);
        return new UnseenUserNotificationsViewModel(hasUnseenNotifications);
    }

    /**
     * Updates the read status of identified notifications
     *
     * @param ids to update
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Notifications")
    @Instrumented("api.webClient.updateNotificationsReadStateForUser")
    public void updateNotificationsReadStateForUser (
            final IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true)
            final List<String> ids,
            @PayloadParameter(value = "readState", required = true)
            final boolean readState
    ) {
        // Guava's Lists.transform returns a lazy view, so each string is parsed whenever the
        // service reads that element. A malformed id therefore throws during the service call, not
        // here, and repeated reads parse again.
        final List<UUID> listOfLuids = Lists.transform(ids, UUID::fromString);

        m_userNotificationService.updateNotificationsReadStateForUser(user, listOfLuids, readState);
    }

    /**
     * Update the last seen user notification
     *
     * @param id to set as last seen
     */
    @RemotedMethod
    @ApiRegistry(teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Notifications")
    @Instrumented("api.webClient.updateLastSeenUserNotification")
    public void updateLastSeenUserNotification(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true)
            final String id
    ) {
        // Parsed the same way as in delete: a malformed id throws before the service is reached.
        final UUID luid = UUID.fromString(id);
        m_userNotificationService.updateLastSeenUserNotification(user, luid);
    }

    /**
     * Create view model given a paged list of user notifications
     *
     * @param page - a page of user notifications
     * @return view of resolved user notification is returned
     */
    @VisibleForTesting
    UserNotificationListViewModel createViewListModel(
            final PagedResponse<
                    IUserNotificationAPIService.ResolvedUserNotification,
                    String> page
    ) {
        // The list is created empty and given to the page model before any item is converted;
        // conversion then appends to this same list.
        final List<UserNotificationViewModel> items = new ArrayList<>();
        final UserNotificationListViewModel itemsPage = new UserNotificationListViewModel(
                page.getNextPageToken(),
                items
        );
        // Items are converted one at a time in the order the service returned them, so the page
        // keeps the service's ordering.
        for (IUserNotificationAPIService.ResolvedUserNotification item: page.getItems()) {
            final UserNotificationViewModel viewItem = createViewModel(item);
            items.add(viewItem);
        }
        // Only the item count and token are logged here. Each item's full contents were already
        // logged by createViewModel, so a page of 3 items logs 3 item lines and then this summary
        // line.
        m_logger.info(
                "UserNotificationViewModel:items={}, nextPageToken={}",
                items.size(),
                page.getNextPageToken()
        );
        return itemsPage;
    }

    /**
     * Given a resolved notification create the equivalent view model.
     *
     * @param resolvedNotification to convert to view model
     * @return view model
     */
    @VisibleForTesting
    UserNotificationViewModel createViewModel(
            IUserNotificationAPIService.ResolvedUserNotification resolvedNotification
    ) {
        // The history entry holds this user's read flag and recorded time, while the wrapped
        // notification holds the id, type and event time.
        final UserNotificationHistoryEntry item = resolvedNotification.getHistoryEntry();
        final UserNotification notification = item.getUserNotification();
        // The UUID's string form is the same form the delete and update endpoints parse back with
        // UUID.fromString.
        final String id = notification.getLuid().toString();
        final UserNotificationViewModel rval = new UserNotificationViewModel(
                id,
                notification.getNotificationType(),
                item.isRead(),
                item.getRecordedTime(),
                notification.getEventTime()
        );

        // Content, sender and error fields are optional, so they are set after construction rather
        // than passed to the constructor.
        collectNotificationDynamicFields(resolvedNotification, rval);

        // Logs the whole view model through its toString at info level, once for every
        // notification converted.
        m_logger.info("{}={}", rval.getClass().getName(), rval.toString());
        return rval;
    }

    private void collectNotificationDynamicFields(
            final IUserNotificationAPIService.ResolvedUserNotification resolvedNotification,
            final UserNotificationViewModel rval
    ) {
        // Content is skipped when unresolved, the sender name is always set, and one error entry
        // is added for each recorded exception.
        addContent(resolvedNotification, rval);
        addSender(resolvedNotification, rval);
        addExceptions(resolvedNotification, rval);
    }

    private void addSender(
            final IUserNotificationAPIService.ResolvedUserNotification resolvedNotification,
            final UserNotificationViewModel rval
    ) {
        // The display name is copied even when null. The profile image id is set only when present
        // and becomes a string, so 42 becomes "42".
        rval.setSenderUserDisplayName(resolvedNotification.getSenderDisplayName());
        if (resolvedNotification.getSenderProfileImageId() != null) {
            rval.setProfileImageId(String.valueOf(resolvedNotification.getSenderProfileImageId()));
        }
    }

    private void addExceptions(
            final IUserNotificationAPIService.ResolvedUserNotification resolvedNotification,
            final UserNotificationViewModel rval
    ) {
        // for every error we have, map it to the viewModel structure
        for (IUserNotificationAPIService.ErrorSource errorSource : resolvedNotification.getExceptions().keySet()) {
            // Fields for sources outside the mapping come back null here.
            final UserNotificationViewModel.ContentField contentField
                    = ERROR_SOURCE_TO_CONTENT_FIELD_MAPPING.get(errorSource);

            // The source's throw code point is used as the error code only when the exception
            // carries no status info of its own.
            addExceptionErrorInfo(
                    rval,
                    resolvedNotification.getExceptions().get(errorSource),
                    contentField,
                    errorSource.getThrowCodePoint()
            );
        }
    }

    private void addContent(
            final IUserNotificationAPIService.ResolvedUserNotification resolvedNotification,
            final UserNotificationViewModel rval
    ) {
        final UserNotificationResolvedContent content = resolvedNotification.getResolvedContent();
        // With no resolved content, the content text, target URL, target type and target id all
        // stay unset; any failure behind it reaches the client only through the exceptions map.
        if (content == null) {
            return;
        }
        rval.setContent(content.getResolvedContent());
        rval.setTargetUrl(content.getTargetUrl());
        rval.setTargetType(content.getTargetType());
        rval.setTargetId(content.getTargetId());
    }

    private void addExceptionErrorInfo(
            final UserNotificationViewModel vm,
            final Exception exception,
            final UserNotificationViewModel.ContentField source,
            final int defaultTableauErrorCode) {

        // A status exception carries its own ServerStatusInfo, which is used unchanged. Anything
        // else, including a null exception (instanceof is false for null), gets a generic status.
        // That status uses the source's throw code point as the error code, NeedsClassification as
        // the source and UNKNOWN as the status code. For example, a plain exception under
        // SENDER_PROFILE_IMAGE_ID is reported on PROFILE_IMAGE_ID with that source's throw code
        // point as its code.
        if (exception instanceof IStatusException) {
            final IStatusException statusException = (IStatusException) exception;
            vm.addErrorInfo(source, statusException.getServerStatusInfo());
        } else {
            vm.addErrorInfo(source, new ServerStatusInfo(
                    new TableauErrorCode(defaultTableauErrorCode),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN
            ));
        }
    }
}
