package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.NameAndDomain;
import com.elverel.api.webclient.viewmodels.GroupViewModel;
import com.elverel.api.webclient.viewmodels.RefreshTokenCountViewModel;
import com.elverel.api.webclient.viewmodels.UsedWorkbookStorageViewModel;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.List;

/**
 * The WebClient application service for user entity related calls.
 */
@ApiRegistry(
    teamAlias = "slap"
)
@WebClientApiMethodCollection
public class WebClientUserAppService {

    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IGroupService m_groupService;
    private final IDomainService m_domainService;
    private final IInternationalizationService m_i18nService;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final TelemetryHelper m_telemetryHelper;
    /**
     * The telemetry category used for every mark animation kill switch event sent by this class.
     */
    private static final TelemetryEventCategory TEC_MARKANIMATION_USERKILLSWITCH;


    /**
     * Updates whether or not the setting to receive notifications about suspended
     * subscriptions is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "Subscriptions"
    )
    @Instrumented(value = "api.webClient.UpdateSuspendedSubscriptionNotificationSetting")
    public void updateSuspendedSubscriptionNotificationSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        // Delegates directly to the user service. This method adds no checks of its own for the
        // caller.
        m_userService.updateSuspendedSubscriptionNotificationSetting(
            authenticatedUser, enabled
        );
    }

    /**
     * Retrieves whether or not the setting to receive notifications about DDA alerts relating to
     * suspended workbooks or views is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "DDA"
    )
    @Instrumented(value = "api.webClient.GetSuspendedDataAlertNotificationSetting")
    public boolean getSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser) {
        return m_userService.getSuspendedDataAlertNotificationSetting(authenticatedUser);
    }

    /**
     * Updates whether or not the setting to receive notifications about DDA alerts relating to
     * suspended workbooks or views is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Postgres",
        supports = "DDA"
    )
    @Instrumented(value = "api.webClient.UpdateSuspendedDataAlertNotificationSetting")
    public void updateSuspendedDataAlertNotificationSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        // Delegates directly to the user service. Unlike the mark animation update, no telemetry
        // is sent.
        m_userService.updateSuspendedDataAlertNotificationSetting(
                authenticatedUser, enabled
            );
    }

    /**
     * Retrieves whether or not the setting to enable mark animation is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "nightsong",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.GetMarkAnimationEnabledSetting")
    public boolean getMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser) {
        boolean isAnimationEnabledForUser = m_userService.getMarkAnimationEnabledSetting(authenticatedUser);

        // Telemetry goes out on every read, after the setting is loaded. If the report throws, the
        // caller gets no value.
        sendMarkAnimationUserKillSwitchTelemetry(authenticatedUser, isAnimationEnabledForUser);

        return isAnimationEnabledForUser;
    }

    /**
     * Updates whether or not the setting to enable mark animation is enabled for the current user.
     *
     * @param authenticatedUser the user making this request.
     * @param enabled whether or not to enable the setting.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "nightsong",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.UpdateMarkAnimationEnabledSetting")
    public void updateMarkAnimationEnabledSetting(
        IAuthenticatedUser authenticatedUser,
        @PayloadParameter(value = "enabled", required = true) boolean enabled
    ) {
        m_userService.updateMarkAnimationEnabledSetting(
                authenticatedUser, enabled
        );
        // This runs after the update, so a failing update sends no event. It reports the requested
        // value rather than one read back from storage.
        sendMarkAnimationUserKillSwitchTelemetry(authenticatedUser, enabled);
    }

    /**
     * Shared by the getter and the updater, so reading the setting reports telemetry just as
     * writing it does.
     */
    private void sendMarkAnimationUserKillSwitchTelemetry(IAuthenticatedUser authenticatedUser, boolean isAnimationEnabledForUser) {
        ProductUsageEvent event = new ProductUsageEvent(TEC_MARKANIMATION_USERKILLSWITCH);
        // The property is the inverse of the setting. For example, animation enabled sends
        // user_kill_switch_active=false, and disabled sends true.
        event.setProperty("user_kill_switch_active", !isAnimationEnabledForUser);

        event.setProperty("UserId", authenticatedUser.getUserId());
        event.setProperty("SiteId", authenticatedUser.getSiteId());
        event.setProperty("SessionId", authenticatedUser.getSessionId());
        // Every event costs one extra site lookup to get the luid.
        event.setProperty("SiteLuid", m_siteService.getSite(authenticatedUser).getLuid());
        // getBool returns a boxed value that is unboxed here, so a null result for
        // "public.enabled" would throw before the event is reported.
        event.setProperty("Public", m_app.getBool("public.enabled").booleanValue());

        m_telemetryHelper.getEventReporter().report(event);
    }

