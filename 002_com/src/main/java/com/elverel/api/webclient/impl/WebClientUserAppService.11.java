package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.PagingParamsWithToken;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.AuthenticatedUserViewModel;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.ItemCountsViewModel;
import com.elverel.api.webclient.viewmodels.PrincipalListViewModel;
import com.elverel.api.webclient.viewmodels.PrincipalViewModel;
import com.elverel.api.webclient.viewmodels.UserCapabilitiesViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModel;
import com.elverel.api.webclient.viewmodels.UserListViewModelWithPagingToken;
import com.elverel.api.webclient.viewmodels.UserWithPublicInfoViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.LastEntityCursor;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PageOfItemsWithPagingParamsFields;
import com.elverel.domain.PagingParamsWithFields;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.json.JsonUtil;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@ApiRegistry(teamAlias="slap")
@WebClientApiMethodCollection
public class WebClientUserAppService {

    final IUserManagementService m_userManagementService;
    final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final IWorkbookService m_workbookService;
    private final IDataConnectionService m_dataConnectionService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ISiteService m_siteService;
    private final IUserCapabilityService m_userCapabilityService;
    private final IFeatureActivationService m_featureActivationService;

    private final Base64.Decoder m_decoder = Base64.getDecoder();

    private static Annotation ajc$anno$35;

    /**
     * Validates the filter and sort input, runs the user search, and builds one view model per
     * user. Item counts are attached only when getItemCounts is TRUE; null and FALSE both skip
     * them.
     */
    static final UserListViewModel getUsers_aroundBody62(WebClientUserAppService service, IAuthenticatedUser user,
           LocalizationInfo localizationInfo,
           PagingParams pagingParams,
           FilterParams filterParams,
           List<SortOrderClause> sortOrderClauses,
           Boolean getSystemUsers,
           Boolean getItemCounts,
           JoinPoint point) {
        service.verifyGetUsersParameters(filterParams, sortOrderClauses);
        com.elverel.domain.FilterParams filterParamsDomain = service.getFilterParamsForGetUsers(user, localizationInfo, filterParams);
        com.elverel.domain.PagingParams pagingParamsDomain = ObjectMapper.mapPagingParams(pagingParams);
        // Fed into the search below as its system-user flag.
        boolean getSystemUsersDomain = getSystemUsers == null;

        PageOfItems<IUserSearchResult> pageOfItems =
                CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        service._lambda$getUsers$15(user, filterParamsDomain, sortOrderClauses, pagingParamsDomain, getSystemUsersDomain));

        List<UserWithPublicInfoViewModel> userWithPublicInfoViewModels = new ArrayList<>();

