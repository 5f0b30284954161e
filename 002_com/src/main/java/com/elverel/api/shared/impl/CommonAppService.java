/*
 * Acts as a shared application-layer helper between request handlers and the domain services
 * passed to its constructor, mostly delegating and reshaping what they return. Its largest job
 * builds the recent-items payload: usage records are read and split by content type, and each type
 * is fetched again through its own service using the caller's filters plus an id filter. The ids
 * that survive those fetches then trim the usage list, and owners, parent workbooks, default
 * views, favorites and view stats are attached. Datasource id filters are rewritten from unified
 * data connection ids to published datasource ids before workbook queries. Metric and flow
 * handling depends on the MetricsProxy and FlowsInVizportalRecents feature flags, checked for the
 * user's site.
 */
package com.elverel.api.shared.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.remoting.IResponseContext;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.api.webclient.viewmodels.SessionViewModel;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.ILimitedWorkbook;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteCustomizationService;
import com.elverel.domain.site.ISiteLogo;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.ILoginAppService;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.webclient.PayloadParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed singleton, so every request shares one instance. The fields hold only injected
 * services, and the methods keep per-call state in locals.
 */
@Component
public class CommonAppService {
    private final Logger m_logger = LoggerFactory.getLogger(CommonAppService.class);

    /**
     * Supplies the maximum page size used for every fetch, and the header logo link for custom
     * logos.
     */
    private IAppConfig m_app;
    
    private IAuthorizationService m_authorizationService;
    private IProjectService m_projectService;
    private IDataConnectionService m_dataConnectionService;
    private IUsageService m_usageService;
    private IUserService m_userService;
    private IWorkbookService m_workbookService;
    private IMixedContentSearchService m_contentService;

    private final IInternationalizationService m_i18nService;
    private final ILoginAppService m_loginAppService;
    private final ISystemUserService m_systemUserService;
    private final IAsyncJobService m_asyncJobService;
    private final ISiteCustomizationService m_siteCustomizationService;
    private final IUserManagementService m_userManagementService;


    /**
     * Empty when no metric service bean exists, and Optional.get() then throws
     * NoSuchElementException. Each read of it in this class sits behind a MetricsProxy feature
     * check.
     */
    private Optional<IMetricService> m_metricService;

    private final IFeatureActivationService m_featureActivationService;
    private final SessionInfoAppService m_sessionInfoAppService;
    private final IFlowService m_flowService;
    /**
     * Runs a supplier scoped to one site id; login uses it so session info is built for the site
     * the user just signed into.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Runs a supplier that may read across sites; createIdToWorkbookMap needs it because its
     * workbook ids can belong to different sites.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private IFavoritesService m_favoritesService;


    /**
     * Spring calls this with every collaborator. Taking the metric service as an Optional lets the
     * bean be created even when no metric service is registered.
     */
    @Autowired
    CommonAppService(IAppConfig appConfig,
                     IAuthorizationService authorizationService,
                     IMixedContentSearchService contentService,
                     IProjectService projectService,
                     IDataConnectionService dataConnectionService,
                     IUsageService usageService,
                     IUserService userService,
                     IWorkbookService workbookService,
                     IInternationalizationService i18nService,
                     ILoginAppService loginAppService,
                     ISystemUserService systemUserService,
                     IAsyncJobService asyncJobService,
                     ISiteCustomizationService siteCustomizationService,
                     IUserManagementService userManagementService,
                     Optional<IMetricService> metricService,
                     IFavoritesService favoritesService,
                     IFeatureActivationService featureActivationService,
                     SessionInfoAppService sessionInfoAppService,
                     IFlowService flowService,
                     ISingleSiteQueryHandler singleSiteQueryHandler,
                     ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_app = appConfig;
        m_authorizationService = authorizationService;
        m_contentService = contentService;
        m_projectService = projectService;
        m_dataConnectionService = dataConnectionService;
        m_usageService = usageService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_i18nService = i18nService;
        m_loginAppService = loginAppService;
        m_systemUserService = systemUserService;
        m_asyncJobService = asyncJobService;
        m_siteCustomizationService = siteCustomizationService;
        m_userManagementService = userManagementService;

        m_metricService = metricService;

        m_favoritesService = favoritesService;

        m_featureActivationService = featureActivationService;
        m_sessionInfoAppService = sessionInfoAppService;
        m_flowService = flowService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }


