/*
 * Serves the web client's data-acceleration (materialized view) endpoints. Read endpoints list
 * acceleration tasks, a workbook's views with load-time speed-ups, and a single view's
 * acceleration state; batch endpoints run, delete, schedule, enable, disable, allow or disallow
 * acceleration for workbooks and views. The read endpoints first fetch a page from the
 * materialized-view or workbook service and collect ids from it. They then resolve those ids
 * through other services, often as a service-process user, and return lookup lists keyed by id
 * next to the main rows. Batch endpoints hand a per-id lambda to ForEachTargetById, which returns
 * a batched result. Ids of the form "workbookId,taskId" are split and checked by
 * parseAccelerationTaskInfoId, and the one static DecimalFormat is locked on every use.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.shared.Throttled;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.AcceleratedViewLimitViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.AccelerationCountsViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.AccelerationNeedsScheduleViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.DataAccelerationTaskListViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.DataAccelerationTaskViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewAccelerationPerfViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewAccelerationRefreshTimestampViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewAccelerationStatusViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewDataAccelerationViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationListViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;
import com.elverel.domain.materializedviews.ViewAccelerationStatus;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "data_acceleration")
@WebClientApiMethodCollection
public class WebClientDataAccelerationAppService
{

    private final Logger m_logger = LoggerFactory.getLogger(WebClientDataAccelerationAppService.class);

    /**
     * Used only to turn the task list's workbook ids into a workbook-id-to-workbook map.
     */
    private final CommonAppService m_commonAppService;
    /**
     * Application config, read for feature flags and boolean properties; a property that is
     * missing is treated as false wherever it is read.
     */
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final ITimeZoneService m_timeZoneService;
    private final IProjectService m_projectService;
    private final IWorkbookService m_workbookService;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Runs a supplied query across all sites; used only when a system admin lists tasks without a
     * site filter.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IUserService m_userService;
    private final IMaterializedViewService m_materializedViewService;
    /**
     * Builds usage view models for a set of views, returned keyed by view id.
     */
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
    private final WebClientCommon m_webClientCommon;

    private final boolean m_adminSelfServiceSchedulesEnabled;

    // Page load times are rounded to the hundredth place.
    private static DecimalFormat s_decimalFormat =  new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Spring supplies every collaborator; the constructor only stores them and evaluates one
     * feature flag, so no service is called until an endpoint runs.
     */
    @Autowired
    public WebClientDataAccelerationAppService(
            IAuthorizationService authorizationService,
            IAppConfig app,
            ISiteService siteService,
            ISchedulingService schedulingService,
            ITimeZoneService timeZoneService,
            CommonAppService commonAppService,
            IMaterializedViewService materializedViewService,
            IProjectService projectService,
            IUserService userService,
            IWorkbookService workbookService,
            ISiteSettingsService siteSettingsService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            UsageStatsViewModelFactory usageStatsViewModelFactory,
            WebClientCommon webClientCommon)
    {
        m_authorizationService = authorizationService;
        m_app = app;
        m_siteService = siteService;
        m_schedulingService = schedulingService;
        m_timeZoneService = timeZoneService;
        m_commonAppService = commonAppService;
        // Reads m_app, so it must stay after m_app is assigned; the flag is read once here and is
        // not re-read for this instance's lifetime.
        m_adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AdminSelfServiceSchedules");
        m_materializedViewService = materializedViewService;
        m_projectService = projectService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_siteSettingsService = siteSettingsService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        m_webClientCommon = webClientCommon;
    }

    /**
     * Returns one page of acceleration tasks plus separate lists of the workbooks, owners,
     * projects, views and sites they reference, so each task row carries only ids. Permission is
     * checked before any data is fetched. Lookups that cross into other content mostly run as
     * service-process users. Project and owner lookups use the caller or the global service user,
     * depending on the helper.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getAccelerationTasks")
    public DataAccelerationTaskListViewModel getAccelerationTasks(
            IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false)PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // The filter is mapped to its domain form first because the site id used for the
        // permission check is derived from it together with the user.
        com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);
        Integer siteId = mappedFilterParams.getSiteId(user);
        // Throws PermissionDeniedException before any query runs, unless the caller is a system
        // admin or a site admin filtering on their own site.
        verifyUserHasPermission(user, siteId);

        // Filtering, sorting and paging all happen in the service; moreItems and totalCount of
        // this page go into the result unchanged.
        PageOfItems<DataAccelerationInfo> dataAccelerationInfoPage =
                m_materializedViewService.getDataAccelerationInfo(user,
                                                                  mappedFilterParams,
                                                                  ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                                                                  ObjectMapper.mapPagingParams(pagingParams));

        // workbookIds is a set, so a workbook with several tasks is resolved once; siteIds keeps
        // one entry per task and can therefore repeat.
        Set<Integer> workbookIds = Sets.newHashSet();
        List<Integer> viewIds = Lists.newArrayList();
        List<Integer> siteIds = Lists.newArrayList();
        // Groups view ids by site, so getViews can query each site as that site's own
        // service-process user.
        Map<Integer, List<Integer>> siteIdToViewIds = Maps.newHashMap();
        getIdsFromTaskInfo(dataAccelerationInfoPage.itemsInPage, workbookIds, viewIds, siteIds, siteIdToViewIds);

        // workbookId => IWorkbook
        Map<Integer, IWorkbook> idToWorkbookMap = m_commonAppService.createIdToWorkbookMap(workbookIds);

        // Throws if the page spans more than one site and the caller is not a system admin.
        Collection<IView> views = getViews(user, siteIdToViewIds);
        // Usage stats are read as the service-process user of the caller's site, not as the
        // caller.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // viewId => ViewUsageInfoViewModel
        Map<Integer, ViewUsageInfoViewModel> viewUsageInfoViewModelMap = m_usageStatsViewModelFactory.getViewsUsageViewModels(authUser, views);
        // A view with no usage entry gets null from the map lookup, and that null is passed into
        // its view model.
        List<ViewViewModel> viewViewModels = createViewViewModelsFromViews(views, viewUsageInfoViewModelMap);
        // Order follows the map's values and has no relation to task order; the client joins by
        // id.
        List<IdNameViewModel> workbooksViewModels = idToWorkbookMap.values().stream()
                .map(workbook -> new IdNameViewModel(workbook.getId(), workbook.getName()))
                .collect(Collectors.toList());

        // map workbookId <=> projectId, ownerId
        Map<Integer,IProject> workbookIdToProjectMap =
                        m_projectService.getContentIdToProjectMap(user, ContentType.WORKBOOK, workbookIds);

        // Both maps are filled by buildWorkbookIdMapping; a workbook whose project was not found
        // maps to a null project id.
        Map<Integer, Integer> workbookIdToProjectIdMap = Maps.newHashMap();
        Map<Integer, Integer> workbookIdToOwnerIdMap = Maps.newHashMap();
        buildWorkbookIdMapping(idToWorkbookMap, workbookIdToProjectIdMap, workbookIdToOwnerIdMap, workbookIdToProjectMap);
        // Project ids can repeat across workbooks and are deduplicated inside
        // buildProjectViewModels; owner ids are passed on as collected.
        List<IdNameViewModel> projectsViewModels =
                        buildProjectViewModels(user, workbookIdToProjectIdMap.values(), siteId);
        List<UserViewModel> ownersViewModels =
                        buildOwnerViewModels(user, workbookIdToOwnerIdMap.values(), siteId);

        List<DataAccelerationTaskViewModel> tasks = Lists.newArrayList();

        // One task row per acceleration info, in page order.
        for (DataAccelerationInfo accelerationInfo : dataAccelerationInfoPage.itemsInPage) {
            int workbookId = accelerationInfo.getWorkbookId();
            // If createIdToWorkbookMap returned no workbook for this id, both map lookups give
            // null, so the task carries null project and owner ids.
            tasks.add(new DataAccelerationTaskViewModel(
                    workbookIdToProjectIdMap.get(workbookId),
                    workbookIdToOwnerIdMap.get(workbookId),
                    accelerationInfo.getViewId(),
                    accelerationInfo.getSiteId(),
                    workbookId,
                    accelerationInfo.getAdminAccelerationStatus(),
                    accelerationInfo.getLastMonthJobCount(),
                    accelerationInfo.getLastMonthJobAvgTimeInSec(),
                    accelerationInfo.getEstimatedDiskUsageBytes(),
                    accelerationInfo.getAvgLoadTimeWithMaterialization(),
                    accelerationInfo.getAvgLoadTimeWithoutMaterialization()));
        }

        // Sites are resolved last, from every task's site id.
        List<SiteViewModel> sitesViewModels = buildSiteViewModels(siteIds);

        return new DataAccelerationTaskListViewModel(
                tasks,
                workbooksViewModels,
                ownersViewModels,
                projectsViewModels,
                viewViewModels,
                sitesViewModels,
                dataAccelerationInfoPage.moreItems,
                dataAccelerationInfoPage.totalCount);

    }


    /**
     * Decides case by case: a system admin passes for any siteId, null included; anyone who is
     * neither system nor site admin is refused. A site admin passes only with a non-null siteId
     * equal to their own. Example: a site admin of site 5 filtering on site 7 gets
     * PermissionDeniedException, while the same filter on site 5 passes.
     */
    private void verifyUserHasPermission(IAuthenticatedUser user, Integer siteId) {
        if (user.isSystemAdmin()) {
            return;
        }
        if (!user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a system/site admin.");
        }
        // Unlike a system admin, a site admin is refused when the filter names no site.
        if (siteId == null) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a system admin and not siteId is provided.");
        }
        else if (siteId != user.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " has a different siteId than the one in filter params");
        }
    }

    /**
     * Fetches views site by site as each site's service-process user, restricting the query to the
     * requested ids. The method returns every view found across sites in one collection.
     */
    private Collection<IView> getViews(IAuthenticatedUser user, Map<Integer, List<Integer>> siteIdToViewIds) {
        // A page whose tasks span several sites is allowed only for a system admin; with a single
        // site or none, the loop runs for anyone who passed the earlier check.
        if (siteIdToViewIds.size() > 1 && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a system admin.");
        }

        Collection<IView> views = Lists.newArrayList();
        for (Map.Entry<Integer, List<Integer>> siteIdViewIdsPair : siteIdToViewIds.entrySet()) {
            IAuthenticatedUser siteUser =
                    m_authorizationService.getAuthenticatedServiceProcessUser(siteIdViewIdsPair.getKey());
            // The page size equals the number of ids for that site, for example three ids give
            // PagingParams(0, 3), so every requested view fits on the first page; the sort list is
            // empty.
            PageOfItems<IView> viewsPage = m_workbookService.getViewsForUserSite(
                    siteUser,
                    UtilMethods.addIdsToIncludeInFilterParams(siteIdViewIdsPair.getValue(), null),
                    Lists.newArrayList(),
                    new com.elverel.domain.PagingParams(0, siteIdViewIdsPair.getValue().size())
            );
            // A null or empty page adds nothing, so those views simply get no view model.
            if (viewsPage != null && !CollectionUtils.isEmpty(viewsPage.itemsInPage)) {
                views.addAll(viewsPage.itemsInPage);
            }
        }
        return views;
    }

    private boolean isOnPrem() {
        return !(boolean)m_app.getProperty("saas.enabled", Boolean.class).orElse(false) &&
                !(boolean)m_app.getProperty("public.enabled", Boolean.class).orElse(false);
    }

    /**
     * Sites are read as the global service-process user, with no site argument, so sites other
     * than the caller's can be resolved; one view model is built per returned site.
     */
    private List<SiteViewModel> buildSiteViewModels(Collection<Integer> siteIds) {
        Collection<ISite> sites = m_siteService.getSitesByIds(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                siteIds);

        List<SiteViewModel> siteViewModels =
                sites.stream().map(SiteViewModel::new).collect(Collectors.toList());
        return siteViewModels;
    }

    /**
     * Returns an empty list without any query when ownerIds is null or empty. Users are looked up
     * as the caller, so the caller's user-visibility limits apply.
     */
    private List<UserViewModel> buildOwnerViewModels(IAuthenticatedUser authUser, Collection<Integer> ownerIds, Integer siteId) {
        List<UserViewModel> userViewModelList = new ArrayList<>();
        if (CollectionUtils.isEmpty(ownerIds)) {
            return userViewModelList;
        }

        Collection<IUser> owners = Lists.newArrayList();
        if (authUser.isSystemAdmin() && siteId == null) {
            // A system admin without a site filter looks up owners across all sites
            owners = m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Need to get projects across the sites for sys admin",
                    () -> {
                        // Same suppressed lookup as the single-site branch, only wrapped in the
                        // cross-site query.
                        return getUsersExceptionSuppressed(authUser, ownerIds);
                    });
        } else {
            owners = getUsersExceptionSuppressed(authUser, ownerIds);
        }

        // Owners the service did not return, or all owners when visibility was denied, are absent
        // from the list.
        owners.forEach((each) -> {
            userViewModelList.add(new UserViewModel(each));
        });

        return userViewModelList;
    }

    /**
     * Only the limited-visibility exception is caught, and it yields an empty collection; any
     * other exception from the user service still propagates to the endpoint.
     */
    private Collection<IUser> getUsersExceptionSuppressed(IAuthenticatedUser authUser,
                                                      Collection<Integer> ownerIds) {
        Collection<IUser> users = Lists.newArrayList();
        // If the user records are not visible to the caller, log it and return an empty list
        // instead of failing the whole response
        try {
            users = m_userService.getUsersForIds(authUser, ownerIds);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            m_logger.info(String.format("User %d is not allowed to see other users acceleration tasks", authUser.getUserId()));
        }
        return users;
    }

    /**
     * Returns an empty list without any query when projectIds is null or empty. Projects are read
     * as the global service-process user rather than the caller, with ids deduplicated through a
     * set. A cross-site query is made only for a system admin with no site filter.
     */
    private List<IdNameViewModel> buildProjectViewModels(IAuthenticatedUser authUser, Collection<Integer> projectIds, Integer siteId) {
        List<IdNameViewModel> projectViewModelList = new ArrayList<>();
        if (CollectionUtils.isEmpty(projectIds)) {
            return projectViewModelList;
        }
        Collection<IProject> projects = Lists.newArrayList();
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        if (authUser.isSystemAdmin() && siteId == null) {
            projects = m_crossSiteQueryHandler.makeCrossSiteQuery(
                    "Need to get projects across the sites for sys admin",
                    () -> m_projectService.getProjectsForIds(serviceUser, Sets.newHashSet(projectIds)));
        } else {
            projects = m_projectService.getProjectsForIds(serviceUser, Sets.newHashSet(projectIds));
        }
        for (IProject iProject : projects) {
            projectViewModelList.add(new IdNameViewModel(iProject.getId(), iProject.getName()));
        }
        return projectViewModelList;
    }

    /**
     * Fills the two output maps in place, with one entry per workbook that createIdToWorkbookMap
     * found; workbooks missing from idToWorkbookMap get no entry at all.
     */
    private void buildWorkbookIdMapping(Map<Integer,IWorkbook> idToWorkbookMap,
                                        Map<Integer,Integer> workbookIdToProjectIdMap,
                                        Map<Integer,Integer> workbookIdToOwnerIdMap,
                                        Map<Integer,IProject> workbookIdToProjectMap) {
        idToWorkbookMap.values().forEach((workbook -> {
            IProject iProject = workbookIdToProjectMap.get(workbook.getId());
            // A workbook with no project in workbookIdToProjectMap maps to null rather than being
            // skipped.
            workbookIdToProjectIdMap.put(workbook.getId(), iProject == null ? null : iProject.getId());
            workbookIdToOwnerIdMap.put(workbook.getId(), workbook.getOwnerId());
        }));
    }

    /**
     * Fills the caller's collections in one pass over the page. computeIfAbsent creates a site's
     * list the first time that site appears. Example: tasks (site 1, view 10), (site 1, view 11),
     * (site 2, view 20) give {1=[10, 11], 2=[20]}.
     */
    private void getIdsFromTaskInfo(List<DataAccelerationInfo> dataAccelerationInfoList,
                                    Set<Integer> workbookIds, List<Integer> viewIds, List<Integer> siteIds,
                                    Map<Integer, List<Integer>> siteIdToViewIds) {
        for (DataAccelerationInfo dataAccelerationInfo : dataAccelerationInfoList) {
            workbookIds.add(dataAccelerationInfo.getWorkbookId());
            viewIds.add(dataAccelerationInfo.getViewId());
            siteIds.add(dataAccelerationInfo.getSiteId());
            siteIdToViewIds.computeIfAbsent(dataAccelerationInfo.getSiteId(), k -> Lists.newArrayList()).add(dataAccelerationInfo.getViewId());
        }
    }

    /**
     * Returns a page of views matching the filter, queried as the caller. Each view gets usage
     * info and a speed-up when both load times are non-zero; when the filter names a workbook,
     * per-view acceleration statuses are added.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getWorkbookAccelerations")
    public WorkbookAccelerationListViewModel getWorkbookAccelerations(
            IAuthenticatedUser user,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "page", required = false)PagingParams pagingParams,
            @PayloadParameter(value = "statFields", required = false) List<String> statParams
    )
    {
        // Stats stay an empty map unless statFields is given; the filter is mapped separately for
        // this call and for the view query.
        Map<String, Long> stats = Maps.newHashMap();
        if (statParams != null) {
            // stats is a map from viewId to statType to maxStat
            stats = m_workbookService.getViewMaxStatsMap(
                        user,
                        ObjectMapper.mapFilterParams(filterParams),
                        statParams
                        );
        }

        PageOfItems<IView> pageOfViews = m_workbookService.getViewsForUserSite(
                user, ObjectMapper.mapFilterParams(filterParams),
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams));

        // An empty page returns only the counts, with views, perf data and statuses all null; any
        // stats computed above are dropped.
        if (pageOfViews.itemsInPage.size() == 0) {
            return new WorkbookAccelerationListViewModel(
                    pageOfViews.totalCount,
                    pageOfViews.moreItems,
                    null,
                    null, // we dont return stats
                    null,
                    null);
        }

        // Ids of the views on this page only; perf data is fetched for exactly these.
        List<Integer> viewIds = pageOfViews.itemsInPage.stream()
                .map(v -> v.getId())
                .collect(Collectors.toList());

        // Filled by createViewViewModelsFromViews with name-to-id entries, because acceleration
        // statuses identify views by name. If two views share a name, the later one's id wins.
        Map<String, Integer> viewNameIdMap = new HashMap<>();

        // Usage stats are read as the service-process user of the caller's site, as in
        // getAccelerationTasks.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        Map<Integer, ViewUsageInfoViewModel> viewUsageInfoViewModelMap = m_usageStatsViewModelFactory.getViewsUsageViewModels(authUser, pageOfViews.itemsInPage);
        List<ViewViewModel> viewViewModelList = createViewViewModelsFromViews(pageOfViews, viewUsageInfoViewModelMap, viewNameIdMap);
        List<ViewAccelerationPerfViewModel> viewAccelerationPerfViewModelList = createViewAccelerationPerfViewModelsFromViewIds(viewIds);

        // Taken from the unmapped client filter; null when the filter names no workbook.
        Integer workbookId = ObjectMapper.getFilterWorkbookId(filterParams);

        List<ViewAccelerationStatusViewModel> viewAccelerationStatusViewModels = new ArrayList<>();
        // acceleration statuses are only queried when the filter names a workbook
        if (workbookId != null) {
            viewAccelerationStatusViewModels = createViewAccelerationStatusViewModels(workbookId, viewNameIdMap);
        }

        return new WorkbookAccelerationListViewModel(
                pageOfViews.totalCount,
                pageOfViews.moreItems,
                viewViewModelList,
                stats,
                viewAccelerationPerfViewModelList,
                viewAccelerationStatusViewModels);
    }

    /**
     * Builds models in page order and, as a side effect, records each view's name-to-id entry in
     * viewNameIdMap; the caller must pass that map before asking for statuses.
     */
    private List<ViewViewModel> createViewViewModelsFromViews(PageOfItems<IView> pageOfViews,
                                                 Map<Integer, ViewUsageInfoViewModel> viewUsageInfoViewModelMap,
                                                 Map<String, Integer> viewNameIdMap) {
        List<ViewViewModel> viewViewModelList = new ArrayList<>();
        for (IView v : pageOfViews.itemsInPage) {
            viewViewModelList.add(new ViewViewModel(v, viewUsageInfoViewModelMap.get(v.getId())));
            viewNameIdMap.put(v.getName(), v.getId());
        }
        return viewViewModelList;
    }

    /**
     * Variant without the name map, used for the task list; returns an empty list for null or
     * empty input.
     */
    private List<ViewViewModel> createViewViewModelsFromViews(Collection<IView> views,
                                                              Map<Integer, ViewUsageInfoViewModel> viewUsageInfoViewModelMap) {
        List<ViewViewModel> viewViewModelList = new ArrayList<>();
        if (CollectionUtils.isEmpty(views)) {
            return viewViewModelList;
        }
        for (IView v : views) {
            viewViewModelList.add(new ViewViewModel(v, viewUsageInfoViewModelMap.get(v.getId())));
        }
        return viewViewModelList;
    }

    /**
     * Rounds both average load times to hundredths before the zero test and the division, so the
     * speed-up is computed from rounded values and then rounded again. Example: 3.456 and 1.204
     * round to 3.46 and 1.2, and 3.46 / 1.2 = 2.8833… rounds to 2.88.
     */
    private List<ViewAccelerationPerfViewModel> createViewAccelerationPerfViewModelsFromViewIds(List<Integer> viewIds) {
        Collection<DataAccelerationComparisonTuple> accelerationBenefits = m_materializedViewService.getAccelerationBenefitsForViews(viewIds);

        List<ViewAccelerationPerfViewModel> viewAccelerationPerfViewModelList = new ArrayList<>();
        for (DataAccelerationComparisonTuple tuple : accelerationBenefits) {
            Double nonAcceleratedPLT = roundToHundredths(tuple.getAverageNonAcceleratedPLT());
            Double acceleratedPLT = roundToHundredths(tuple.getAverageAcceleratedPLT());

            // skip views whose PLTs are too small to be relative numbers
            if (isZero(acceleratedPLT) || isZero(nonAcceleratedPLT)) {
                continue;
            }

            Double speedUp = roundToHundredths(nonAcceleratedPLT / acceleratedPLT);
            viewAccelerationPerfViewModelList.add(new ViewAccelerationPerfViewModel(tuple.getViewId(), speedUp, nonAcceleratedPLT, acceleratedPLT));
        }

        return viewAccelerationPerfViewModelList;
    }

    /**
     * Gets statuses for the whole workbook from the service, then keeps only those whose view name
     * is among this page's views, translating each name to its view id.
     */
    private List<ViewAccelerationStatusViewModel> createViewAccelerationStatusViewModels(int workbookId, Map<String, Integer> viewNameIdMap) {
        Collection<ViewAccelerationStatus> accelerationStatusList = m_materializedViewService.getViewAccelerationStatuses(workbookId);

        List<ViewAccelerationStatusViewModel> viewAccelerationStatusViewModels = new ArrayList<>();
        for (ViewAccelerationStatus status : accelerationStatusList) {
            Integer viewId = viewNameIdMap.get(status.getViewName());

            // skip statuses of views that are not among the returned views
            if (viewId == null) {
                continue;
            }

            Boolean accelerated = status.isAccelerated();
            Map<String, Integer> skipCountsByReason = status.getSkipResonCounts();
            viewAccelerationStatusViewModels.add(new ViewAccelerationStatusViewModel(viewId, accelerated, skipCountsByReason));
        }

        return viewAccelerationStatusViewModels;
    }

    /**
     * Treats any value at or below 1e-9 as zero, negatives included. Example: 0.0 - 1e-9 is
     * negative, so it returns true; 0.01 - 1e-9 is positive, so it returns false.
     */
    private boolean isZero(Double time) {
        double diff = time - 1e-9;
        return diff <= 0 ? true : false;
    }

    /**
     * Formats with the "0.00" pattern and parses the text back into a Double. DecimalFormat is not
     * thread-safe and this instance is shared by all calls, so each use locks it. The root locale
     * keeps '.' as the separator that Double.valueOf expects. The default rounding is half-even,
     * so 0.125 becomes 0.12.
     */
    private static Double roundToHundredths(Object value) {
        synchronized (s_decimalFormat) {
            return Double.valueOf(s_decimalFormat.format(value));
        }
    }

    /**
     * Refused with ForbiddenOperationException when run-now is disabled on the caller's site;
     * otherwise each distinct workbook is queued for materialization on a background job with the
     * RunNow trigger.
     */
    @RemotedMethod
    @Throttled("api.web.data_acceleration")
    @Instrumented("api.webClient.runDataAccelerationTasks")
    public BatchedVoidActionResultViewModel runDataAccelerationTasks(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids)
    {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        // Ids have the form "workbookId,taskId"; each workbook is run only once.
        List<String> objectIdsDeduped = ids.stream().map(id -> id.split(",")[0]).distinct().collect(Collectors.toList());
        // These ids skip parseAccelerationTaskInfoId: only the text before the first comma is
        // kept, and an id with no comma is used whole. Example: ["12,3", "12,4", "15,#"] runs
        // workbooks "12" and "15".
        return ForEachTargetById.execute(objectId -> {
            m_materializedViewService.materializeObjectOnBackgrounder(user, objectId,
                IMaterializedViewService.MaterializedViewTriggerEvent.RunNow,
                true);
        }, objectIdsDeduped);
    }

    /**
     * Deletes acceleration tasks. Each id has the form "workbookId,taskId", e.g. "1234,333".
     * A taskId of "#" means the workbook has no acceleration task, which is reported as an error.
     */
    @RemotedMethod
    @Instrumented("api.webClient.deleteDataAccelerationTasks")
    public BatchedVoidActionResultViewModel deleteDataAccelerationTasks(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids
        )
    {
        // Each id is split and validated before any service call: a malformed pair fails the
        // precondition, and a non-numeric workbook id makes Integer.parseInt throw.
        return ForEachTargetById.execute2(id -> {
            String[] workbookIdTaskId = parseAccelerationTaskInfoId(id);
            Integer workbookId = Integer.parseInt(workbookIdTaskId[0]);
            String taskId = workbookIdTaskId[1];
            // Checked before the workbook lookup, so no service call is made for a workbook that
            // has no task.
            if (taskId.equals("#")) {
                throw new MaterializedViewException(MaterializedViewErrorCode.WORKBOOK_HAS_NO_ACCELERATION_TASKS,
                        String.format("data-acceleration: workbook %s does not have a task for deletion", workbookId));
            }

            // The delete filter combines task type, workbook target, workbook id, the workbook's
            // own site (read through a lookup as the caller) and the single task id.
            TaskFilterParams taskFilterParams = new TaskFilterParams.TaskFilterParamsBuilder()
                    .addTaskType(ITask.TaskType.MaterializeViewsTask)
                    .setTargetType(ITask.TargetType.Workbook)
                    .setObjectId(workbookId)
                    .setSiteId(m_workbookService.getWorkbook(user, workbookId).getSiteId())
                    .setIds(new ArrayList<Integer>(){{add(Integer.parseInt(taskId));}})
                    .build();

            // Runs as the caller, so the scheduling service applies the caller's permissions to
            // the delete.
            m_schedulingService.deleteTaskUsingParams(user, taskFilterParams);
        }, ids);
    }

    /**
     * For each view id, the view is looked up as the caller to find its workbook, and acceleration
     * is then enabled within that workbook for that one view only.
     */
    @RemotedMethod
    @Instrumented("api.webClient.enableDataAccelerationForViews")
    public BatchedVoidActionResultViewModel enableDataAccelerationForViews(
            IAuthenticatedUser user,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds)
    {
        return ForEachTargetById.execute(viewId -> {
            IView view = m_workbookService.getView(user, viewId);
            m_materializedViewService.enableMaterializedViewsForObject(user, view.getWorkbookId(), false, Sets.newHashSet(viewId));
        }, targetIds);
    }

    /**
     * Thin wrapper; the shared helper with isAllow true does the work.
     */
    @RemotedMethod
    @Instrumented("api.webClient.allowDataAccelerationForViews")
    public BatchedVoidActionResultViewModel allowDataAccelerationForViews(
        IAuthenticatedUser user,
        @PayloadParameter(value = "targetIds", required = true) List<String> targetIds)
    {
        return allowOrDisallowAccelerationForViewsHelper(user, targetIds, true);
    }

    /**
     * Thin wrapper; the shared helper with isAllow false does the work.
     */
    @RemotedMethod
    @Instrumented("api.webClient.disAllowDataAccelerationForViews")
    public BatchedVoidActionResultViewModel disAllowDataAccelerationForViews(
            IAuthenticatedUser user,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds)
    {
        return allowOrDisallowAccelerationForViewsHelper(user, targetIds, false);
    }

    /**
     * Mirror of enableDataAccelerationForViews: resolves each view's workbook as the caller, then
     * disables acceleration for that single view.
     */
    @RemotedMethod
    @Instrumented("api.webClient.disableDataAccelerationForViews")
    public BatchedVoidActionResultViewModel disableDataAccelerationForViews(
            IAuthenticatedUser user,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds)
    {
        return ForEachTargetById.execute(viewId -> {
            IView view = m_workbookService.getView(user, viewId);
            m_materializedViewService.disableMaterializedViewsForObject(user, view.getWorkbookId(), Sets.newHashSet(viewId));
        }, targetIds);
    }


    /**
     * Returns the acceleration state of a view, whether the site has acceleration resources,
     * whether an admin allows acceleration and whether acceleration is recommended.
     * Workbook-level details are only looked up when requested and acceleration could be turned on.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getAccelerationInfoForView")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    @AllowRestrictedTrustedUser
    public ViewDataAccelerationViewModel getAccelerationInfoForView(
        IAuthenticatedUser user,
        @PayloadParameter(value = "viewId", required = true) String viewIdStr,
        @PayloadParameter(value = "workbookLevelInfoNeeded", required = true) boolean workbookLevelInfoNeeded)
    {
        // A non-numeric viewId makes Integer.parseInt throw before any service call.
        Integer viewId = Integer.parseInt(viewIdStr);

        // In the pair returned for the view, left is its acceleration state and right is whether
        // an admin allows acceleration.
        ImmutablePair<IMaterializedViewService.AccelerationState, Boolean> accelerationState
            = m_materializedViewService.findAccelerationStateForViews(Sets.newHashSet(viewId)).get(viewId);

        // Resource availability is checked for the caller's site and does not depend on the view.
        boolean materializedViewsEnabled = m_materializedViewService.hasResource(user.getSiteId(), 1);
        boolean allowedByAdmin = accelerationState.right;
        // Always TRUE unless the ImprovedAccelerationGuidance property is set, in which case the
        // service decides for the view.
        Boolean isAccelerationRecommended = shouldRecommendAcceleration(viewId);
        // These three stay null in the result whenever checkWorkbook is false.
        Boolean credentialEmbedded = null;
        Boolean dataFreshnessSupported = null;
        List<UnsupportedDatasourceType> supportedDatasourceTypes = null;
        // Only query workbook-level details when acceleration could be turned on for the view
        boolean checkWorkbook = (materializedViewsEnabled
            && allowedByAdmin
            && IMaterializedViewService.AccelerationState.Off.equals(accelerationState.left)
            && workbookLevelInfoNeeded
            && Boolean.TRUE.equals(isAccelerationRecommended));
        // Example: resources present, admin allows, state Off, details requested and acceleration
        // recommended, so three extra service calls run; any state other than Off, or a null or
        // FALSE recommendation, skips all three.
        if (checkWorkbook) {
            dataFreshnessSupported = m_materializedViewService.dataFreshnessPolicySupported(user, viewId);
            credentialEmbedded = m_materializedViewService.credentialEmbedded(user, viewId);
            supportedDatasourceTypes = m_materializedViewService.findUnsupportedDatasourceTypes(user, viewId);
        }
        m_logger.info("tableau-materialized-views: acceleration info for view {} is hasResource: {}, allowedByAdmin: {}, isAccelerationRecommended: {}, accelerationState: {}, credentialEmbedded: {}, dataFreshnessSupported: {}, supportedDatasourceTypes: {}",
                viewId, materializedViewsEnabled, allowedByAdmin, isAccelerationRecommended, accelerationState.left, credentialEmbedded, dataFreshnessSupported, supportedDatasourceTypes);
        return new ViewDataAccelerationViewModel(
                viewId,
                accelerationState.left.value(),
                materializedViewsEnabled,
                dataFreshnessSupported,
                allowedByAdmin,
                credentialEmbedded,
                supportedDatasourceTypes,
                isAccelerationRecommended);
    }

    /**
     * Returns TRUE for every view when the property is unset or false; only with it on does the
     * service give a per-view answer.
     */
    private Boolean shouldRecommendAcceleration(Integer viewId) {
        if (!(boolean)m_app.getProperty("features.ImprovedAccelerationGuidance", Boolean.class).orElse(false)) {
           return Boolean.TRUE;
        } else {
           return m_materializedViewService.isAccelerationRecommendedForView(viewId);
        }
    }

    /**
     * Times only the state lookup, logs the elapsed milliseconds, and returns just the state's
     * value for the view.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getAccelerationStateForView")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    @AllowRestrictedTrustedUser
    public ViewDataAccelerationViewModel getAccelerationStateForView(
            IAuthenticatedUser user,
            @PayloadParameter(value = "viewId", required = true) String viewIdStr) {

        Stopwatch tsw = Stopwatch.createStarted();
        Integer viewId = Integer.parseInt(viewIdStr);
        Map<Integer, ImmutablePair<IMaterializedViewService.AccelerationState, Boolean>> accelerationStateMap
                  = m_materializedViewService.findAccelerationStateForViews(Sets.newHashSet(viewId));

        tsw.stop();
        m_logger.info("tableau-materialized-views: getAccelerationStateForView took {} milliseconds.", tsw.elapsed(TimeUnit.MILLISECONDS));

        // Expects the map to hold an entry for viewId; without one, reading left throws
        // NullPointerException.
        return new ViewDataAccelerationViewModel(viewId, accelerationStateMap.get(viewId).left.value());
    }

    /**
     * Reports, as the caller, whether the view's credentials are embedded; a non-numeric viewId
     * throws in Integer.parseInt.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getCredentialEmbedded")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    @AllowRestrictedTrustedUser
    public ViewDataAccelerationViewModel getCredentialEmbedded(
            IAuthenticatedUser user,
            @PayloadParameter(value = "viewId", required = true) String viewIdStr)
    {
        Integer viewId = Integer.parseInt(viewIdStr);
        return new ViewDataAccelerationViewModel(viewId, m_materializedViewService.credentialEmbedded(user, viewId));
    }

    /**
     * For each workbook id, enables scheduled acceleration as the caller. A task on the given
     * schedule is created only when scheduleId is supplied and the service reports that a schedule
     * is needed.
     */
    @RemotedMethod
    @Instrumented("api.webClient.enableWorkbookAcceleration")
    public BatchedVoidActionResultViewModel enableWorkbookAcceleration(
            IAuthenticatedUser user,
            @PayloadParameter(value="scheduleId", required = false) String scheduleId,
            @PayloadParameter(value="targetIds", required = true) List<String> targetIds)
    {
        return ForEachTargetById.execute(targetId -> {
            boolean shouldCreateSchedule = m_materializedViewService.enableForScheduledMaterialization(user, targetId, ITask.TargetType.Workbook);

            if (scheduleId != null && shouldCreateSchedule) {
                // The task is created on the caller's site, with the default priority of the task
                // type's background job type and the caller as the owning user; a non-numeric
                // scheduleId makes Integer.valueOf throw.
                m_schedulingService.findOrCreateTask(user, m_siteService.getSite(user).getId(), Integer.valueOf(scheduleId),
                        ITask.TaskType.MaterializeViewsTask, ITask.TargetType.Workbook, targetId,
                        ITask.TaskType.MaterializeViewsTask.getBackgroundJobType().getDefaultPriority(),
                        null, user.getUserId());
            }
        }, targetIds);
    }

    @RemotedMethod
    @Instrumented("api.webClient.disableWorkbookAcceleration")
    public BatchedVoidActionResultViewModel disableWorkbookAcceleration(
            IAuthenticatedUser user,
            @PayloadParameter(value="targetIds", required = true) List<String> targetIds)
    {
        // Disables acceleration for each workbook as a whole, passing null as the view set, where
        // the per-view methods pass a single view id.
        return ForEachTargetById.execute(targetId -> {
            m_materializedViewService.disableMaterializedViewsForObject(user, targetId, null);
        }, targetIds);
    }

    /**
     * Checks whether the specified workbooks use live data sources, in which case acceleration needs a schedule.
     */
    @RemotedMethod
    @Instrumented("api.webClient.accelerationNeedsSchedule")
    public AccelerationNeedsScheduleViewModel accelerationNeedsSchedule(
        IAuthenticatedUser user,
        @PayloadParameter(value="targetIds", required=true) List<String> targetIds)
    {
        // Every id must be numeric or Integer.parseInt throws; the result is one flag for all the
        // given workbooks together, not one per workbook.
        List<Integer> workbookIds = targetIds.stream().map(Integer::parseInt).collect(Collectors.toList());
        boolean hasLiveDatasource = m_workbookService.workbooksUseLiveDatasources(workbookIds);
        return new AccelerationNeedsScheduleViewModel(hasLiveDatasource);
    }

    /**
     * Sets the schedule of the acceleration task for each "workbookId,taskId" id.
     * If the taskId is "#", a task on the schedule is created for the workbook when one is needed.
     */
    @RemotedMethod
    @Instrumented("api.webClient.setDataAccelerationTasksSchedule")
    public BatchedVoidActionResultViewModel setDataAccelerationTasksSchedule(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter("scheduleId") String scheduleIdIn)
    {
        // Parsed once before the loop, so the same schedule is applied to every id.
        int scheduleId = UtilMethods.fromString(scheduleIdIn);
        return ForEachTargetById.execute2(id -> {
            String[] workbookIdTaskId = parseAccelerationTaskInfoId(id);
            int workbookId = Integer.parseInt(workbookIdTaskId[0]);
            String taskId = workbookIdTaskId[1];
            if (taskId.equals("#")) {
                // the workbook has no task yet; create one if it should have one

                if (m_materializedViewService.shouldCreateMaterializeViewsTaskForObject(user, workbookId, ITask.TargetType.Workbook)) {
                    // The new task goes on the workbook's own site, found through a lookup as the
                    // caller, with the task type's default priority and the caller as the owning
                    // user.
                    m_schedulingService.findOrCreateTask(user, m_workbookService.getWorkbook(user, workbookId).getSiteId(),
                            scheduleId,
                            ITask.TaskType.MaterializeViewsTask,
                            ITask.TargetType.Workbook,
                            workbookId,
                            ITask.TaskType.MaterializeViewsTask.getBackgroundJobType().getDefaultPriority(),
                            null,
                            user.getUserId());
                }
            } else {
                // Only a numeric task id reaches this line, since "#" is handled above; the task
                // is moved to the new schedule for this workbook.
                m_schedulingService.updateTask(user, Integer.parseInt(taskId), scheduleId, null,
                        ITask.TargetType.Workbook, workbookId);
            }

        }, ids);
    }

    /**
     * "accelerationTaskInfoId" is a string with format workbookId,accelerationTaskId
     * @param accelerationTaskInfoId
     * @return Array containing workbookId String at [0] and accelerationTaskId at [1]
     */
    private String[] parseAccelerationTaskInfoId(String accelerationTaskInfoId) {
        // split(",") drops trailing empty strings, so "12," gives one element and fails the length
        // check, and "12,3,4" gives three and fails too. ",3" gives ["", "3"] and is caught by the
        // empty workbookId check; each failure throws IllegalArgumentException.
        String[] workbookIdTaskId = accelerationTaskInfoId.split(",");
        Preconditions.checkArgument(workbookIdTaskId.length == 2, "Acceleration task info id should be in the form of \"workbookId,taskId\".");
        Preconditions.checkArgument(!org.apache.commons.lang.StringUtils.isEmpty(workbookIdTaskId[0]), "workbookId in acceleration task info id string should not be null or empty");
        Preconditions.checkArgument(!org.apache.commons.lang.StringUtils.isEmpty(workbookIdTaskId[1]), "taskId in acceleration task info id string should not be null or empty");
        return workbookIdTaskId;
    }

    /**
     * End point to fetch most recent acceleration and refresh time for a view
     */
    @RemotedMethod
    @Instrumented("api.webClient.getTimestampsForAccelerationAndRefresh")
    @AllowRestrictedTrustedUser
    public ViewAccelerationRefreshTimestampViewModel getTimestampsForAccelerationAndRefresh(
        IAuthenticatedUser user,
        @PayloadParameter(value = "viewId", required = true) String viewIdStr)
    {
        // A non-numeric viewId makes Integer.parseInt throw before the service is called.
        Integer viewId = Integer.parseInt(viewIdStr);

        // The pair's left and right values become the acceleration and refresh timestamps, in that
        // order.
        ImmutablePair<Date, Date> dates = m_materializedViewService.getTimestampsForAccelerationAndRefresh(user, viewId);
        return new ViewAccelerationRefreshTimestampViewModel(dates.left, dates.right);
    }

    /**
     * Shared by the allow and disallow endpoints, with isAllow choosing between them. Each view id
     * is resolved as the caller to find its workbook, and the change is limited to that single
     * view.
     */
    private BatchedVoidActionResultViewModel allowOrDisallowAccelerationForViewsHelper(
            IAuthenticatedUser user,
            List<String> targetIds,
            boolean isAllow)
    {
        return ForEachTargetById.execute(viewId -> {
            IView view = m_workbookService.getView(user, viewId);
            m_materializedViewService.allowOrDisAllowMaterializedViewsForObject(user, view.getWorkbookId(),
                Sets.newHashSet(viewId), isAllow);
        }, targetIds);
    }

    /**
     * Find the number of sheets on the user's site enabled for acceleration
     */
    @RemotedMethod
    @Instrumented("api.webClient.findNumberOfSheetsEnabledForAcceleration")
    public AccelerationCountsViewModel findNumberOfSheetsEnabledForAcceleration(IAuthenticatedUser user)
    {
        // Counts sheets enabled for acceleration on the caller's site only.
        return new AccelerationCountsViewModel(m_materializedViewService.findNumOfEnabledSheets(user.getSiteId()));
    }

    @RemotedMethod
    @Instrumented("api.webClient.findAcceleratedViewLimitInfo")
    public AcceleratedViewLimitViewModel findAcceleratedViewLimitInfo(IAuthenticatedUser user)
    {
        // Site settings and the enabled-sheet count are both read for the caller's site. The
        // result combines whether the per-site limit is on, the limit value and the current count.
        int siteId = user.getSiteId();

        MaterializedViewsSiteSettings siteSettings = m_materializedViewService.fetchViewsLimitSiteSettings(siteId);
        int acceleratedViewsCount = m_materializedViewService.findNumOfEnabledSheets(siteId);

        return new AcceleratedViewLimitViewModel(
                siteSettings.getViewsLimitPerSiteForAccelerationEnabled(),
                siteSettings.getViewsLimitPerSiteForAcceleration(),
                acceleratedViewsCount);
    }
}