        // Counts are fetched in three batched queries for the whole page, not one query per user.
        // When itemsInPage is null, both branches are skipped and the result keeps the page's
        // totals with an empty user list.
        if (Boolean.TRUE.equals(getItemCounts) && pageOfItems.itemsInPage != null) {
            List<String> userIds = pageOfItems.itemsInPage.stream()
                    .map(userSearchResult -> Integer.toString(userSearchResult.getId()))
                    .collect(Collectors.toList());

            // Owner ids go in as strings: users 7 and 12 give ownerId IN ["7", "12"].
            com.elverel.domain.FilterClause filterClause = new com.elverel.domain.FilterClause("ownerId",
                    com.elverel.domain.FilterClause.Operator.IN,
                    userIds);

            // Only data source counts are restricted to published items. Workbook and view counts
            // use the owner clause alone.
            com.elverel.domain.FilterClause isPublishedClause = new com.elverel.domain.FilterClause("isPublished",
                    com.elverel.domain.FilterClause.Operator.EQUALS,
                    Boolean.toString(true));

            com.elverel.domain.FilterParams filterParamsWb = new com.elverel.domain.FilterParams(true, Lists.newArrayList(filterClause));

            @SuppressWarnings("unchecked")
            com.elverel.domain.FilterParams filterParamsDs = new com.elverel.domain.FilterParams(true, Lists.newArrayList(filterClause, isPublishedClause));

            com.elverel.domain.PagingParams pagingParams1 = pagingParamsDomain;


            PageOfItems workbookOwnerNamesWithCountPageOfItems =
                    service.m_workbookService.getWorkbookOwnerNamesWithCounts(user, filterParamsWb, Collections.emptyList(), pagingParams1);


            PageOfItems viewOwnerNamesWithCountPageOfItems =
                    service.m_workbookService.getViewOwnerNamesWithCounts(user, filterParamsWb, Collections.emptyList(), pagingParams1);

            PageOfItems datasourceOwnerNamesWithCountPageOfItems =
                    service.m_dataConnectionService.getUnifiedDataConnectionOwnerNamesWithCounts(user, filterParamsDs, Collections.emptyList(), pagingParams1);

            // Each map is owner id to count. An owner missing from a map gets 0 below.
            Map<Integer, Integer> viewOwnerNamesWithCountMap = service.pageToMap(viewOwnerNamesWithCountPageOfItems);
            Map<Integer, Integer> workbookOwnerNamesWithCountMap = service.pageToMap(workbookOwnerNamesWithCountPageOfItems);
            Map<Integer, Integer> datasourceOwnerNamesWithCountMap = service.pageToMap(datasourceOwnerNamesWithCountPageOfItems);

            // Image ids are resolved once for the page and then looked up per user by system user
            // id, not site user id.
            final Map userIdToUserImageIdMap = service.getUserImageIdsFromUserSearchResults(user, pageOfItems);
            for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
                int userId = userSearchResult.getId();

                // The containsKey check keeps a missing key from unboxing a null Integer into int,
                // which would throw NullPointerException.
                int workbookCount = (workbookOwnerNamesWithCountMap.containsKey(userId)) ?
                        workbookOwnerNamesWithCountMap.get(userId) : 0;
                int viewCount = (viewOwnerNamesWithCountMap.containsKey(userId)) ?
                        viewOwnerNamesWithCountMap.get(userId) : 0;
                int datasourceCount = (datasourceOwnerNamesWithCountMap.containsKey(userId)) ?
                        datasourceOwnerNamesWithCountMap.get(userId) : 0;

                ItemCountsViewModel itemCountsViewModel = new ItemCountsViewModel(workbookCount, viewCount, datasourceCount);
                final String userImageUrl = service.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userSearchResult.getSystemUserId());

                final UserWithPublicInfoViewModel userWithPublicInfoViewModel =
                        new UserWithPublicInfoViewModel(userSearchResult, itemCountsViewModel, userImageUrl);