    /**
     * Checks the FilterParams for datasourceId clauses and converts unified data connection ids
     * to published datasource ids.
     *
     * @param filterParams must not be null
     * @return filterParams with datasourceId converted to published datasource id
     * if it is a unified datasource id
     */
    public FilterParams transformDatasourceIdInFilterParams(FilterParams filterParams) {
        // Only clauses on datasourceId (case-insensitive) using EQUALS, HAS or IN are rewritten,
        // and each clause object is changed in place. The same FilterParams is returned, so
        // callers may ignore the result or chain it.
        filterParams.clauses.stream()
                .filter(fc -> "datasourceId".equalsIgnoreCase(fc.fieldShortName) &&
                        (fc.operator == FilterClause.Operator.EQUALS || fc.operator == FilterClause.Operator.HAS || fc.operator == FilterClause.Operator.IN))
                .forEach(fc -> {
                    // IN clauses hold a list in fc.values, while EQUALS and HAS hold one id in
                    // fc.value; the two branches handle those two shapes.
                    if (fc.operator == FilterClause.Operator.IN) {
                        // each dcid can either be a regular published datasource id or a unified datasource id
                        List<Integer> unifiedDataConnectionIds =
                                fc.values.stream().map(UtilMethods::fromString).collect(Collectors.toList());
                        // The list is rebuilt from the service result, so its size and order
                        // follow what getDatasourceIdsFromUnifiedDataConnectionIds returns. For
                        // example, if the service maps 12 to 7 and leaves 40 as 40, ["12","40"]
                        // becomes ["7","40"].
                        fc.values.clear(); // dump them all out to keep things simple

                        // this call will return the real published datasources out of all of this
                        Collection<Integer> unifiedDataConnectionIdsAsDataConnectionIds =
                                m_dataConnectionService.getDatasourceIdsFromUnifiedDataConnectionIds(unifiedDataConnectionIds);

                        // these are all (specifically) published datasources
                        unifiedDataConnectionIdsAsDataConnectionIds.stream()
                                .map(Object::toString)
                                .forEach(fc.values::add);

                    } else {
                        // possibly a unified datasource id
                        int unifiedDcidOrRegularDsid = UtilMethods.fromString(fc.value);
                        // The service takes either kind of id and returns the published datasource
                        // id, which is written back as a decimal string.
                        int canonicalDcid = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(unifiedDcidOrRegularDsid);
                        fc.value = Integer.toString(canonicalDcid);
                    }
                });
        // Same instance that was passed in, now holding the rewritten clauses.
        return filterParams;
    }