    /**
     * @param group group object.
     * @param languageCode language code.
     * @param authUser authenticated user.
     * @return group view model for client serialization.
     */
    private GroupViewModel constructGroupViewModel(
        IGroup group,
        LanguageCode languageCode,
        IAuthenticatedUser authUser
    ) {

        // Apply the current locale to apply localization to the group name
        String groupName = m_i18nService.getGroupName(group.getName(), languageCode);

        // Get the number of users in the group
        Integer activeUserCount = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_groupService.getNumberOfUsersForGroup(authUser, group.getId())
        );

        // Convert group to view model
        return new GroupViewModel(group, groupName, activeUserCount);
    }

    /**
     * See if user is allowed to get user settings.
     *
     * @param authUser Authenticated user making the request.
     * @param username The user's username.
     * @param domainName The user's machine domain name.
     */
    private void verifyCanGetUserSettings(IAuthenticatedUser authUser, String username, String domainName) {

        // System admin users can check anyone on any site,
        // and site admins can check anyone, but only on their own site.
        if (authUser.isSystemAdmin()) {
            // A system admin returns without any lookup, so a nonexistent target is not reported
            // here. Callers must do their own lookup afterwards, as getUserRefreshTokenCount does.
            return;
        }
        // The site admin branch looks the user up only on the caller's own site, which confines
        // site admins to it.
        if (authUser.isSiteAdmin()) {

            // If the requested domain doesn't exist, then this check ensures the user is null, so we
            // will exit with an exception outside of this domain check block.
            IDomain domain = m_domainService.findDomainByName(authUser, domainName);
            // Starts as null so that a domain lookup returning null falls through to the not-found
            // check below instead of querying the user.
            IUser completeUser = null;
            if (domain != null) {
                completeUser = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserByNameAndDomainId(
                        authUser,
                        username,
                        domain.getId(),
                        authUser.getSiteId()
                    )
                );
            }
            // Null here covers both an unknown domain and a user missing from that domain, so both
            // cases raise the same NotFoundException. The message formats the site id with %d, so
            // getSiteId must return an integral type or String.format throws.
            if (completeUser == null) {
                throw new NotFoundException(
                    CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format(
                        "System user is not found. username '%s', site id '%d', domain name '%s' ",
                        username,
                        authUser.getSiteId(),
                        domainName
                    )
                );
            }
            // A site admin asking about their own account returns here, before the controllability
            // check. Any other target on the site must also pass isControllableUser below.
            if (completeUser.getId() == authUser.getUserId()) {
                return;
            }
            // Passing the site check is not enough. The target's system user must also be
            // controllable by the actor, otherwise the call is forbidden.
            if (!m_userService.isControllableUser(
                    authUser, completeUser.getSystemUser().getSystemUserId()
                )) {
                throw new ForbiddenOperationException(
                    CommonErrorCode.NONE,
                    "Actor does not cotroll all target user sites"
                );
            }
            return;
        }

        // The calling user can only view their own settings
        String authUserDomainName = authUser.getUser().getSystemUser().getDomain().getName();
        // Both the name and the domain name must match, ignoring case. For example, "Alice" in
        // "LOCAL" matches "alice" in "local", but a matching name in another domain is refused.
        boolean isUserIdentityMatched = authUser.getName().equalsIgnoreCase(
            username) && authUserDomainName.equalsIgnoreCase(domainName);
        if (!isUserIdentityMatched) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The calling user cannot view another user setting"
            );
        }
    }

    /**
     * Returns a domain level filter params with a language filter populated.
     *
     * @param systemUserId system user id.
     * @param filterParams API level filter params from the remote call.
     * @param localizationInfo localization info.
     * @return A filter params containing the specified language filter.
     */
    private com.elverel.domain.FilterParams getDomainFilterParamsWithLanguageFilter(
        SystemUserId systemUserId,
        FilterParams filterParams,
        LocalizationInfo localizationInfo
    ) {
        // Converts the web client filter type into the domain FilterParams, which is the object
        // that is modified and returned.
        var domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // A language filter is added only when the mapped params lack one, so a language the
        // client sends explicitly wins over the caller's locale.
        ClientAppUtils.addLanguageFilterIfNotExists(
            domainFilterParams,
            localizationInfo.getLanguageCode()
        );

        return domainFilterParams;
    }

    /**
     * Syncs the specified Active Directory groups.
     *
     * @param authUser authenticated user.
     * @param groups List of name and domain pairs that must be synced.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "usrgrplicensemgmt", supports = "Group Management",
        dependencies = "Active Directory",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED
    )
    @Instrumented(value = "api.webClient.syncActiveDirectoryGroups")
    public void syncActiveDirectoryGroups(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "groups") List<NameAndDomain> groups
    ) {
        // The "groups" parameter is not marked required and is forwarded as received, including
        // null or empty lists.
        m_groupService.syncActiveDirectoryGroups(authUser, groups);
    }

    /**
     * Deletes all refresh tokens for the specified user.
     *
     * @param authUser The actor making the user authorization revocation request.
     * @param systemUserId Id of the user whose refresh tokens are deleted.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.deleteUserRefreshTokens")
    public void deleteUserRefreshTokens(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "userId") String systemUserId
    ) {
        // The payload key is "userId", but the value is passed on as a system user id string with
        // no parsing or checks here.
        m_userService.deleteUserRefreshTokens(authUser, systemUserId);
    }

    /**
     * Gets the refresh token count of the specified user.
     *
     * @param authUser Caller making the request.
     * @param username The user's username.
     * @param domainName The user's machine domain name.
     * @return A <code>RefreshTokenCountViewModel</code> object that wraps the refresh token count.
     */
    @RemotedMethod
    @ApiRegistry(
        teamAlias = "coresvcsauth",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @Instrumented(value = "api.webClient.getUserRefreshTokenCount")
    public RefreshTokenCountViewModel getUserRefreshTokenCount(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "username") String username,
        @PayloadParameter(value = "domainName") String domainName
    ) {
        // See if user is allowed to get the target user's settings.
        verifyCanGetUserSettings(authUser, username, domainName);

        // Get the target user's system user.
        ISystemUser systemUser = (ISystemUser) CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_systemUserService.findSystemUserByDomainAndName(authUser, domainName, username)
        );

        // Runs only after verifyCanGetUserSettings has accepted the caller, so an unauthorized
        // caller fails before any token lookup.
        int tokenCount = m_userService.getUserRefreshTokenCount(authUser, systemUser);
        return new RefreshTokenCountViewModel(tokenCount);
    }

    /**
     * Endpoint to surface the total number of bytes used by a user's workbooks and views.
     *
     * @param authUser The authenticated user making the request.
     * @param userId The Luid of the user for which to retrieve the total number of bytes used.
     * @return The number of bytes used in <code>UsedWorkbookStorageViewModel</code>.
     */
    @RemotedMethod
    @Instrumented(value = "api.webClient.getUsedWorkbookStorage")
    public UsedWorkbookStorageViewModel getUsedWorkbookStorage(
        IAuthenticatedUser authUser,
        @PayloadParameter(value = "userId") String userId
    ) {

        // The payload carries a luid, but storage is queried by the internal id, so the user is
        // resolved first.
        IUser user = m_userService.getUserByLuid(authUser, userId);
        // The storage total is a long of bytes and is passed through unchanged to the view model.
        long bytesUsed = m_userService.getUsedWorkbookStorage(authUser, user.getId());

        return new UsedWorkbookStorageViewModel(bytesUsed);
    }

}
