package com.elverel.api.clientxml.impl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.viewmodels.DomainViewModel;
import com.elverel.api.clientxml.viewmodels.DomainViewModelList;
import com.elverel.api.clientxml.viewmodels.GroupViewModel;
import com.elverel.api.clientxml.viewmodels.IdentityViewModel;
import com.elverel.api.clientxml.viewmodels.OwnerReferenceViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModel;
import com.elverel.api.clientxml.viewmodels.SiteViewModelList;
import com.elverel.api.clientxml.viewmodels.UserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelFactory;
import com.elverel.api.shared.impl.SharedDomainService;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.FlowOutputSubscriptionSettings;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteManagementService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;
import javax.xml.bind.JAXBElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring component that answers client XML requests. It calls the domain services and wraps the
 * results in JAXB view model elements.
 */
@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlAppService.class);

    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IInternationalizationService m_i18nService;
    private final ISiteService m_siteService;
    private final ISiteManagementService m_siteManagementService;
    private final WorkbookViewModelFactory m_workbookViewModelFactory;
    private final ISiteSettingsService m_siteSettingsService;
    private final IFeatureActivationService m_featureActivationService;
    private final SharedDomainService m_sharedDomainService;


    /**
     * Ties the result-and-offset holder to workbooks for the workbook view model helpers.
     */
    class WorkbookResult extends ResultAndOffset<IWorkbook>
    {
        WorkbookResult(IWorkbook workbook, int offset)
        {
            super(workbook, offset);
        }
    }

    /**
     * Returns a map from workbook id to its project, used to attach project view models to
     * workbooks.
     */
    private Map<Integer, IProject> getContentIdToProjectForWorkbooks(final IAuthenticatedUser user, final List<WorkbookResult> workbooks)
    {
        // Project lookup runs as the site's service process user rather than the caller. The map
        // is therefore not limited by the requesting user's project permissions.
        final IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // With the "RefactorProject" feature active, the project service maps content ids to
        // projects directly. Otherwise, projects are resolved through each workbook's legacy
        // parent project id.
        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
        {
            final Set<Integer> workbookIds = Sets.newHashSet();
            for (final WorkbookResult workbook : workbooks)
            {
                workbookIds.add(workbook.result.getId());
            }

            return m_projectService.getContentIdToProjectMap(sysUser, ContentType.WORKBOOK, workbookIds);
        }
        else
        {
            final Set<Integer> projectIds = Sets.newHashSet();
            for (final WorkbookResult workbook : workbooks)
            {
                // Duplicate parent project ids collapse in the set, so each project is fetched
                // once however many workbooks share it.
                projectIds.add(((IContentItemWithProjectId)workbook.result).getParentProjectIdLegacy());
            }

            // Get Projects for all workbooks
            final Map<Integer, IProject> projectIdToProjectMap =
                m_projectService.getProjectsForIds(sysUser, projectIds).stream()
                                .collect(Collectors.toMap(ISearchServiceItem::getId, item -> item));


            final Map<Integer, IProject> contentIdToProject = new HashMap<>();
            for (final WorkbookResult workbook : workbooks)
            {
                // A workbook whose project was not returned is mapped to null. HashMap accepts
                // null values, and callers must test for them.
                contentIdToProject.put(
                    workbook.result.getId(), projectIdToProjectMap.get(((IContentItemWithProjectId)workbook.result).getParentProjectIdLegacy()));
            }
            return contentIdToProject;
        }
    }

    /**
     * Builds brief owner references keyed by user id. If a user appears more than once, the later
     * entry replaces the earlier one.
     */
    private Map<Integer, OwnerReferenceViewModel> createOwnerReferenceViewModels(final List<IUser> projectOwners)
    {
        final Map<Integer, OwnerReferenceViewModel> projectOwnerViewModels = Maps.newHashMap();
        for (final IUser user : projectOwners)
        {
            final OwnerReferenceViewModel ownerReferenceViewMoldel = m_viewObjectFactory.createBriefUserViewModel(user);
            projectOwnerViewModels.put(user.getId(), ownerReferenceViewMoldel);
        }
        return projectOwnerViewModels;
    }

    /**
     * Builds full user view models keyed by user id. This makes one fully-qualified-name lookup
     * per owner.
     */
    private Map<Integer, UserViewModel> createOwnerViewModels(final List<IUser> owners)
    {
        final Map<Integer, UserViewModel> userViewModels = Maps.newHashMapWithExpectedSize(owners.size());

        for (final IUser user : owners)
        {
            final UserViewModel userViewModel =
                m_viewObjectFactory.createUserViewModel(user, m_userService.getFullyQualifiedName(user.getId()));
            userViewModels.put(user.getId(), userViewModel);
        }

        return userViewModels;
    }

    private List<WorkbookViewModel> createWorkbookViewModels(
        final IAuthenticatedUser user,
        final ISite site,
        final List<WorkbookResult> workbooks,
        final Map<Integer, UserViewModel> workbookOwnerViewModels,
        final Map<Integer, IProject> contentIdToProjectMap,
        final Map<Integer, OwnerReferenceViewModel> projectOwnerViewModels,
        final LanguageCode languageCode)
    {
        // The parent project is looked up as the service process user, as in the
        // content-to-project map.
        final IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final List<WorkbookViewModel> workbookViewModels = Lists.newArrayListWithCapacity(workbooks.size());
        for (final WorkbookResult workbook : workbooks)
        {
            final WorkbookViewModel workbookViewModel =
                m_workbookViewModelFactory.createBaseWorkbookViewModel(user, site, workbook, languageCode);

            // Set User using UserViewModel retrieved from userId
            workbookViewModel.setOwner(workbookOwnerViewModels.get(workbook.result.getOwnerId()));

            // A workbook with no resolved project gets no project element at all.
            final IProject project = contentIdToProjectMap.get(workbook.result.getId());
            if (project != null)
            {
                // Set Project using ProjectViewModel retrieved from projectId
                final IProject parentProject = m_projectService.getParentProjectForContentItem(sysUser, project);
                // 0 stands for "no parent project" in the view model.
                final Integer parentProjectId = parentProject != null ? parentProject.getId() : 0;
                final ProjectViewModel projectViewModel =
                    m_viewObjectFactory.createProjectViewModel(project, languageCode, parentProjectId);
                // The project owner may likewise be null if it is missing from
                // projectOwnerViewModels.
                projectViewModel.setOwner(projectOwnerViewModels.get(project.getOwnerId()));

                workbookViewModel.setProject(projectViewModel);
            }

            workbookViewModels.add(workbookViewModel);
        }

        return workbookViewModels;
    }

    private IUser getUser(final IAuthenticatedUser user, final int userId)
    {
        // The caller's own record is returned directly, without a user-service lookup or
        // visibility check.
        if (user.getUserId() == userId)
        {
            return user.getUser();
        }

        // User-visibility checked exceptions thrown by the lookup are converted by
        // CheckedExceptionHandler.
        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));
    }

    private IWorkbook getWorkbook(final IAuthenticatedUser user, final int workbookId)
    {
        return m_workbookService.getWorkbook(user, workbookId);
    }

    @Override
    public JAXBElement<IdentityViewModel> searchIdentities(
        IAuthenticatedUser user,
        final String query,
        final boolean showGuest,
        final LanguageCode languageCode)
    {
        // A lone "*" is sent to the search service as an empty query. Any other string is passed
        // through unchanged.
        String clientQuery = query.equals("*") ? "" : query;

        final List<SortOrderClause> sortByFriendlyNameAscending =
            Collections.singletonList(new SortOrderClause("displayName", true));
        FilterParams filterParams = new FilterParams(
            true,
            Lists.newArrayList(new FilterClause(clientQuery)));
        // The language filter is added only while the "UserSOLRMigration" feature is inactive.
        // With the feature active, users match on the query alone.
        if (!m_featureActivationService.isFeatureActive("UserSOLRMigration"))
        {
            filterParams.clauses.add(
                new FilterClause("language", FilterClause.Operator.EQUALS, languageCode.getCode()));
        }

        PageOfItems<IUserSearchResult> userPage;
        PageOfItems<IGroupSearchResult> groupPage;
        int numItemsRemaining;
        PagingParams pagingParams = getFirstPageOfDefaultPagingParams();
        JAXBElement<IdentityViewModel> identityViewModel = m_viewObjectFactory.createIdentityRootElement();

        IdentityViewModel.Users identityUserViewModel = new IdentityViewModel.Users();
        IdentityViewModel.Groups identityGroupViewModel = new IdentityViewModel.Groups();
        identityUserViewModel.setMore(false);
        identityGroupViewModel.setMore(false);
        identityViewModel.getValue().setUsers(identityUserViewModel);
        identityViewModel.getValue().setGroups(identityGroupViewModel);

        // The user cap is fixed at the first page size, because pagingParams.maxItems is reduced
        // as pages are read.
        int maxResultUsers = pagingParams.maxItems;

        try
        {
            do
            {
                // get users page matching the query
                userPage =
                    m_userService.getUsers(user, filterParams, sortByFriendlyNameAscending, pagingParams, showGuest);
                for (IUserSearchResult u : userPage.itemsInPage)
                {
                    // build fully qualified user name
                    final String userFullyQualifiedName =
                        m_userService.constructFullyQualifiedName(u.getDomainName(), u.getSystemUserName());

                    SimpleUserViewModel simpleUserViewModel = new SimpleUserViewModel();
                    simpleUserViewModel.setId(u.getId());
                    simpleUserViewModel.setName(userFullyQualifiedName);
                    simpleUserViewModel.setFriendlyName(u.getFriendlyName());

                    // add user view model to list
                    identityUserViewModel.getUser().add(simpleUserViewModel);

                    // check to see if we have the amount we want
                    if (identityUserViewModel.getUser().size() == maxResultUsers)
                    {
                        // The "more" flag is taken from the page being read when the cap is hit.
                        // It stays false whenever every match fit under the cap.
                        identityUserViewModel.setMore(userPage.moreItems);
                        break;
                    }
                }

                // Worked example: with maxResultUsers 10 and a first page of 6 users, 4 remain, so
                // the next request asks for only 4 items and starts 6 further on. Paging stops
                // when nothing remains or the service reports no more items.
                numItemsRemaining = maxResultUsers - identityUserViewModel.getUser().size();
                if (numItemsRemaining > 0)
                {
                    // The page size only ever shrinks here, so a later request never asks for more
                    // users than are still needed.
                    if (numItemsRemaining < pagingParams.maxItems)
                    {
                        pagingParams.maxItems = numItemsRemaining;
                    }
                    // Advance by the number of items actually returned, not by the requested page
                    // size, so a short page does not skip any users.
                    pagingParams.startIndex += userPage.itemsInPage.size();
                }
            }
            while (numItemsRemaining > 0 && userPage.moreItems);
        }
        catch (Exception ex)
        {
            // log it and drop
            m_logger.info("User search exception: " + ex.getMessage());
            // A failed user search yields an empty user list rather than an error, and the group
            // search below still runs.
            identityUserViewModel.getUser().clear();
        }

        // search for Groups
        List<SortOrderClause> sortByNameAscending = this.getDefaultSorting();
        // The offset must go back to the start because the group search pages independently of the
        // user search.
        pagingParams.startIndex = 0;
        // A fresh filter is built so the language clause that may have been added for users is not
        // applied to groups.
        filterParams = new FilterParams(true, Lists.newArrayList(new FilterClause(clientQuery)));
        try
        {
            do
            {
                groupPage = m_groupService.searchGroups(user, filterParams, sortByNameAscending, pagingParams);
                for (IGroupSearchResult solrGroup : groupPage.itemsInPage)
                {
                    // Each search hit is re-read by id, one lookup per group, to get its fully
                    // qualified name and the name used for localization.
                    final IGroup group = m_groupService.findGroupById(user, solrGroup.getId());
                    final String groupFullyQualifiedName = group.getFullyQualifiedName();
                    final String localizedGroupName = m_i18nService.getGroupName(group.getName(), languageCode);

                    final GroupViewModel groupViewModel = new GroupViewModel();
                    groupViewModel.setId(group.getId());
                    groupViewModel.setName(groupFullyQualifiedName);
                    groupViewModel.setFriendlyName(localizedGroupName);
                    identityGroupViewModel.getGroup().add(groupViewModel);

                    // check to see if we have the amount we want
                    if (identityGroupViewModel.getGroup().size() == pagingParams.maxItems)
                    {
                        identityGroupViewModel.setMore(groupPage.moreItems);
                        break;
                    }

                }

                pagingParams.startIndex += groupPage.itemsInPage.size();
            }
            while (identityGroupViewModel.getGroup().size() < pagingParams.maxItems && groupPage.moreItems);

            // The normal path returns from here. The return below is reached only after a group
            // search failure, and it keeps any users already collected.
            return identityViewModel;

        }
        catch (Exception ex)
        {
            // log it and drop
            m_logger.info("Group search exception: " + ex.getMessage());
            // A failed group search drops only the groups. The response still carries the user
            // results.
            identityGroupViewModel.getGroup().clear();
        }

        return identityViewModel;
    }

    @Override
    public JAXBElement<IdentityViewModel> lookupGroupsAndUsers(
        IAuthenticatedUser authUser,
        List<String> groupNames,
        List<String> userNames,
        LanguageCode languageCode)
    {
        // Both resolutions go through CheckedExceptionHandler, so user-visibility checked
        // exceptions do not escape as checked exceptions.
        final List<IUser> users =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.resolveAndGetUserIdentitiesForDesktopClient(authUser, userNames, authUser.getSiteId())
            );
        final List<IGroup> groups =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_groupService.resolveAndGetGroupIdentities(authUser, groupNames, authUser.getSiteId())
            );
        return m_viewObjectFactory.createGroupsAndUsersIdentities(users, groups, languageCode);

    }

    @Override
    public JAXBElement<SiteViewModelList> listSites(
        final IAuthenticatedUser user,
        final LanguageCode languageCode)
    {
        final SortedSet<ISite> sites =
            m_siteService.getSitesForUser(user);
        return m_viewObjectFactory.createSites(sites, languageCode);
    }

    @Override
    public JAXBElement<SiteViewModel> findSiteByLuid(final String siteLuid, final LanguageCode languageCode)
    {
        try
        {
            ISite site = m_siteService.getSiteByLuid(siteLuid);
            return m_viewObjectFactory.createSite(site, languageCode);
        }
        catch (NotFoundException notFoundException)
        {
            // A missing site is reported as a 404 carrying the original message.
            throw new Return404Exception(notFoundException.getMessage());
        }
    }

    @Override
    public JAXBElement<ViewViewModel> getViewByLuid(
        IAuthenticatedUser user,
        String viewLuid)
    {
        try
        {
            final IView view = m_workbookService.getViewByLuid(user, viewLuid);
            final ISite site = m_siteService.getSite(user);
            final ViewViewModel viewModelForView = createViewViewModel(user, site, view, false);
            return m_viewObjectFactory.createViewElement(viewModelForView);
        }

        catch (Exception e)
        {
            // Any failure here is reported as VIEW_NOT_FOUND with the original message. That
            // includes the site lookup and view model construction, not only a missing view.
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, e.getMessage());
        }
    }

    @Override
    public JAXBElement<DomainViewModelList> listDomains(
        IAuthenticatedUser user)
    {
        List<IDomain> domains = m_sharedDomainService.listDomains(user);
        return m_viewObjectFactory.createDomains(domains);
    }

    @Override
    public JAXBElement<DomainViewModel> editDomain(
        IAuthenticatedUser user,
        int domainId,
        String domainName,
        String domainShortname)
    {
        IDomain domain = m_sharedDomainService.editDomain(user, domainId, domainName, domainShortname);
        return m_viewObjectFactory.createDomain(domain);
    }

    @Override
    public JAXBElement<SiteViewModel> createSite(
        IAuthenticatedUser user,
        SiteParams siteParams,
        SiteAdminSiteParams siteAdminParams,
        LanguageCode languageCode)
    {
        ISite createdSite = m_siteManagementService.createSite(user, siteParams, siteAdminParams);
        return m_viewObjectFactory.createSite(createdSite, languageCode);
    }

    @Override
    public JAXBElement<SiteViewModel> updateSite(
        final IAuthenticatedUser user,
        final String existingSiteNamespace,
        final String siteName,
        final String urlNamespace,
        final Integer userQuota,
        final Boolean siteAdminCanAddUsers,
        final Long storageQuota,
        final Boolean metricsEnabled,
        final Boolean webZoneContentEnabled,
        final Boolean cacheWarmupEnabled,
        final String customReplyToEmail,
        final String customEmailFooter,
        final Boolean allowSubscriptions,
        final Boolean enableWebAuthoring,
        final String statusName,
        final Boolean versionHistoryEnabled,
        final Boolean isSubscribeOthersEnabled,
        final Boolean allowSubscriptionAttachments,
        final LanguageCode languageCode,
        final Boolean isGuestAccessEnabled,
        final Boolean isDataAlertsEnabled,
        final ExtractEncryptionMode extractEncryptionMode,
        final SiteMaterializedViewsMode materializedViewsMode,
        final Boolean webExtractionEnabled,
        final Boolean isRunNowEnabled,
        final Boolean isNotifySiteAdminsOnThrottleEnabled,
        final TimeZoneSetting timeZoneSetting)
    {
        // Get the site to update
        ISite siteToUpdate = m_siteService.getSiteByUrlNamespace(existingSiteNamespace);

        // Call the site availability service; if statusName is non-null, do an update
        if (statusName != null)
        {
            // The status is matched case-insensitively and only "active" and "suspended" are
            // accepted. Anything else throws before any part of the site is changed.
            final ISite.Status status;
            if (statusName.equalsIgnoreCase(ISite.Status.active.toString()))
            {
                status = ISite.Status.active;
            }
            else if (statusName.equalsIgnoreCase(ISite.Status.suspended.toString()))
            {
                status = ISite.Status.suspended;
            }
            else
            {
                throw new InvalidParameterException(
                    VizportalErrorCode.NOT_A_SUPPORTED_SITE_STATUS,
                    statusName + " is not an allowed status.");
            }

            // Availability is written before the other settings. A failure in the later updates
            // leaves this status change in place. A null statusName leaves availability untouched.
            m_siteService.updateSiteAvailability(user, siteToUpdate.getId(), status);
        }

        // These parameters are built from the site as currently stored plus the supplied values.
        SiteParams siteParams =
            completeUpdateSiteParams(
                siteToUpdate,
                siteName,
                urlNamespace,
                userQuota,
                siteAdminCanAddUsers,
                storageQuota,
                metricsEnabled,
                webZoneContentEnabled,
                cacheWarmupEnabled,
                customReplyToEmail,
                customEmailFooter,
                enableWebAuthoring,
                versionHistoryEnabled,
                isGuestAccessEnabled,
                extractEncryptionMode,
                webExtractionEnabled,
                isRunNowEnabled);

        // update the site with edited site params
        siteToUpdate =
            m_siteManagementService.updateSite(
                user,
                siteToUpdate.getId(),
                siteParams,
                false,
                null);

        // siteToUpdate now holds the result of updateSite, so the values read from it here reflect
        // the update just applied. Apart from the passed-in arguments, the site-admin settings are
        // copied from the current site or the settings service, which keeps them unchanged.
        SiteAdminSiteParams siteAdminParams =
            new SiteAdminSiteParams(
                siteToUpdate.isRefreshTokenEnabled(),
                siteToUpdate.isNotificationEnabled(),
                siteToUpdate.isVizRecommendationsEnabled(),
                siteToUpdate.isVizRecUsernameVisibilityEnabled(),
                siteToUpdate.isSupportAccessEnabled(),
                siteToUpdate.getAllowLiveQuerySync(),
                siteToUpdate.isSheetImageEnabled(),
                siteToUpdate.isSiteInviteEmailEnabled(),
                siteToUpdate.isMobileBiometricsEnabled(),
                siteToUpdate.getExtractEncryptionMode(),
                siteToUpdate.getStartPageUri(),
                m_siteSettingsService.isPersonalSpaceEnabled(user),
                siteToUpdate.isNamedSharingEnabled(),
                siteToUpdate.isAlternativeFederationEngineEnabled(),
                m_siteSettingsService.getPersonalSpaceStorageQuota(user),
                siteToUpdate.isDerivedPermissionsEnabled(),
                m_siteSettingsService.getUserVisibility(user),
                m_siteSettingsService.isRequestAccessEnabled(user),
                allowSubscriptions,
                isSubscribeOthersEnabled,
                allowSubscriptionAttachments,
                null,
                isDataAlertsEnabled,
                siteToUpdate.isCommentingEnabled(),
                siteToUpdate.isCommentingMentionsEnabled(),
                m_siteSettingsService.getAskDataMode(siteToUpdate.getId()),
                webExtractionEnabled,
                isRunNowEnabled,
                null,
                null,
                isNotifySiteAdminsOnThrottleEnabled,
                siteToUpdate.getSiteSettings().isCatalogObfuscationEnabled(),
                siteToUpdate.getSiteSettings().isFlowAutoSaveEnabled(),
                siteToUpdate.getSiteSettings().isEinsteinInFlowEnabled(),
                timeZoneSetting,
                false,
                siteToUpdate.getSiteSettings().getTagLimit(),
                materializedViewsMode,
                siteToUpdate.getSiteSettings().isExplainDataEnabled(),
                siteToUpdate.getSiteSettings().isLinkedTaskSchedulingEnabled(),
                siteToUpdate.getSiteSettings().isLinkedTaskRunNowEnabled(),
                new FlowOutputSubscriptionSettings(
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsEnabled(),
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsDataInEmailBodyEnabled(),
                    siteToUpdate.getSiteSettings().isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled()),
                siteToUpdate.getSiteSettings().isDqwSubscriptionsEnabled(),
                siteToUpdate.getSiteSettings().isFlowParametersEnabled(),
                siteToUpdate.getSiteSettings().isFlowParametersAnyTypeEnabled(),
                siteToUpdate.getSiteSettings().getAdminInsightsPublishFrequency().getId());

        // This runs after updateSite, so site-admin settings are written against the already
        // updated site.
        m_siteSettingsService.updateSiteSettingsForSiteAdmin(
            user,
            siteToUpdate.getId(),
            siteAdminParams);

        return m_viewObjectFactory.createSite(siteToUpdate, languageCode);
    }
}
