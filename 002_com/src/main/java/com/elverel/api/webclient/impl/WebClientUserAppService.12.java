package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.ActionIdViewModel;
import com.elverel.api.webclient.viewmodels.ActiveDirectoryGroupListViewModel;
import com.elverel.api.webclient.viewmodels.ActiveDirectoryGroupViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedGroupViewModel;
import com.elverel.api.webclient.viewmodels.GroupListViewModel;
import com.elverel.api.webclient.viewmodels.GroupMembershipViewModel;
import com.elverel.api.webclient.viewmodels.GroupViewModel;
import com.elverel.api.webclient.viewmodels.RefreshTokenCountViewModel;
import com.elverel.api.webclient.viewmodels.UsedWorkbookStorageViewModel;
import com.elverel.api.webclient.viewmodels.UserGroupMapViewModel;
import com.elverel.api.webclient.viewmodels.UserSettingsViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.ldap.ILdapGroupIterable;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {

    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);

    private final static String UNSPECIFIED = "unspecified";

    final IUserManagementService m_userManagementService;

    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IGroupService m_groupService;
    private final IInternationalizationService m_i18nService;
    private final ILdapSearchService m_ldapSearchService;
    private final IAppConfig m_app;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IRefreshTokenService m_refreshTokenService;
    private final IWorkbookService m_workbookService;
    private final IFeatureActivationService m_featureActivationService;

    static final ActionIdViewModel syncActiveDirectoryGroup_aroundBody84(WebClientUserAppService self,
            IAuthenticatedUser authUser, String groupName, String domainName, String siteRoleName,
            String grantLicenseModeString, JoinPoint point) {
        // Permission is checked before the role and license-mode strings are parsed, so a
        // non-admin gets a permission error even if those strings are invalid.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to get groups");
        }
        // A null role name or license-mode string is passed on as null.
        SiteRole siteRole = siteRoleName != null ? ClientAppUtils.fromSiteRoleName(siteRoleName) : null;
        GrantLicenseMode grantLicenseMode = grantLicenseModeString != null
                ? GrantLicenseMode.fromString(grantLicenseModeString) : null;
        int jobId = self.syncActiveDirectoryGroupImpl(authUser, groupName, domainName, siteRole, grantLicenseMode);
        return new ActionIdViewModel(jobId);
    }

    static final GroupListViewModel getGroups_aroundBody86(WebClientUserAppService self, IAuthenticatedUser user,
            LocalizationInfo localizationInfo, PagingParams pagingParams, FilterParams filterParams,
            List sortOrderClauses, JoinPoint point) {
        com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // The language filter is added only when the feature is inactive. When it is active, the
        // mapped filter is passed on unchanged.
        if (!self.m_featureActivationService.isFeatureActive("GroupSOLRMigration")) {
            ClientAppUtils.addLanguageFilterIfNotExists(domainFilterParams, localizationInfo.getLanguageCode());
        }
        PageOfItems<IGroupSearchResult> groups = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getGroups$22(user, domainFilterParams, sortOrderClauses, pagingParams));
        List<GroupViewModel> groupViewModels = Lists.newArrayListWithExpectedSize(groups.itemsInPage.size());
        if (!groups.itemsInPage.isEmpty()) {
            for (IGroupSearchResult group : groups.itemsInPage) {
                // Search results keep their stored name. Only getGroup localizes the name.
                GroupViewModel groupViewModel = new GroupViewModel(group, group.getName());
                groupViewModels.add(groupViewModel);
            }
        }
        return new GroupListViewModel(groups.totalCount, groups.moreItems, groupViewModels);
    }

    static final DetailedGroupViewModel getGroup_aroundBody88(WebClientUserAppService self, IAuthenticatedUser user,
            LocalizationInfo localizationInfo, String groupId, JoinPoint point) {

        IGroup group = self.m_groupService.getGroupById(user, UtilMethods.fromString(groupId));
        // The group name is localized into the request's language, not the stored language.
        LanguageCode languageCode = new LanguageCode(localizationInfo.getLanguageCode());
        String localizedGroupName = self.m_i18nService.getGroupName(group.getName(), languageCode);
        return new DetailedGroupViewModel(group, localizedGroupName);
    }

    static final ActiveDirectoryGroupListViewModel searchActiveDirectoryGroupName_aroundBody90(WebClientUserAppService self,
            IAuthenticatedUser user, String groupSearchString, JoinPoint point) {
        // The Active Directory check comes before the permission check, so on servers without AD
        // auth every caller gets ForbiddenOperationException.
        if (!self.m_authenticationConfigService.isActiveDirectoryAuth()) {
            throw new ForbiddenOperationException(CommonErrorCode.OPERATION_REQUIRES_ACTIVE_DIRECTORY_AUTH_TYPE,
                    "Requested operation requires server to be configured for Active Directory auth");
        }

        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<ActiveDirectoryGroupViewModel> activeDirectoryGroupViewModels = new ArrayList<>();
        boolean moreItems = false;
        // The iterable is opened in try-with-resources so the LDAP search is closed both after a
        // normal run and after the early break below. The raw search string is first turned into a
        // fully qualified name for a known domain.
        try (ILdapGroupIterable ouf = self.m_ldapSearchService.findGroups(self.m_userManagementService.constructFQDNForKnownDomain(groupSearchString))) {
            int maxSearchResults = self.m_app.getInt("vizportal.max_active_directory_group_search_result");
            int counter = 0;
            for (ILdapGroup g : ouf) {
                // The limit is checked before adding, so at most maxSearchResults groups are
                // returned. moreItems is true only if at least one more result actually existed.
                // With a limit of 50: 51 hits give 50 groups and moreItems=true, while exactly 50
                // hits give 50 groups and moreItems=false. A limit of 0 returns no groups, with
                // moreItems=true if anything matched. A negative limit never equals the counter,
                // so every result is returned.
                if (counter == maxSearchResults) {
                    moreItems = true;
                    break;
                }
                activeDirectoryGroupViewModels.add(new ActiveDirectoryGroupViewModel(g));
                counter += 1;
            }
        }

        return new ActiveDirectoryGroupListViewModel(moreItems, activeDirectoryGroupViewModels);
    }

    static final void updateGroupName_aroundBody92(WebClientUserAppService self, IAuthenticatedUser user,
            String groupId, String name, JoinPoint point) {

        self.m_userManagementService.updateGroupName(user, UtilMethods.fromString(groupId), name);
    }

    static final BatchedVoidActionResultViewModel deleteGroups_aroundBody94(WebClientUserAppService self,
            IAuthenticatedUser user, List ids, JoinPoint point) {

        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to delete group(s)");
        }

        // Each group id is deleted separately, and the outcome is collected per id.
        return ForEachTargetById.execute(groupIdString -> self.m_userManagementService.deleteGroup(user, UtilMethods.fromString(groupIdString)), ids);
    }

    static final GroupMembershipViewModel getUsersGroupMembership_aroundBody96(WebClientUserAppService self,
            IAuthenticatedUser user, LocalizationInfo localizationInfo, List userIds, JoinPoint point) {
        List<UserGroupMapViewModel> userGroupMaps = new ArrayList<>();
        List<Integer> numericUserIds = WebClientAppUtils.fromListOfStrings(userIds);
        Set<Integer> groupIdsUsed = Sets.newHashSet();

        Map<Integer, Collection<IGroup>> groupsForUsers = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUsersGroupMembership$23(user, numericUserIds));

        // groupIdsUsed gathers each group id only once, so a group shared by several users is
        // fetched and converted once. For example, users 1 and 2 both in group 7 give two map
        // entries but one group view model.
        for (Integer userId: groupsForUsers.keySet()) {
            Collection<IGroup> userGroups = groupsForUsers.get(userId);
            for (IGroup g : userGroups) {
                Integer userGroupId = g.getId();
                userGroupMaps.add(new UserGroupMapViewModel(String.valueOf(userId), String.valueOf(userGroupId)));
                groupIdsUsed.add(userGroupId);
            }
        }
        LanguageCode languageCode = new LanguageCode(localizationInfo.getLanguageCode());
        List<GroupViewModel> groupViewModels = Lists.newArrayListWithExpectedSize(groupIdsUsed.size());
        Collection<IGroup> groups = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUsersGroupMembership$24(user, groupIdsUsed));
        for (IGroup group : groups) {
            groupViewModels.add(self.constructGroupViewModel(group, languageCode, user));
        }

        return new GroupMembershipViewModel(groupViewModels, userGroupMaps);
    }

    static final BatchedVoidActionResultViewModel updateUsersGroupMembership_aroundBody98(WebClientUserAppService self,
            IAuthenticatedUser user, List userIdStrings, List addToGroupIdStrings, List removeFromGroupIdStrings,
            JoinPoint point) {
        // These Guava checks throw IllegalArgumentException. userIds must be non-empty, both group
        // lists must be non-null, and at least one group list must be non-empty.
        Preconditions.checkArgument(userIdStrings != null && !userIdStrings.isEmpty(),
                "userIds cannot be null or empty");
        Preconditions.checkArgument(addToGroupIdStrings != null, "addToGroupIds cannot be null");
        Preconditions.checkArgument(removeFromGroupIdStrings != null,
                "removeFromGroupIds cannot be null");

        Preconditions.checkArgument(!addToGroupIdStrings.isEmpty() || !removeFromGroupIdStrings.isEmpty(),
                "At least one of addToGroupIds or removeFromGroupIds must be non-empty");
        // The lists become sets, so a group id repeated in a request is applied once per user.
        Set<String> addToGroupIdSet = WebClientAppUtils.fromListToSet(addToGroupIdStrings);
        Set<String> removeFromGroupIdSet = WebClientAppUtils.fromListToSet(removeFromGroupIdStrings);

        // The intersection is only computed when both lists are non-empty. A group in both sets is
        // rejected before any change is made, e.g. add [3, 5] with remove [5] fails on group 5.
        if (!addToGroupIdStrings.isEmpty() && !removeFromGroupIdStrings.isEmpty() &&
                !Sets.intersection(removeFromGroupIdSet, addToGroupIdSet).isEmpty()) {
            throw new InvalidParameterException(VizportalErrorCode.CANNOT_ADD_AND_REMOVE_USER_TO_SAME_GROUP,
                    "Overlapping group ID in addToGroupIds and removeFromGroupIds");
        }
        // This runs once for the whole batch and before any per-user add or remove, so an
        // exception here leaves every membership unchanged.
        CheckedExceptionHandler.wrapUserVisibilityException(() -> self._lambda$updateUsersGroupMembership$25(user,
                removeFromGroupIdSet, addToGroupIdSet));
        // For each user, all additions run before all removals. ForEachTargetById builds the
        // result per user id, so one user's outcome is reported separately from the others.
        return ForEachTargetById.execute(userId -> {
            for (String groupId : addToGroupIdSet) {
                self.m_userManagementService.addUserToGroup(user, UtilMethods.fromString(userId), UtilMethods.fromString(groupId));
            }
            for (String groupId : removeFromGroupIdSet) {
                self.m_userManagementService.removeUserFromGroup(user, UtilMethods.fromString(userId), UtilMethods.fromString(groupId));
            }
        }, userIdStrings);
    }

    static final UserSettingsViewModel getUserSettings_aroundBody100(WebClientUserAppService self,
            IAuthenticatedUser user, String username, String domainName, JoinPoint point) {
        // Access is verified before the lookup, so a caller without access fails here whether or
        // not the user exists.
        self.verifyCanGetUserSettings(user, username, domainName);
        ISystemUser systemUser = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUserSettings$26(user, domainName, username));

        if (systemUser == null) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format("System user is not found. username '%s', site id '%d', domain name '%s' ", username, user.getSiteId(), domainName));
        }
        IUserPref userPref = self.m_userService.getUserPref(systemUser.getSystemUserId());

        String startPage = null;
        String language = null;
        String locale = null;
        String timeZoneId = null;
        // With no stored preferences, start page, language, locale and time zone are all null,
        // while the email is still returned.
        if (userPref != null) {
            language = userPref.getLanguageId();
            locale = userPref.getLocaleId();
            startPage = userPref.getStartPage();
            timeZoneId = userPref.getLocalTimeZoneName();
        }

        String emailAddress = systemUser.getEmail();
        return new UserSettingsViewModel(emailAddress, startPage, language, locale, timeZoneId);
    }

    static final void updateUserLanguage_aroundBody102(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String language, JoinPoint point) {
        // Only the literal "unspecified" becomes null. Any other value, including null, is passed
        // on unchanged.
        String languageToUse = UNSPECIFIED.equals(language) ? null : language;
        self.m_userManagementService.updateUserLanguage(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), languageToUse);
    }

    static final void updateUserLocale_aroundBody104(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String locale, JoinPoint point) {
        String localToUse = UNSPECIFIED.equals(locale) ? null : locale;
        self.m_userManagementService.updateUserLocale(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), localToUse);
    }

    static final void updateUserLocalTimeZoneData_aroundBody106(WebClientUserAppService self,
            IAuthenticatedUser user, Integer value, String timeZoneId, boolean isAutomatic, JoinPoint point) {
        self.m_userManagementService.updateUserLocalTimeZoneData(user, value, timeZoneId, isAutomatic);
    }

    static final void updateUserStartPage_aroundBody108(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, String startPage, JoinPoint point) {
        SystemUserId systemUserIdTyped;
        // A null id means the calling user's own system user.
        if (systemUserId == null) {
            systemUserIdTyped = user.getUser().getSystemUser().getSystemUserId();
        } else {
            systemUserIdTyped = SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId));
        }

        String pageToUse = UNSPECIFIED.equals(startPage) ? null : startPage;
        self.m_userManagementService.updateUserStartPage(user, systemUserIdTyped, pageToUse);
    }

    static final void updateUserNlpHelpCenterStage_aroundBody110(WebClientUserAppService self,
            IAuthenticatedUser user, String nlpHelpCenterStage, JoinPoint point) {
        // The same "unspecified" rule applies before the string is converted to a stage.
        String nlpHelpCenterStageToUse = UNSPECIFIED.equals(nlpHelpCenterStage) ? null : nlpHelpCenterStage;
        self.m_systemUserService.updateUserNlpHelpCenterStage(user.getUser().getSystemUser().getSystemUserId(),
                WebClientAppUtils.getNlpHelpCenterStageFromString(nlpHelpCenterStageToUse));
    }

    static final void updateDisplayMode_aroundBody112(WebClientUserAppService self, IAuthenticatedUser user,
            String displayModeStr, JoinPoint point) {

        DisplayMode webClientDisplayMode = DisplayMode.fromString(displayModeStr);
        // A null from fromString marks an unrecognized display mode string.
        if (webClientDisplayMode == null) {
            throw new InvalidParameterException(VizportalErrorCode.INVALID_DISPLAY_MODE, "Unknown display mode: " + displayModeStr);
        }
        IUserPref.DisplayMode displayMode = webClientDisplayMode.getUserPrefDisplayMode();
        self.m_userManagementService.updateDisplayMode(user, displayMode);
    }

    static final void updateRefreshFailureNotificationSetting_aroundBody114(WebClientUserAppService self,
            IAuthenticatedUser user, String userId, boolean enabled, JoinPoint point) {
        self.updateNotificationSetting(user, userId, enabled);
    }

    static final void updateNotificationSetting_aroundBody116(WebClientUserAppService self, IAuthenticatedUser user,
            String userId, boolean enabled, JoinPoint point) {

        // The id is parsed before the feature check. A null or non-numeric id therefore throws
        // NumberFormatException even when the setting would be ignored.
        int targetUserId = Integer.parseInt(userId);
        // When the feature flag is active, this call only logs a warning and stores nothing.
        if (!self.m_featureActivationService.isFeatureActive("UserNotificationSettingsEnabled")) {
            self.m_userService.setNotificationEnabledForSiteUser(user, targetUserId, enabled);
        } else {
            self.m_logger.warn("Deprecated API method NotificationSetting is invoked, ignoring.");
        }
    }

    static final boolean getSuspendedSubscriptionNotificationSetting_aroundBody118(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        return self.m_systemUserService.getSuspendedSubscriptionNotification(user);
    }

    static final void updateSuspendedSubscriptionNotificationSetting_aroundBody120(WebClientUserAppService self,
            IAuthenticatedUser user, boolean enabled, JoinPoint point) {
        self.m_systemUserService.setSuspendedSubscriptionNotification(user, enabled);
    }

    static final boolean getSuspendedDataAlertNotificationSetting_aroundBody122(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        return self.m_systemUserService.getSuspendedDataAlertNotification(user);
    }

    static final void updateSuspendedDataAlertNotificationSetting_aroundBody124(WebClientUserAppService self,
            IAuthenticatedUser user, boolean enabled, JoinPoint point) {
        self.m_systemUserService.setSuspendedDataAlertNotification(user, enabled);
    }

    static final boolean getMarkAnimationEnabledSetting_aroundBody126(WebClientUserAppService self,
            IAuthenticatedUser user, JoinPoint point) {
        return self.m_systemUserService.getMarkAnimationEnabled(user);
    }

    static final void updateMarkAnimationEnabledSetting_aroundBody128(WebClientUserAppService self,
            IAuthenticatedUser user, boolean markAnimationEnabled, JoinPoint point) {
        self.m_systemUserService.setMarkAnimationEnabled(user, markAnimationEnabled);

        // Telemetry is sent only after the setting has been stored. If the store throws, nothing
        // is sent.
        self.sendMarkAnimationUserKillSwitchTelemetry(user, markAnimationEnabled);
    }

    static final void syncActiveDirectoryGroups_aroundBody130(WebClientUserAppService self,
            IAuthenticatedUser authUser, List<ActiveDirectoryGroupViewModel> groupsActiveDirectoryModels, JoinPoint point) {
        self.m_logger.info("Synchronization of " + groupsActiveDirectoryModels.size() + " groups requested.");
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to sync groups");
        }
        // The synchronization runs in the background so the request returns immediately
        new Thread() {
            public void run() {
                // Groups are synchronized one after another, in list order.
                for (ActiveDirectoryGroupViewModel activeDirectoryGroupViewModel : groupsActiveDirectoryModels) {
                    self.m_logger.info("Synchronization of AD group " + activeDirectoryGroupViewModel.getName() + " requested.");
                    self.syncActiveDirectoryGroupImpl(authUser,
                            activeDirectoryGroupViewModel.getName(),
                            activeDirectoryGroupViewModel.getDomainName(),
                            activeDirectoryGroupViewModel.getSiteRole(),
                            activeDirectoryGroupViewModel.getGrantLicenseMode());
                }
            }
        }.start();
    }

    static final void deleteUserRefreshTokens_aroundBody132(WebClientUserAppService self, IAuthenticatedUser user,
            String systemUserId, JoinPoint point) {

        self.m_refreshTokenService.deleteRefreshTokensBySystemUser(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)));
    }

    static final RefreshTokenCountViewModel getUserRefreshTokenCount_aroundBody134(WebClientUserAppService self,
            IAuthenticatedUser user, String username, String domainName, JoinPoint point) {
        ISystemUser systemUser = CheckedExceptionHandler
                .wrapUserVisibilityException(() -> self._lambda$getUserRefreshTokenCount$29(user, domainName, username));

        if (systemUser == null) {
            throw new NotFoundException(CommonErrorCode.SYSTEM_USER_NOT_FOUND,
                    String.format("System user is not found. username '%s', site id '%d', domain name '%s' ", username, user.getSiteId(), domainName));
        }
        return new RefreshTokenCountViewModel(self.m_refreshTokenService.getUserRefreshTokenCount(user, systemUser.getSystemUserId()));
    }

    static final UsedWorkbookStorageViewModel getUsedWorkbookStorage_aroundBody136(WebClientUserAppService self,
            IAuthenticatedUser user, String userId, JoinPoint point) {
        int id = user.getUserId();
        // A null, empty or whitespace-only userId falls back to the caller's own user id. Any
        // other value must parse as a number.
        if (!StringUtils.isBlank(userId)) {
            id = UtilMethods.fromString(userId);
        }
        return new UsedWorkbookStorageViewModel(self.m_workbookService.getTotalUsedStorage(user, id));
    }
}