    /**
     * This will track a view, workbook, metric or flow in the usage table with the metadata filled in.
     * @param user
     * @param resourceId
     * @param contentType - ContentType.VIEW, ContentType.WORKBOOK, ContentType.METRIC or ContentType.FLOW
     */
    public void markRecentlyViewed(IAuthenticatedUser user, int resourceId, ContentType contentType) {
        // The id and name are read from the fetched object rather than the arguments, so a
        // resource the user cannot fetch fails here before any usage is recorded.
        m_logger.debug("marking " + contentType.name() + " with id " + resourceId + " as recent");
        // Each tracked type is fetched through its own service on the caller's behalf before its
        // usage is recorded. Any type other than the four handled raises
        // InvalidParameterException.
        switch (contentType) {
            case WORKBOOK: // fetch workbook
                IWorkbook workbook = m_workbookService.getWorkbook(user, resourceId);
                m_usageService.recordUsage(user, contentType, workbook.getId(), workbook.getName());
                break;
            case VIEW: // fetch view
                IView view = m_workbookService.getView(user, resourceId);
                m_usageService.recordUsage(user, contentType, view.getId(), view.getName());
                break;
            case METRIC:
                // Metrics are recorded only when MetricsProxy is active for the user's site;
                // otherwise FeatureNotEnabledException is thrown and nothing is recorded.
                if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
                    IMetric metric = m_metricService.get().getMetric(user, resourceId);
                    m_usageService.recordUsage(user, contentType, metric.getId(), metric.getName());
                } else {
                    throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
                }
                break;
            case FLOW:
                // Flows need FlowsInVizportalRecents active on the user's site, or the call fails
                // with FeatureNotEnabledException.
                if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
                    IFlow flow = m_flowService.getFlow(user, resourceId);
                    m_usageService.recordUsage(user, contentType, flow.getId(), flow.getName());
                } else {
                    throw new FeatureNotEnabledException("FlowsInRecents feature flag is not set/enabled");
                }
                break;
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, contentType + " is not tracked for being recently viewed.");
        }
    }

    /**
     * Resolves a luid to the integer database id by loading the object as the given user. Only
     * WORKBOOK and VIEW produce an id; every other content type throws InvalidParameterException
     * with UNEXPECTED_RESOURCE_TYPE.
     */
    public int convertLuidToDbId(IAuthenticatedUser user, String resourceLuid, ContentType contentType) {
        m_logger.debug("converting " + contentType.name() + " with luid " + resourceLuid + " to id");
        switch (contentType) {
            case WORKBOOK: // fetch workbook
                IWorkbook workbook = m_workbookService.getWorkbookByLuid(user, resourceLuid);
                return workbook.getId();
            case VIEW: // fetch view
                IView view = m_workbookService.getViewByLuid(user, resourceLuid);
                return view.getId();
            case FLOW: // TODO - implement this for others
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "haven't implemented this yet");
            case DATASOURCE:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "haven't implemented this yet");
            case PROJECT:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "haven't implemented this yet");
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "Did not recognize the resource type " + contentType);
        }
    }

    /**
     * Fetches the workbooks as the service process user inside a cross-site query and keys them by
     * id. Ids with no matching workbook are simply absent from the map; if the service returned
     * the same id twice, the later workbook would replace the earlier one.
     */
    public Map<Integer, IWorkbook> createIdToWorkbookMap(Collection<Integer> uniqueWorkbookIds) {
        // the workbook ids can span multiple sites
        Collection<IWorkbook> workbooks =
                m_crossSiteQueryHandler.makeCrossSiteQuery(("This call accepts workbookIds across multiple sites"),
                                          () -> m_workbookService.getWorkbooksForIds(m_authorizationService.getAuthenticatedServiceProcessUser(), uniqueWorkbookIds));
        // A plain HashMap, so the caller gets a mutable map with no ordering.
        Map<Integer, IWorkbook> map = Maps.newHashMap();
        for (IWorkbook workbook : workbooks) {
            map.put(workbook.getId(), workbook);
        }
        return map;
    }

    /**
     * Builds everything the recent-items view needs in one pass. Usage records are fetched, each
     * type is re-queried with the caller's filters narrowed by id, and the ids that come back
     * decide which usage records survive. A null filterParams means no extra filters, and a null
     * viewStatParams skips view stats. When nothing survives, an empty RecentItemsData is
     * returned.
     */
    public RecentItemsData collectDataForAllRecentItems(IAuthenticatedUser user,
                                                        Set<ContentType> objectTypes,
                                                        FilterParams filterParams,
                                                        List<String> viewStatParams) {
        // The four recentlyUsed*Ids lists hold only ids that came back from the filtered fetches,
        // while the allRecentlyUsed*Ids lists hold every id from the usage records; the gap
        // between them is what the filters removed.
        List<IView> viewsToReturn = new ArrayList<>();
        List<IMetric> metricsToReturn = new ArrayList<>();
        Set<Integer> flowFavorites = new HashSet<>();

        List<Integer> recentlyUsedViewIds = new ArrayList<>();
        List<Integer> recentlyUsedWorkbookIds = new ArrayList<>();
        List<Integer> recentlyUsedMetricIds = new ArrayList<>();
        List<Integer> recentlyUsedFlowIds = new ArrayList<>();

        List<Integer> allRecentlyUsedViewIds = new ArrayList<>();
        List<Integer> allRecentlyUsedWorkbookIds = new ArrayList<>();
        List<Integer> allRecentlyUsedMetricIds = new ArrayList<>();
        List<Integer> allRecentlyUsedFlowIds = new ArrayList<>();

        // Owner ids are collected from views, workbooks, metrics and flows, and may repeat; they
        // are resolved to users in one call near the end.
        List<Integer> idsOfAllOwnersToReturn = new ArrayList<>();
        List<Integer> idsOfWorkbooksReferencedByViews = new ArrayList<>();

        // Assigned only inside the branches that run when there are ids of that type.
        PageOfItems<IView> viewsPage;
        PageOfItems<IWorkbook> workbooksPage;

        // get recently used resources
        List<IRecentlyUsedResource> recentlyUsedResources = m_usageService.getRecentlyUsedResourcesOfTypes(user, objectTypes);
        // Counts every usage record before any filtering; the later debug line shows how many
        // remain.
        m_logger.debug("This user has a total of {} recently used resources", recentlyUsedResources.size());

        // parse out ids of the recently used resources
        for (IRecentlyUsedResource curUsage : recentlyUsedResources) {
            // A metric or flow record while its feature flag is off aborts the whole call with
            // FeatureNotEnabledException instead of skipping that record.
            switch (curUsage.getType()) {
                case WORKBOOK:
                    allRecentlyUsedWorkbookIds.add(curUsage.getResourceId());
                    break;
                case VIEW:
                    allRecentlyUsedViewIds.add(curUsage.getResourceId());
                    break;
                case METRIC:
                    if (m_featureActivationService.isFeatureActive(
                        "MetricsProxy", user.getSiteId())) {
                        allRecentlyUsedMetricIds.add(curUsage.getResourceId());
                    } else {
                        throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
                    }
                    break;
                case FLOW:
                    if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
                        allRecentlyUsedFlowIds.add(curUsage.getResourceId());
                    } else {
                        throw new FeatureNotEnabledException("FlowsInVizportalRecents feature flag not set/enabled");
                    }
                    break;
                default:
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_RESOURCE_TYPE, "only workbooks, views, metrics, and flows should be in IRecentlyUsed");
            }
        }

        // create filter for fetching views, both for favorites and those by id
        // first, get any field values they were already filtering by
        List<FilterClause> filterClauses = new ArrayList<>();
        // Without filterParams the shared clause list stays empty, so each type is filtered by id
        // alone.
        if (filterParams != null) { // some callers don't set any filters
            filterClauses.addAll(filterParams.clauses);
        }

        // make clones of the views filtering clauses provided on the request
        FilterParams viewFilterParams = new FilterParams(new ArrayList(filterClauses));
        // make clones of the workbooks filtering clauses provided on the request
        FilterParams workbookFilterParams = new FilterParams(new ArrayList(filterClauses));
        // make clones of the metrics filtering clauses provided on the request
        FilterParams metricFilterParams = new FilterParams(new ArrayList(filterClauses));
        // make clones of the flow filtering clauses provided on the request
        FilterParams flowFilterParams = new FilterParams(new ArrayList(filterClauses));

        // VIEWS: fetch recently used views
        UtilMethods.debugLogCollectionValues(m_logger, allRecentlyUsedViewIds, "view ids");
        // Stays empty when the user has no recent views, which later makes the favorites, stats
        // and limited-workbook steps no-ops for views.
        viewsToReturn = new ArrayList<>();
        // Skipping the fetch for zero ids avoids an empty id filter reaching the workbook service.
        if (allRecentlyUsedViewIds.size() > 0) {
            // special case: favorites are requested at the filter level
            if (hasFavoriteFilterParam(viewFilterParams)) {
                // get the favorites, but then instead of emptying the filter clause, put in favorite ids
                List<Integer> favoriteViewIds = m_favoritesService.getTargetIdsByUserAndType(user, ContentType.VIEW).stream().collect(Collectors.toList());
                // The isFavorite clause is dropped and replaced by an id filter, so the view
                // service never sees isFavorite. For example, recent views {3,5} with favorites
                // {5,9} fetch 5 and 9; viewsToReturn then holds both, and usage record 3 is
                // trimmed later.
                viewFilterParams = removeFavoriteFilterParam(viewFilterParams);
                // add ids as "in" filter by id
                viewFilterParams = UtilMethods.addIdsToIncludeInFilterParams(favoriteViewIds, viewFilterParams);

            } else { // normal flow
                // The normal case restricts the caller's filters to the recently used view ids.
                viewFilterParams =
                        UtilMethods.addIdsToIncludeInFilterParams(allRecentlyUsedViewIds, viewFilterParams);
            }
            // fetch the views using all view ids
            viewsPage = m_workbookService.getViewsForUserSite(user,
                                                              viewFilterParams,
                                                              null,
                                                              DomainObjects.createPagingParamsWithMaxPageSize(m_app));
            // collect the ids, owners and parent workbooks of the fetched views
            for (IView curView : viewsPage.itemsInPage) {
                // These ids, not the usage ids, decide which view usage records survive the
                // trimming further down.
                recentlyUsedViewIds.add(curView.getId());
                idsOfAllOwnersToReturn.add(curView.getOwnerId());
                // Parent workbook ids may repeat when several views share a workbook; they are
                // reduced against the fetched workbooks later.
                idsOfWorkbooksReferencedByViews.add(curView.getWorkbookId());
                viewsToReturn.add(curView);
            }
            m_logger.debug("We fetched {} recent views to be returned", viewsToReturn.size());
        }


        // WORKBOOKS: fetch recently used workbooks
        UtilMethods.debugLogCollectionValues(m_logger, allRecentlyUsedWorkbookIds, "workbook ids");
        // Grows in two stages: the recent workbooks fetched here, then parent workbooks of
        // returned views that were not already fetched.
        List<IWorkbook> workbooksToReturn  = new ArrayList<>();
        // Same pattern as views: a favorites request swaps in favorite ids, and otherwise the
        // recent workbook ids narrow the request.
        if (allRecentlyUsedWorkbookIds.size() > 0) {
            // are favorites requested in the filter?
            if (hasFavoriteFilterParam(workbookFilterParams)) {
                List<Integer> favoriteWorkbookIds = m_favoritesService.getTargetIdsByUserAndType(user, ContentType.WORKBOOK).stream().collect(Collectors.toList());
                workbookFilterParams = removeFavoriteFilterParam(workbookFilterParams);
                // add ids as "in" filter by id
                workbookFilterParams = UtilMethods.addIdsToIncludeInFilterParams(favoriteWorkbookIds, workbookFilterParams);

            } else { // normal flow
                // Adds the recent workbook ids as an inclusion filter on top of the caller's
                // workbook clauses.
                workbookFilterParams =
                        UtilMethods.addIdsToIncludeInFilterParams(allRecentlyUsedWorkbookIds, workbookFilterParams);
            }
            // the workbook filters could use unified datasource ids;
            // they should be converted to published datasource ids
            FilterParams transformedFilterParams = transformDatasourceIdInFilterParams(workbookFilterParams);
            // Only one page is requested, sized to the configured maximum, so results beyond that
            // page are not fetched.
            workbooksPage =
                    m_workbookService.getWorkbooksForUser(user,
                                                          transformedFilterParams,
                                                          DomainObjects.emptySortClause(),
                                                          DomainObjects.createPagingParamsWithMaxPageSize(m_app));
            // collect the ids and owners of the fetched workbooks
            for (IWorkbook curWorkbook : workbooksPage.itemsInPage) {
                // Collected separately so the parent-workbook step can skip workbooks that are
                // already present.
                recentlyUsedWorkbookIds.add(curWorkbook.getId());
                idsOfAllOwnersToReturn.add(curWorkbook.getOwnerId());
                workbooksToReturn.add(curWorkbook);
            }
            m_logger.debug("We fetched {} recent workbooks to be returned", workbooksToReturn.size());
        }

        // METRICS: fetch recently used metrics
        if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
            UtilMethods.debugLogCollectionValues(m_logger, allRecentlyUsedMetricIds, "metric ids");
            // Metrics and flows are fetched only when at least one recent id of that type exists.
            if (allRecentlyUsedMetricIds.size() > 0) { // if there are recently used metrics
                // Unlike views and workbooks, an isFavorite clause is only dropped here, not
                // turned into favorite ids, so metrics stay narrowed to the recent ids alone.
                metricFilterParams = UtilMethods.addIdsToIncludeInFilterParams(allRecentlyUsedMetricIds, metricFilterParams);
                // The favorites check runs after the id filter is added, and it only controls
                // whether the isFavorite clause is removed.
                if (hasFavoriteFilterParam(metricFilterParams)) {
                    metricFilterParams = removeFavoriteFilterParam(metricFilterParams);
                }
                // Safe to call get() here only because this block is inside the MetricsProxy check
                // that guards the metric service.
                PageOfItems<IMetric> metricsPage = m_metricService.get().getMetricsForUser(user,
                                                                                           metricFilterParams,
                                                                                           DomainObjects.emptySortClause(),
                                                                                           DomainObjects.createPagingParamsWithMaxPageSize(m_app));

                // Every returned metric counts as recently used and contributes its owner to the
                // owner lookup.
                for (IMetric curMetric : metricsPage.itemsInPage) {
                    recentlyUsedMetricIds.add(curMetric.getId());
                    idsOfAllOwnersToReturn.add(curMetric.getOwnerId());
                    metricsToReturn.add(curMetric);
                }
                // May be fewer than the recent metric ids if the caller's filters or the service
                // excluded some.
                m_logger.debug("We fetched {} recent metrics to be returned", metricsToReturn.size());
            }
        }

        // Collect Metric favorites
        Set<Integer> allMetricFavorites = m_favoritesService.getTargetIdsByUserAndType(user, ContentType.METRIC);
        // Intersects the user's metric favorites with the metrics being returned; with no metrics
        // returned the set is empty even if favorites exist.
        Set<Integer> metricFavorites = metricsToReturn.stream().filter(metric -> allMetricFavorites.contains(metric.getId()))
                                                      .map(IMetric::getId).collect(Collectors.toSet());

        // FLOWS - fetch recently used flows
        List<IFlow> flowsToReturn = new ArrayList<>();
        // Flows follow the metric pattern: the id filter comes first, and any isFavorite clause is
        // then removed rather than expanded.
        if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
            // Logs the flow ids taken from the usage records, before the flow service applies the
            // filters.
            UtilMethods.debugLogCollectionValues(m_logger, allRecentlyUsedFlowIds, "flow ids");
            // With no recent flows the service call and the favorites lookup are both skipped, and
            // flowFavorites stays the empty set.
            if (allRecentlyUsedFlowIds.size() > 0) { // if there are recently used flows
                flowFilterParams =
                    UtilMethods.addIdsToIncludeInFilterParams(allRecentlyUsedFlowIds, flowFilterParams);
                // An isFavorite clause on this list is only removed, so flows are not narrowed to
                // favorites.
                if (hasFavoriteFilterParam(flowFilterParams)) {
                    flowFilterParams = removeFavoriteFilterParam(flowFilterParams);
                }
                // Drafts are excluded by the service, so a recently used draft drops out here and
                // its usage record is trimmed later.
                PageOfItems<IFlow> flowsPage = m_flowService.getFlowsWithoutDraftsForUser
                    (user, flowFilterParams, DomainObjects.emptySortClause(), DomainObjects.createPagingParamsWithMaxPageSize(m_app));

                // Each returned flow adds its id to the kept set and its owner to the owner
                // lookup.
                for (IFlow curFlow : flowsPage.itemsInPage) {
                    recentlyUsedFlowIds.add(curFlow.getId());
                    idsOfAllOwnersToReturn.add(curFlow.getOwnerId());
                    flowsToReturn.add(curFlow);
                }
                // May be lower than the recent flow id count when filters or drafts removed some.
                m_logger.debug("We fetched {} recent flows to be returned", flowsToReturn.size());
                // Flow favorites are computed inside this branch, so they stay empty whenever no
                // flows were fetched.
                Set<Integer> allFlowFavorites = m_favoritesService.getTargetIdsByUserAndType(user, ContentType.FLOW);
                // Keeps only favorite ids that belong to flows being returned.
                flowFavorites = flowsToReturn.stream().filter(flow -> allFlowFavorites.contains(flow.getId()))
                                                     .map(IFlow::getId).collect(Collectors.toSet());
            }
        }

        // the filters applied might exclude any number of the recently used resources

        // if no recent items are left after filtering, we're done
        if (recentlyUsedWorkbookIds.size() == 0 && recentlyUsedViewIds.size() == 0 && recentlyUsedMetricIds.size() == 0 && recentlyUsedFlowIds.size() == 0) {
            // if recently used items exist, but are filtered out, we return empty lists
            return new RecentItemsData();
        }

        // service process user for the user's site, used to fetch the default views
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // favorites among the views being returned
        Set<Integer> allFavorites = m_workbookService.getFavoriteViewIds(user);
        // Marks which returned views are favorites by intersecting with all of the user's favorite
        // view ids.
        Set<Integer> viewFavorites = viewsToReturn.stream().filter(view -> allFavorites.contains(view.getId()))
                                                           .map(IView::getId).collect(Collectors.toSet());

        // if view stats were requested and there are views to return, fetch them
        Map<String, Long> viewsStatsMap;
        // Stats are read with viewFilterParams as it stands after the id or favorite filter was
        // added, so they cover the same views that were fetched.
        if ((viewStatParams != null) && (viewsToReturn.size() > 0)) {
            // Keys and contents of the stats map are defined by the workbook service; a stats
            // request with no views gives an empty map instead.
            viewsStatsMap = m_workbookService.getViewMaxStatsMap(user, viewFilterParams, viewStatParams);
        } else { // not filling in
            // An empty map keeps RecentItemsData free of null stats.
            viewsStatsMap = new HashMap<>();
        }

        // skip the workbooks that were already fetched
        idsOfWorkbooksReferencedByViews.removeAll(recentlyUsedWorkbookIds);

        // some views might have parent workbooks that weren't in the recently used list,
        // but will have to be provided for all of the viz history items to render
        // so, we'll add those referenced workbooks if there were any
        if (idsOfWorkbooksReferencedByViews.size() > 0) {
            // create filter for fetching the referenced workbooks by id
            FilterParams workbooksReferencedByViewsFilterParam = UtilMethods.addIdsToIncludeInFilterParams(idsOfWorkbooksReferencedByViews, null);

            // With no datasourceId clause in this filter, the rewrite leaves it unchanged.
            FilterParams transformedFilterParams = transformDatasourceIdInFilterParams(workbooksReferencedByViewsFilterParam);

            // Fetched as the user, so only parent workbooks the user can see come back.
            PageOfItems<IWorkbook> workbooksReferencedByViewsPage =
                    m_workbookService.getWorkbooksForUser(user,
                                                          transformedFilterParams,
                                                          DomainObjects.emptySortClause(),
                                                          DomainObjects.createPagingParamsWithMaxPageSize(m_app));

            // These workbooks are not added to recentlyUsedWorkbookIds, so they do not keep any
            // usage record alive below.
            workbooksToReturn.addAll(workbooksReferencedByViewsPage.itemsInPage);
        }
        // The count includes both recent workbooks and parent workbooks of returned views.
        m_logger.debug("Added referenced workbooks, now have a total of {}", workbooksToReturn.size());

        // filter down our recentlyUsedResources list to only those we're interested in
        // (some must have been excluded in post filtration due to the client having additional view/workbook filters)
        recentlyUsedResources.removeIf(resource -> resource.getType() == ContentType.VIEW && !recentlyUsedViewIds.contains(resource.getResourceId()));
        // Workbook usage records survive only when the workbook itself was fetched as recent, not
        // when it was pulled in as a parent.
        recentlyUsedResources.removeIf(resource -> resource.getType() == ContentType.WORKBOOK && !recentlyUsedWorkbookIds.contains(resource.getResourceId()));
        // Metric and flow trimming is gated by the same flags that guarded their fetches.
        if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
            recentlyUsedResources.removeIf(resource -> resource.getType() == ContentType.METRIC && !recentlyUsedMetricIds.contains(resource.getResourceId()));
        }
        // With the flag off, no flow ids were collected, so the trimming is skipped instead of
        // removing every flow record.
        if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
            recentlyUsedResources.removeIf(resource -> resource.getType() == ContentType.FLOW && !recentlyUsedFlowIds.contains(resource.getResourceId()));
        }
        // This is the number of usage records handed back in the result.
        m_logger.debug("After filtering, we have {} recent items to return", recentlyUsedResources.size());
        // Resolved in one call for all owner ids, with duplicate users collapsed by distinct().
        List<IUser> ownersToReturn;
        // Limited user visibility is not fatal: the owners list becomes empty and the rest of the
        // payload is still returned.
        try {
            // The owner id list can repeat ids, so distinct() is applied to the users the service
            // returns.
            ownersToReturn = m_userService.getUsers(user, idsOfAllOwnersToReturn).stream().distinct().collect(Collectors.toList());
            m_logger.debug("Returning {} owners", ownersToReturn.size());
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
            // user can't access the owners, but doesn't get blocked from accessing viewmodel items because of that
            ownersToReturn = ImmutableList.of();
            // An immutable empty list takes the place of the owners, so callers should not try to
            // add to it.
            m_logger.debug("Returning an empty list because user visibility is LIMITED and user is not an admin or creator");
        }
        // Parent workbooks and recent workbooks could overlap in ids, so distinct() keeps each id
        // once in the default-view request.
        List<Integer> idsOfWorkbooksToReturn = workbooksToReturn.stream().map(IWorkbook::getId).distinct().collect(Collectors.toList());
        // Looked up as the service process user, so a default view is found even when the
        // requesting user could not list it.
        Map<Integer, IView> defaultViews = m_workbookService.getDefaultViewsForWorkbooks(serviceUser, idsOfWorkbooksToReturn, true);

        // Built only from the recently used view ids; workbooks fetched on their own add nothing
        // here.
        List<ILimitedWorkbook> limitedWorkbooks;
        // Skips the call when no views survived the filters.
        if (!recentlyUsedViewIds.isEmpty()) {
            limitedWorkbooks =
                m_workbookService.getLimitedWorkbooksForViewIds(user,
                                                                recentlyUsedViewIds);
        } else {
            // An empty mutable list stands in when there are no views.
            limitedWorkbooks = new ArrayList<>();
        }
        // Logs the count of limited workbooks fetched for the surviving views.
        m_logger.debug("fetched {} limited workbook models", limitedWorkbooks.size());
        // Every collection passed here is non-null; the favorite sets and stats map may be empty.
        RecentItemsData recentItemsData = new RecentItemsData(recentlyUsedResources,
                                                              viewsToReturn,
                                                              workbooksToReturn,
                                                              defaultViews,
                                                              viewFavorites,
                                                              viewsStatsMap,
                                                              ownersToReturn,
                                                              limitedWorkbooks,
                                                              metricsToReturn,
                                                              metricFavorites,
                                                              flowsToReturn,
                                                              flowFavorites);
        // The same object built just above, holding the trimmed usage list and all related data.
        return recentItemsData;
    }


    /**
     * Gets the mixed content items for the user.
     */
    public PageOfItems<IMixedContentItem> getMixedContents(IAuthenticatedUser user,
                                                     FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses,
                                                     PagingParams pagingParams) {
        // Passes filters, sort clauses and paging straight through; any shaping of the result is
        // done by the content service.
        return m_contentService.getContent(user, filterParams, sortOrderClauses, pagingParams);
    }


    /**
     * Logs the user in, on the site given by contentUrl if one is given, and returns the session info.
     */
    public SessionViewModel login(IResponseContext responseContext,
                                  @PayloadParameter(value = "siteUrlName", required = false) String contentUrl,
                                  @PayloadParameter("username") String username,
                                  @PayloadParameter("encryptedPassword") String encryptedPassword,
                                  @PayloadParameter("keyId") String keyId,
                                  RemoteIPChain remoteIpChain,
                                  LocalizationInfo localizationInfo)
            throws MissingDataException, AmbiguousSiteException {
        // Without a site url name the plain login is used; otherwise the login is bound to the
        // named site, which may raise AmbiguousSiteException.
        IAuthenticatedUser user;
        if (contentUrl == null) {
            // The false argument is passed the same way on both login paths.
            user = m_loginAppService.login(keyId, username, encryptedPassword, false, remoteIpChain, localizationInfo);
        } else {
            // Same arguments as the plain login, with the site url name placed first.
            user = m_loginAppService.loginWithSite(contentUrl, keyId, username, encryptedPassword, false, remoteIpChain, localizationInfo);
        }
        // The user is set on the response context before the session info is built.
        responseContext.setUser(user);

        // The stored language preference of the underlying system user is merged with the
        // request's localization to choose the session language.
        LocalizationInfo userPreferredLocalization = m_systemUserService.getPreferredLocalizationInfoForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        // The i18n service picks the effective localization from the user's stored preference and
        // the localization sent with the request.
        LocalizationInfo sessionLocalizationInfo = m_i18nService.getEffectiveLocalizationInfo(userPreferredLocalization, localizationInfo);
        // The guard avoids building the string when debug logging is off.
        if (m_logger.isDebugEnabled()) m_logger.debug("Logged in user: " + username + ", user language: " + sessionLocalizationInfo.getLanguageCode());

        // Session info is built inside a query scoped to the user's site.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(), () -> getSessionInfo(user, sessionLocalizationInfo));
    }

    /**
     * Gets the session info for the current user.
     */
    public SessionViewModel getSessionInfo(IAuthenticatedUser user, LocalizationInfo effectiveLocalization) {
        // Pure delegation; login reaches this through the single-site query so the lookup runs
        // scoped to the user's site.
        return m_sessionInfoAppService.getSessionInfo(user, effectiveLocalization);
    }



    /**
     * Get the site customization data model for the logo in state logoType.
     */
    @Trace
    CustomLogoViewModel getSiteCustomLogoViewModel(IAuthenticatedUser user, LogoType logoType) {
        // Null here means no custom logo applies, whether customization is off or no logo exists
        // for this type.
        if (!m_siteCustomizationService.isSiteCustomizationEnabled()) {
            return null;
        }

        // Fetched for the given logo type only when site customization is enabled.
        ISiteLogo logo = m_siteCustomizationService.getLogo(user, logoType);
        // A missing logo gives null rather than a view model with empty fields.
        if (logo == null) {
            return null;
        } else {
            // The link target comes from app config under wgserver.header_logo.link, while url and
            // size come from the stored logo.
            return new CustomLogoViewModel(logo.getUrl(), m_app.getString("wgserver.header_logo.link"), logo.getWidth(), logo.getHeight());
        }
    }


    /**
     * Maps each system user id to its thumbnail image URL, only for ids the management service
     * returns. The source map already has unique keys, so toMap cannot meet duplicate keys.
     */
    public Map<SystemUserId, String> getUserImageUrlsBySystemUserIDs(IAuthenticatedUser authUser, Collection<SystemUserId> systemUserIDs) {
        // The lookup runs inside CheckedExceptionHandler.wrapUserVisibilityException, so a
        // visibility failure is handled by that helper and not declared here.
        Map<SystemUserId, Integer> mapSystemUserIdToUserImageId =
                CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userManagementService.getUserImageIdsForSystemUserIds(authUser, systemUserIDs, IUser.ImageType.THUMBNAIL));
        // Converts each image id to a URL through UserImageUrlHelper, building a new map keyed by
        // the same system user ids.
        return mapSystemUserIdToUserImageId
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        entry -> entry.getKey(),
                        entry -> UserImageUrlHelper.getUserImageUrl(entry.getValue())
                ));
    }

    /**
     * True only when an isFavorite clause has the exact value "true". Both comparisons are
     * case-sensitive, so "TRUE" or a field named "IsFavorite" do not count.
     */
    private boolean hasFavoriteFilterParam(FilterParams filterParams) {
        // Scans every clause and returns on the first match.
        for (FilterClause fc : filterParams.clauses) {
            if ("isFavorite".equals(fc.fieldShortName)) {
                if ("true".equals(fc.value)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Removes the first isFavorite clause whatever its value, changing the given list in place and
     * returning the same object.
     */
    private FilterParams removeFavoriteFilterParam(FilterParams filterParams) {
        for (FilterClause fc : filterParams.clauses) {
            if ("isFavorite".equals(fc.fieldShortName)) {
                // Breaking right after the removal stops the for-each from advancing over the list
                // it just changed, so at most one clause is removed.
                filterParams.clauses.remove(fc);
                break;
            }
        }
        // The caller's FilterParams, without its first isFavorite clause if there was one.
        return filterParams;
    }
}
