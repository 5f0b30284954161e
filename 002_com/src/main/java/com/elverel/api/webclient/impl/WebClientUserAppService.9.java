package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.util.ForEachUserByName;
import com.elverel.api.webclient.viewmodels.BatchedUserActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ServerUserSearchResultViewModel;
import com.elverel.api.webclient.viewmodels.ServerUserViewModel;
import com.elverel.api.webclient.viewmodels.UserExistenceCheckViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserSiteRoleListViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUserOperationResult;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserOperationResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserNameCheckResult;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {

    /**
     * Not final or private, unlike the services below.
     */
    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);
    final IUserManagementService m_userManagementService;
    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IGroupService m_groupService;
    private final ISiteSettingsService m_siteSettingsService;

    public BatchedUserActionResultViewModel checkUserNames(final IAuthenticatedUser user,
                                                           final List<String> possiblyQualifiedUsernames) {
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedUsername -> {
            UserNameCheckResult checkResult =
                                 m_userManagementService.checkUserName(user, possiblyQualifiedUsername);
            // add result to the view
            result.addUserViewModel(new UserExistenceCheckViewModel(possiblyQualifiedUsername, checkResult));
        }, possiblyQualifiedUsernames);

        return result;
    }

    public BatchedUserActionResultViewModel createLocalServerUser(final IAuthenticatedUser user,
                                                                  final String usernameToBe,
                                                                  final String displayNameToBe,
                                                                  final String email,
                                                                  final String encryptedPassword,
                                                                  final String key) {

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // Any failure is recorded against the requested username and the result is still returned,
        // so callers read errors from the result rather than catching them.
        try {
            final ISystemUserOperationResult userCreationResult = m_userManagementService
                                                            .createLocalSystemUser(
                                                                               user,
                                                                               usernameToBe,
                                                                               displayNameToBe,
                                                                               email,
                                                                               encryptedPassword,
                                                                               key);

            result.addUserViewModel(new ServerUserViewModel(userCreationResult.getSystemUser()));
            // Success is keyed by the new system user's id, while failures are keyed by the
            // username, since no id exists yet.
            result.addResult(userCreationResult.getSystemUser().getId(), userCreationResult.getResultCodes());

        } catch(Exception ex) {
            result.recordException(usernameToBe, ex);
        }

         return result;
    }

    public BatchedUserActionResultViewModel createLocalServerUserWithoutPassword(final IAuthenticatedUser user,
                                                                  final String usernameToBe,
                                                                  final String displayNameToBe,
                                                                  final String email) {

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        try {
            final ISystemUserOperationResult userCreationResult = m_userManagementService
                                                            .createLocalSystemUser(
                                                                               user,
                                                                               usernameToBe,
                                                                               displayNameToBe,
                                                                               email,
                                                                               null, null);

            result.addUserViewModel(new ServerUserViewModel(userCreationResult.getSystemUser()));
            result.addResult(userCreationResult.getSystemUser().getId(), userCreationResult.getResultCodes());

        } catch(Exception ex) {
            result.recordException(usernameToBe, ex);
        }

         return result;
    }

    public BatchedUserActionResultViewModel importServerUsersFromActiveDirectory(final IAuthenticatedUser user,
                                                                                 final List<String> possiblyQualifiedUsernames) {
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedUsername -> {
            // Each imported name adds a server user view model and its result codes under that
            // user's system id.
            final ISystemUserOperationResult mgmResultt = m_userManagementService
                    .importSystemUserFromActiveDirectory(user, possiblyQualifiedUsername);

            result.addUserViewModel(new ServerUserViewModel(mgmResultt.getSystemUser()));
            result.addResult(mgmResultt.getSystemUser().getId(), mgmResultt.getResultCodes());

        }, possiblyQualifiedUsernames);

        return result;
    }

    @ConcurrencyThrottled
    public BatchedUserActionResultViewModel importExternalUsers(final IAuthenticatedUser user,
                                                                           final List<String> possiblyQualifiedEmailAddresses,
                                                                           final String siteRole,
                                                                           final String siteUserAuthSetting) {
        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel<>();
        // The role and auth setting are resolved once, before the loop, and shared by every
        // address in the batch.
        final SiteRole role = ClientAppUtils.fromSiteRoleName(siteRole);
        // A missing auth setting falls back to DEFAULT instead of being looked up by name.
        SiteUserAuthSetting authSetting = siteUserAuthSetting == null ? SiteUserAuthSetting.DEFAULT : SiteUserAuthSetting
            .getSiteUserAuthSetting(siteUserAuthSetting);

        // for each user
        ForEachUserByName.execute(result, possiblyQualifiedEmailAddress -> {
            final IUserOperationResult operationResult = m_userManagementService.importExternalUser(
                    user, possiblyQualifiedEmailAddress, role, authSetting);
            final IUser siteUser = operationResult.getUser();
            // External imports produce a site user, not a system user, so the result is keyed by
            // the site user's id.
            result.addUserViewModel(new UserViewModel(siteUser));
            result.addResult(siteUser.getId(), operationResult.getResultCodes());
        }, possiblyQualifiedEmailAddresses);

        return result;
    }

    /**
     * Duplicate ids collapse in the set, so each system user is looked up and grouped once however
     * often it was requested.
     */
    public UserSiteRoleListViewModel getUsersSiteRoles(final IAuthenticatedUser authUser, final List<Integer> ids) {
        final Set<SystemUserId> systemUserIdSet =
                new HashSet<SystemUserId>(SystemUserId.unsafeFromInt(WebClientAppUtils.fromListToSet(ids)));
        // When guests are enabled the site's guest account is dropped from the request, so it
        // never appears in the returned site roles.
        if (m_siteSettingsService.isGuestEnabledOnSite(authUser.getSiteId())) {
            final SystemUserId guestSystemUserId = m_userService.getGuestUser(authUser.getSiteId()).getSystemUser().getSystemUserId();
            systemUserIdSet.remove(guestSystemUserId);
        }

        // Collections.sort sorts in place, so this list must be modifiable.
        List<IUser> users = m_userService.getUsersForSystemUserIds(authUser, systemUserIdSet);
        // Sorting by site id first makes each per-user list below come out in site-id order,
        // because grouping appends in iteration order.
        Collections.sort(users, Comparator.comparingInt(IUser::getSiteId));
        // Keys are kept sorted, so the view model sees system users in a stable order rather than
        // hash order.
        final SortedMap<SystemUserId, List<IUser>> systemUserIdToUsersMap = new TreeMap<SystemUserId, List<IUser>>();
        // Group the users by their system user id.
        for (final IUser user : users) {
            final SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
            // The first user seen for an id starts a new list; later users with the same id are
            // appended to it.
            List<IUser> usersToPut = systemUserIdToUsersMap.get(systemUserId);
            if (usersToPut != null) {
                usersToPut.add(user);
            } else {
                systemUserIdToUsersMap.put(systemUserId, Lists.newArrayList(user));
            }
        }
        return new UserSiteRoleListViewModel(systemUserIdToUsersMap);
    }

    public UserListViewModel<ServerUserSearchResultViewModel> getServerUsers(IAuthenticatedUser user,
                                                                             LocalizationInfo localizationInfo,
                                                                             PagingParams pagingParams,
                                                                             FilterParams filterParams,
                                                                             List sortOrderClauses) {
        // The caller's own system user id is passed along with the localization so language
        // filtering can be applied to the search.
        final com.elverel.domain.FilterParams domainFilterParams =
            getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(),
                filterParams, localizationInfo);
        final PageOfItems<ISystemUserSearchResult> searchResult = m_systemUserService.getSystemUsers(user,
            domainFilterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
            ObjectMapper.mapPagingParams(pagingParams));
        // Collects the ids of this page only, so image ids are fetched in one batched call rather
        // than once per user.
        List<SystemUserId> systemUserIds = new ArrayList<>();
        for (final ISystemUserSearchResult systemUserSearchResult : searchResult.itemsInPage) {
            systemUserIds.add(systemUserSearchResult.getId());
        }
        IUser.ImageType imageType = IUser.ImageType.THUMBNAIL;
        // Visibility failures from the image lookup are passed through the checked-exception
        // wrapper.
        final Map<SystemUserId, Integer> userIdToUserImageIdMap =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userManagementService.getUserImageIdsForSystemUserIds(user, systemUserIds, imageType));
        List<ServerUserSearchResultViewModel> viewModelItems = new ArrayList<>();
        // View models follow the page's order, each paired with its thumbnail URL from the batch
        // map.
        for (ISystemUserSearchResult searchResultUser : searchResult.itemsInPage) {
            final String imageUrl = getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, searchResultUser.getId());
            viewModelItems.add(new ServerUserSearchResultViewModel(searchResultUser, imageUrl));
        }

        // Total count and the more-items flag come from the search, not from the size of this
        // page.
        UserListViewModel<ServerUserSearchResultViewModel> model = new UserListViewModel<>(
            searchResult.totalCount, searchResult.moreItems, viewModelItems);

        return model;
    }

    public void validatePasswordResetToken(String tokenString) {
        m_userManagementService.validatePasswordResetTokenString(tokenString);
    }

}