                userWithPublicInfoViewModels.add(userWithPublicInfoViewModel);
            }
        }
        else if (pageOfItems.itemsInPage != null) {
            final Map userIdToUserImageIdMap = service.getUserImageIdsFromUserSearchResults(user, pageOfItems);
            for (IUserSearchResult userSearchResult : pageOfItems.itemsInPage) {
                final String userImageUrl = service.getUserImageUrlFromUserIdToUserImageIdMap(userIdToUserImageIdMap, userSearchResult.getSystemUserId());

                final UserWithPublicInfoViewModel userWithPublicInfoViewModel =
                        new UserWithPublicInfoViewModel(userSearchResult, userImageUrl);
                userWithPublicInfoViewModels.add(userWithPublicInfoViewModel);
            }
        }
        return new UserListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, userWithPublicInfoViewModels);
    }

    /**
     * Admins get the caller's page, filter and sort. Any other non-guest user gets only their own
     * record. Guests are refused before any search runs.
     */
    static final UserListViewModel getSiteUsers_aroundBody64(WebClientUserAppService service, IAuthenticatedUser user,
        LocalizationInfo localizationInfo,
        PagingParams pagingParams,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        JoinPoint point) {

        int totalCount = 0;
        boolean moreItems = false;
        com.elverel.domain.PagingParams pagingParamsDomain;
        List<com.elverel.domain.SortOrderClause> sortOrderClausesDomain;
        com.elverel.domain.FilterParams filterParamsDomain;
        // The caller's paging, filter and sort are ignored entirely on this path.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()){
            if (user.isGuest()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permission to get site users");
            }
            List<com.elverel.domain.FilterClause> clauses = Lists.newArrayList(
                    new com.elverel.domain.FilterClause("username",
                            com.elverel.domain.FilterClause.Operator.EQUALS, user.getName()),
                    new com.elverel.domain.FilterClause("domainName",
                            com.elverel.domain.FilterClause.Operator.EQUALS,
                            user.getUser().getSystemUser().getDomain().getName())
            );

            filterParamsDomain = new com.elverel.domain.FilterParams(true, clauses);
            // Paging is fixed to (0, 1) since only the caller's own record can match.
            pagingParamsDomain = new com.elverel.domain.PagingParams(Integer.valueOf(0), Integer.valueOf(1));
            sortOrderClausesDomain = new ArrayList<>();
        } else {
            pagingParamsDomain = ObjectMapper.mapPagingParams(pagingParams);
            sortOrderClausesDomain = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
            filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);

            // This adds to the list returned by mapFilterParams, so that list must accept add or
            // this throws UnsupportedOperationException.
            if(service.m_featureActivationService.isFeatureActive("CUS.HideServerAdminsFromUsersPage")) {
                filterParamsDomain.clauses.add(
                        new com.elverel.domain.FilterClause("siteRole",
                                com.elverel.domain.FilterClause.Operator.NOT_EQUALS, "ServerAdministrator"));
            }
        }

        // Two settings follow the UserSOLRMigration flag together. With it off, a language filter
        // is added if none exists and system users are always requested. With it on, there is no
        // language filter, and system users are requested only when guests are enabled on the
        // site.
        if (!service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            ClientAppUtils.addLanguageFilterIfNotExists(filterParamsDomain, localizationInfo.getLanguageCode());
        }
        boolean getSystemUsers;
        if (!service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            getSystemUsers = true;
        } else {
            //get system users only in the case when guest user is enabled
            getSystemUsers = service.m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId());
        }

        PageOfItems<IUserSearchResult> pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(() ->
            service._lambda$getSiteUsers$18(user, filterParamsDomain, sortOrderClausesDomain, pagingParamsDomain, getSystemUsers));

        return service.createUserViewModel(pageOfItems, user, totalCount, moreItems);
    }

    /**
     * Cursor-paged variant of getSiteUsers. A token, when present, is Base64 of a
     * PagingParamsWithFields JSON object and resumes from its cursors. Without a token, one cursor
     * is built per sort clause and the total count is requested, so only the first page asks for a
     * count.
     */
    static final UserListViewModelWithPagingToken getSiteUsersWithToken_aroundBody66(WebClientUserAppService service,
         IAuthenticatedUser user,
         LocalizationInfo localizationInfo,
         PagingParamsWithToken pagingParams,
         FilterParams filterParams,
         List<SortOrderClause> sortOrderClauses,
         JoinPoint point) {

        boolean getTotalCount = false;
        // The page size defaults to 100 when pagingParams or its size is null. A given size also
        // overrides the maxItems carried in a token.
        int size = 100;

        if (pagingParams != null && pagingParams.size != null) {
            size = pagingParams.size;
        }

        PagingParamsWithFields pagingParamsDomain;
        if (pagingParams != null && pagingParams.token != null) {
            // Invalid Base64 makes decode throw IllegalArgumentException. The decoded bytes become
            // a string in the platform default charset before JSON parsing.
            String decodedToken = new String(service.m_decoder.decode(pagingParams.token));
            pagingParamsDomain = JsonUtil.objectFromJsonString(PagingParamsWithFields.class, decodedToken);
            pagingParamsDomain.maxItems = size;
        } else {
            List<LastEntityCursor> lastEntityCursors = new ArrayList<>();

            if (sortOrderClauses != null) {
                for (SortOrderClause s : sortOrderClauses) {
                    String sortField = s.field;
                    // Every first-page cursor starts at lower bound "0", whatever the sort field
                    // or direction.
                    String lowerBound = "0";
                    boolean ascending = s.ascending;
                    lastEntityCursors.add(new LastEntityCursor(sortField, lowerBound, ascending));
                }
            }
            pagingParamsDomain = new PagingParamsWithFields(lastEntityCursors, Integer.valueOf(size));
            getTotalCount = true;
        }

        boolean moreItems = false;
        com.elverel.domain.FilterParams filterParamsDomain;
        List<com.elverel.domain.SortOrderClause> sortOrderClausesDomain;
        // Non-admins discard the paging built above, including any decoded token and requested
        // size, and get an empty cursor list with at most one item. The username and domain
        // clauses can only match the caller's own record. getTotalCount keeps the value set above.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()){
            if (user.isGuest()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permission to get site users");
            }
            List<com.elverel.domain.FilterClause> clauses = Lists.newArrayList(
                    new com.elverel.domain.FilterClause("username",
                            com.elverel.domain.FilterClause.Operator.EQUALS, user.getName()),
                    new com.elverel.domain.FilterClause("domainName",
                            com.elverel.domain.FilterClause.Operator.EQUALS,
                            user.getUser().getSystemUser().getDomain().getName())
            );

            filterParamsDomain = new com.elverel.domain.FilterParams(true, clauses);
            pagingParamsDomain = new PagingParamsWithFields();
            pagingParamsDomain.lastEntityCursor = new ArrayList<>();
            pagingParamsDomain.maxItems = 1;
            sortOrderClausesDomain = new ArrayList<>();

        } else {
            sortOrderClausesDomain = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
            // The authentication filter has no direct domain field. When present, it is removed
            // from the caller's own filterParams list, which mutates the argument, before mapping.
            // It is replaced by a domainName EQUALS clause on the external domain family. It is
            // rejected unless the feature is active for this site.
            FilterClause authenticationFilter = ObjectMapper.getAuthenticationFilterClause(filterParams);
            if (authenticationFilter != null) {
                if (!service.m_featureActivationService.isFeatureActive("AuthenticationFilterOnUsersPage", user.getSiteLuid())) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING,
                            "Filter by authentication is not supported");
                }
                filterParams.clauses.remove(authenticationFilter);
                filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
                com.elverel.domain.FilterClause user_filter = new com.elverel.domain.FilterClause("domainName",
                        com.elverel.domain.FilterClause.Operator.EQUALS,
                        IDomain.Family.EXTERNAL.getStrIdentifier());
                filterParamsDomain.clauses.add(user_filter);
            } else {
                filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
            }
            if(service.m_featureActivationService.isFeatureActive("CUS.HideServerAdminsFromUsersPage")) {
                filterParamsDomain.clauses.add(
                        new com.elverel.domain.FilterClause("siteRole",
                                com.elverel.domain.FilterClause.Operator.NOT_EQUALS, "ServerAdministrator"));
            }

        }

        // final variable used for lambda expression assignment
        PagingParamsWithFields finalPagingParamsDomain = pagingParamsDomain;

        //get system users only in the case when guest user is enabled
        boolean getSystemUsers = service.m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId());
        boolean finalGetTotalCount = getTotalCount;
        PageOfItemsWithPagingParamsFields pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                service._lambda$getSiteUsersWithToken$19(user, filterParamsDomain, sortOrderClausesDomain, finalPagingParamsDomain, getSystemUsers, finalGetTotalCount));

        return service.createUserViewModelWithPagingParamsFields(pageOfItems, user, moreItems);
    }

    /**
     * With UserSOLRMigration active, the caller's filter is mapped as is. Otherwise a language
     * filter is built from the caller's system user id and locale. Sort clauses and paging go to
     * the search unmapped.
     */
    static final PrincipalListViewModel getUserNames_aroundBody68(WebClientUserAppService service,
        IAuthenticatedUser user,
        LocalizationInfo localizationInfo,
        PagingParams pagingParams,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        JoinPoint point) {

        com.elverel.domain.FilterParams filterParamsDomain;
        if (service.m_featureActivationService.isFeatureActive("UserSOLRMigration")) {
            filterParamsDomain = ObjectMapper.mapFilterParams(filterParams);
        } else {
            filterParamsDomain = service.getDomainFilterParamsWithLanguageFilter(user.getUser().getSystemUser().getSystemUserId(), filterParams, localizationInfo);
        }

        PageOfItems<IPrincipalName> pageOfItems = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> service._lambda$getUserNames$20(user, filterParamsDomain, sortOrderClauses, pagingParams));

        List<PrincipalViewModel> viewModels = new ArrayList<>();

        for (IPrincipalName userOrGroup : pageOfItems.itemsInPage) {
        	viewModels.add(new PrincipalViewModel(userOrGroup));
        }
        PrincipalListViewModel userNamesViewModel = new PrincipalListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
        return userNamesViewModel;
    }

    static final BatchedUserIdActionResultViewModel deleteUsers_aroundBody70(WebClientUserAppService service,
            IAuthenticatedUser user, List idList, JoinPoint point) {
        BatchedUserIdActionResultViewModel results = new BatchedUserIdActionResultViewModel();

        // The same results object is filled by ForEachTargetById and also handed to each per-id
        // delete.
        ForEachTargetById.execute(results,
                targetId -> service._lambda$deleteUsers$21(user, results, targetId),
                idList);

        return results;
    }

    // Runs deleteUsers under the concurrency throttling declared by its @ConcurrencyThrottled annotation
    static final BatchedUserIdActionResultViewModel deleteUsers_aroundBody72(WebClientUserAppService service,
            IAuthenticatedUser user, List idList, JoinPoint point) {
        try {
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            Object[] args = new Object[4];
            args[0] = service;
            args[1] = user;
            args[2] = idList;
            args[3] = point;
            AroundClosure closure = new WebClientUserAppService$AjcClosure71(args);
            ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
            // the annotation is looked up once and cached
            Annotation annotation = ajc$anno$35;
            // Concurrent first calls may each do the reflective lookup. They all store the
            // annotation of the same deleteUsers method.
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("deleteUsers", IAuthenticatedUser.class, List.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$35 = annotation;
            }
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            Object result;
            // The closure is unlinked on both success and failure before the result is returned or
            // the exception propagates.
            try {
                result = aspect.executeWithConcurrencyThrottling(proceedingJoinPoint, throttled);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (BatchedUserIdActionResultViewModel) result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    static final BatchedVoidActionResultViewModel updateUserAuthSettings_aroundBody74(WebClientUserAppService service,
                                                                                     IAuthenticatedUser user,
                                                                                     List<String> userIdStrings,
                                                                                     String authSettingString,
                                                                                     JoinPoint point) {

        // A null id list fails with NullPointerException. A null or empty authSettingString fails
        // with IllegalArgumentException. Both checks run before any user is touched.
        Preconditions.checkNotNull(userIdStrings, "userIdStrings cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(authSettingString), "authSettingString cannot be null");

        // Each id's token expiration is updated on its own, and ForEachTargetById collects the
        // outcomes into the batched result.
        return ForEachTargetById.execute(
                targetId -> {
                        service.m_userManagementService.updateUserTokenExpirationTime(user, targetId, authSettingString);
                    },
                userIdStrings);
    }

    static final void resetMFAVerifiers_aroundBody76(WebClientUserAppService service, IAuthenticatedUser user,
            String username, JoinPoint point) {
        // A null username is rejected here, before the SAML configuration service is called.
        Preconditions.checkNotNull(username, "username cannot be null");
        service.m_siteSAMLConfigurationService.resetMFAVerifiers(user, username);
    }

    /**
     * Get information on the currently authenticated user, in context of the relevant site.
     */
    static final AuthenticatedUserViewModel getAuthenticatedUserInfo_aroundBody78(WebClientUserAppService service,
        IAuthenticatedUser user, JoinPoint point) {
        // The returned site luid comes from looking up the caller's site id through the site
        // service.
        ISite site = service.m_siteService.getSite(user, user.getSiteId());
        AuthenticatedUserViewModel authUserViewModel = new AuthenticatedUserViewModel(user, site.getLuid());
        return authUserViewModel;
    }

    /**
     * Get all capabilities for the user as per the user's site role.
     */
    static final UserCapabilitiesViewModel getUserCapabilities_aroundBody80(WebClientUserAppService service,
            IAuthenticatedUser user, JoinPoint point) {
        // Capabilities follow the user's site role. Whether the user can query other users is
        // asked separately and reported alongside.
        Set capsForRole = service.m_userCapabilityService.fetchCapsForUserSiteRole(user.getUser());
        boolean canQueryOtherUsers = service.m_userCapabilityService.canUserQueryOtherUsers(user.getUser());
        UserCapabilitiesViewModel userCapabilitiesViewModel = new UserCapabilitiesViewModel(capsForRole, canQueryOtherUsers);
        return userCapabilitiesViewModel;
    }

    /**
     * Creates a local group and returns its id.
     */
    static final CreateResultViewModel createGroup_aroundBody82(WebClientUserAppService service,
                                                          IAuthenticatedUser user,
                                                          String name,
                                                          String siteRoleString,
                                                          String grantLicenseString,
                                                          JoinPoint point) {

        // A null role or license string is passed on as null. Only non-null strings are parsed.
        SiteRole siteRole = null;
        if (null != siteRoleString) {
            siteRole = ClientAppUtils.fromSiteRoleName(siteRoleString);
        }

        GrantLicenseMode grantLicenseMode = null;
        if (null != grantLicenseString) {
            grantLicenseMode = GrantLicenseMode.fromString(grantLicenseString);
        }

        IGroup group = service.m_userManagementService.createLocalGroup(user, name, siteRole, grantLicenseMode);
        return new CreateResultViewModel(group.getId());
    }
}
