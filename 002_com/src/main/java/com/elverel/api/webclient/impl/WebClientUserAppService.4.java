package com.elverel.api.webclient.impl;
import com.google.common.collect.Maps;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.viewmodels.BatchedUserActionResultViewModel;
import com.elverel.api.webclient.viewmodels.SiteUserViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.UserWithPublicInfoViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FacetType;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUser2;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.SystemUserRole;
import com.elverel.domain.user.UserSearchOptions;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Remoted web client methods for user management. Each public method turns payload parameters into
 * one IUserManagementService call and wraps the result in a view model.
 */
@ApiRegistry(
        teamAlias = "slap"
)
@WebClientApiMethodCollection
public class WebClientUserAppService {
    final IUserManagementService m_userManagementService;
    private final IFeatureActivationService m_featureActivationService;

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.createLocalUser")
    public BatchedUserActionResultViewModel<UserViewModel> createLocalUser(IAuthenticatedUser user, @PayloadParameter("username") String username,
                                                                           @PayloadParameter("displayName") String displayName, @PayloadParameter("email") String email, @PayloadParameter("encryptedPassword") String encryptedPassword,
                                                                           @PayloadParameter("keyId") String keyId, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe,
                                                                           @PayloadParameter(value = "admin", required = false) Boolean admin, @PayloadParameter(value = "activate", required = false) Boolean activate) {

        // Username, display name and email are trimmed, so a null value throws
        // NullPointerException; the password is passed untouched. A missing siteRole falls back to
        // School, and missing admin or activate flags count as false.
        IUserManagementService.BatchedSiteUserActionResult<IUser2> result = this.m_userManagementService.createLocalSiteUser(user, username.trim(), displayName.trim(), email.trim(), encryptedPassword, keyId, (SystemUserRole) parseEnum(siteRoleToBe, SystemUserRole.School), admin != null ? admin : false, activate != null ? activate : false);
        return BatchedUserActionResultViewModel.create(result, UserViewModel::fromUser);
    }

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = "Auth Provider",
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.createLocalUserWithSiteSamlAuth")
    public BatchedUserActionResultViewModel<UserViewModel> createLocalUserWithSiteSamlAuth(IAuthenticatedUser user, @PayloadParameter("username") String username, @PayloadParameter("displayName") String displayName, @PayloadParameter("email") String email, @PayloadParameter("authSetting") String authSetting, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe, @PayloadParameter(value = "admin", required = false) Boolean admin) {
        // Same defaults as createLocalUser: School role and non-admin when siteRole or admin is
        // absent. authSetting is passed as given, without trimming.
        IUserManagementService.BatchedSiteUserActionResult<IUser2> result = this.m_userManagementService.createLocalSiteUserWithSiteSamlAuthSetting(user, username.trim(), displayName.trim(), email.trim(), authSetting, (SystemUserRole) parseEnum(siteRoleToBe, SystemUserRole.School), admin != null ? admin : false);
        return BatchedUserActionResultViewModel.create(result, UserViewModel::fromUser);
    }

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = "Active Directory",
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.importUsersFromActiveDirectory")
    public BatchedUserActionResultViewModel<UserViewModel> importUsersFromActiveDirectory(IAuthenticatedUser user, @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames, @PayloadParameter(value = "siteRole", required = false) String siteRoleToBe, @PayloadParameter(value = "admin", required = false) Boolean admin) {

        // The names may be qualified and are passed on as given; a null list throws
        // NullPointerException before the service is called.
        IUserManagementService.BatchedSiteUserActionResult<IUser2> result = this.m_userManagementService.importUsersFromActiveDirectoryOrDefaultIdentityStore(user, possiblyQualifiedUsernames.toArray(new String[0]), (SystemUserRole) parseEnum(siteRoleToBe, SystemUserRole.School), admin != null ? admin : false);
        return BatchedUserActionResultViewModel.create(result, UserViewModel::fromUser);
    }

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.addUsersToSite")
    public BatchedUserActionResultViewModel<UserViewModel> addUsersToSite(IAuthenticatedUser user, @PayloadParameter("usernames") List<String> possiblyQualifiedUsernames, @PayloadParameter("siteRole") String siteRoleToBe) {

        // siteRole is a required payload parameter here, yet Viewer is still supplied as the
        // fallback to parseEnum.
        IUserManagementService.BatchedSiteUserActionResult<IUser2> result = this.m_userManagementService.addSiteUsers(user, (SystemUserRole) parseEnum(siteRoleToBe, SystemUserRole.Viewer), (String[]) possiblyQualifiedUsernames.toArray(new String[0]));
        return BatchedUserActionResultViewModel.create(result, UserViewModel::fromUser);
    }

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Management"
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @RequiredOAuthScopes(OAuthScopes.USERS_READ)
    @Instrumented("api.webClient.getUsers")
    public UserListViewModel<UserWithPublicInfoViewModel> getUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter(value = "page", required = false) PagingParams pagingParams, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "includeGuestIfEnabled", required = false) Boolean includeGuestIfEnabled, @PayloadParameter(value = "getItemCounts", required = false) Boolean getItemCounts) {
        // Runs before any search, so an unsupported filter or sort field fails the call without
        // querying the service.
        verifyGetUsersParameters(filterParams, sortOrderClauses);
        com.elverel.domain.FilterParams domainFilterParams = this.getFilterParamsForGetUsers(user, localizationInfo, filterParams);
        // Guests are included unless includeGuestIfEnabled is explicitly false. Facet counts are
        // requested only when getItemCounts is explicitly true, so omitting it leaves every count
        // below at 0.
        PageOfItems<IUserSearchResult> pageOfItems = this.m_userManagementService.findUsersWithNames(user, PagingParams.toDomain(pagingParams), domainFilterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses), UserSearchOptions.builder().includeGuestIfEnabled(includeGuestIfEnabled == null || includeGuestIfEnabled.booleanValue()).includeFacetResults(getItemCounts != null && getItemCounts).build());
        Map<SystemUserId, Integer> userIdToUserImageIdMap = this.getUserImageIdsFromUserSearchResults(user, pageOfItems);
        // One getUser lookup per search result, in page order; a page of 50 results makes 50
        // calls.
        List<IUser2> userInfos = (List) pageOfItems.itemsInPage.stream().map((iUserSearchResult) -> {
            return this.m_userManagementService.getUser(user, iUserSearchResult.getSystemUserId());
        }).collect(Collectors.toList());
        PageOfItems<IUser2> userPageOfItems = new PageOfItems<>(userInfos, pageOfItems.pageOffset, pageOfItems.pageSize, pageOfItems.totalNumItems);
        PageOfItems.NonDomainPaging nonDomainPaging = PageOfItems.NonDomainPaging.fromSuperPage(pageOfItems);
        // fromSuperPage may yield null, and facet results are absent unless requested. In both
        // cases the maps below stay empty.
        boolean hasFacetResults = nonDomainPaging != null && nonDomainPaging.facetResults != null;
        // The local names do not match their facets: PROJECTS feeds projects, EXTRACTS feeds
        // derivedExtracts, FLOWS feeds flows and DATA_SOURCE feeds dataSources. Keys are the raw
        // integer value of the user id.
        Map<Integer, Integer> projectCounts = hasFacetResults ? this.pageToMap((PageOfItems) ((Map) nonDomainPaging.facetResults).get(FacetType.PROJECTS)) : new HashMap<>();
        Map<Integer, Integer> derivedCounts = hasFacetResults ? this.pageToMap((PageOfItems) ((Map) nonDomainPaging.facetResults).get(FacetType.EXTRACTS)) : new HashMap<>();
        Map<Integer, Integer> extractCounts = hasFacetResults ? this.pageToMap((PageOfItems) ((Map) nonDomainPaging.facetResults).get(FacetType.FLOWS)) : new HashMap<>();
        Map<Integer, Integer> dataSourceCounts = hasFacetResults ? this.pageToMap((PageOfItems) ((Map) nonDomainPaging.facetResults).get(FacetType.DATA_SOURCE)) : new HashMap<>();

        List<UserWithPublicInfoViewModel> userViewModels = (List) userPageOfItems.itemsInPage.stream().map((userInfo) -> {
            SystemUserId id = userInfo.getUser().getSystemUserId();
            // A user missing from a facet gets 0 for that count; for example, a user id with no
            // entry in the PROJECTS map shows projects = 0.
            UserViewModel.UserCounts counts = UserViewModel.UserCounts.builder().projects(projectCounts.getOrDefault(id.getValue(), 0)).derivedExtracts(derivedCounts.getOrDefault(id.getValue(), 0)).flows(extractCounts.getOrDefault(id.getValue(), 0)).dataSources(dataSourceCounts.getOrDefault(id.getValue(), 0)).build();
            return UserWithPublicInfoViewModel.fromAuthenticatedUserWithCounts(userInfo, counts, this.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, id));
        }).collect(Collectors.toList());
        // Paging numbers come from the original search page, so offset, size and total match what
        // the service reported.
        PageOfItems<UserWithPublicInfoViewModel> userViewModelsPageOfItems = new PageOfItems<>(userViewModels, pageOfItems.pageOffset, pageOfItems.pageSize, userPageOfItems.totalNumItems);
        return UserListViewModel.fromPageOfItems(userViewModelsPageOfItems, localizationInfo);
    }

    /**
     * Rejects lastSignIn and siteRole as filter or sort fields, ignoring case. A clause with a
     * null field is skipped rather than rejected.
     */
    private void verifyGetUsersParameters(FilterParams filterParams, List<SortOrderClause> sortOrderClauses) {
        if (filterParams != null) {
            for (FilterClause filterClause : filterParams.clauses) {
                if (filterClause.field != null && (filterClause.field.equalsIgnoreCase("lastSignIn") || filterClause.field.equalsIgnoreCase("siteRole"))) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Filtering by " + filterClause.field + " is not suported");
                }
            }
        }

        if (sortOrderClauses != null) {
            for (SortOrderClause sortOrderClause : sortOrderClauses) {
                if (sortOrderClause.field != null && (sortOrderClause.field.equalsIgnoreCase("lastSignIn") || sortOrderClause.field.equalsIgnoreCase("siteRole"))) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Sorting by " + sortOrderClause.field + " is not supported");
                }
            }
        }

    }

    private com.elverel.domain.FilterParams getFilterParamsForGetUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, FilterParams filterParams) {
        // While the UserSOLRMigration feature is inactive, filters go through the language-filter
        // path keyed by the caller's own user id. Once it is active, the client filter is mapped
        // directly.
        return !this.m_featureActivationService.isFeatureActive("UserSOLRMigration") ? this.getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(), filterParams, localizationInfo) : ObjectMapper.mapFilterParams(filterParams);
    }

    private String getUserImageUrlFromUserIdToUserImageIdMap(Map<SystemUserId, Integer> userIdToUserImageIdMap, SystemUserId systemUserId) {
        Integer userImageId = (Integer) userIdToUserImageIdMap.get(systemUserId);
        // Users without an image id get a null URL instead of a lookup.
        String userImageUrl = userImageId == null ? null : UserImageUrlHelper.getUserImageUrl(userImageId);
        return userImageUrl;
    }

    private Map<SystemUserId, Integer> getUserImageIdsFromUserSearchResults(IAuthenticatedUser user, PageOfItems<IUserSearchResult> pageOfItems) {
        List<SystemUserId> systemUserIds = new ArrayList<>();
        for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
            systemUserIds.add(userSearchResult.getSystemUserId());
        }

        // Only thumbnail image ids are fetched, one batched call for the whole page.
        IUser.ImageType userImageType = IUser.ImageType.THUMBNAIL;
        return (Map) CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userManagementService.getUserImageIdsForSystemUserIds(user, systemUserIds, userImageType);
        });
    }

    private Map<Integer, Integer> pageToMap(PageOfItems<FacetResult> page) {
        // A null page or item list gives an empty map. Collectors.toMap throws
        // IllegalStateException if two facet results share an id, and NullPointerException if a
        // count is null.
        return page != null && page.itemsInPage != null ? (Map) page.itemsInPage.stream().collect(Collectors.toMap(FacetResult::getId, FacetResult::getCount)) : Maps.newHashMap();
    }

    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "User Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getSiteUsers")
    public UserListViewModel<SiteUserViewModel> getSiteUsers(IAuthenticatedUser user, LocalizationInfo localizationInfo, @PayloadParameter(value = "page", required = false) PagingParams pagingParams, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // Unlike getUsers, filter and sort fields are not checked here, guests are always included
        // and no facet counts are requested.
        PageOfItems<IUserSearchResult> pageOfItems = this.m_userManagementService.findUsersWithNames(user, PagingParams.toDomain(pagingParams), this.getFilterParamsForGetUsers(user, localizationInfo, filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), UserSearchOptions.ALL_USERS_INCLUDING_GUESTS);
        Function<IUserSearchResult, IUser2> toUser = (iUserSearchResult) -> {
            return this.m_userManagementService.getUser(user, iUserSearchResult.getSystemUserId());
        };
        // Items are resolved with one getUser call each; the paging numbers are copied from the
        // search page unchanged.
        return UserListViewModel.fromPageOfItems(new PageOfItems((List) pageOfItems.itemsInPage.stream().map(toUser).collect(Collectors.toList()), pageOfItems.pageOffset, pageOfItems.pageSize, pageOfItems.totalNumItems), localizationInfo);
    }

}
