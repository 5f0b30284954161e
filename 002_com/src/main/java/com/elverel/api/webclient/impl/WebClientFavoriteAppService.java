/*
 * Serves the web and mobile favorites endpoints for the signed-in user: add, remove, list and
 * reorder. addFavorite loads the target through the service for its content type and stores the
 * favorite with that object's name and luid. removeFavorite applies the metric and lens feature
 * gates and then deletes by type and id. getFavorites reads one page of favorites, splits the
 * target ids by content type and loads each type in one batch through the private ...ByIdsForUser
 * helpers. Along the way every loader adds owner ids to one shared set, which is turned into user
 * view models in a single call at the end. orderFavorites turns client ordering pairs into domain
 * orderings.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.impl.metrics.ConnectedViewModelFactory;
import com.elverel.api.webclient.impl.publishedconnections.PublishedConnectionMapper;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.viewmodels.FavoriteListViewModel;
import com.elverel.api.webclient.viewmodels.FavoriteOrderingViewModel;
import com.elverel.api.webclient.viewmodels.FavoriteViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.WorkbookUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.dataRoles.DataRoleViewModel;
import com.elverel.api.webclient.viewmodels.lenses.LensViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.domain.FilterClause;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.FavoriteOrdering;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no mutable state of its own: every field is a dependency assigned once in the constructor,
 * so requests share only those services.
 */
@ApiRegistry(
    teamAlias = "ssasContentManagement"
)
@WebClientApiMethodCollection
public class WebClientFavoriteAppService {
    /**
     * Feature keys are read from this config on each request rather than copied into fields.
     */
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IDataConnectionService m_dataConnectionService;
    private final IDataRoleService m_dataRoleService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ISiteService m_siteService;
    private final IFavoritesService m_favoritesService;
    private final IProjectService m_projectService;
    private final IFlowService m_flowService;
    private final ILensService m_lensService;
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
    /**
     * Supplies the favorite-to-client-target map, the project view models and the owner user view
     * models used by getFavorites.
     */
    private final WebClientCommon m_webClientCommon;
    /**
     * Optional.get() is called without a presence check, but only after the site passes the
     * MetricsProxy check. The service must therefore exist wherever that feature can be active, or
     * get() throws NoSuchElementException.
     */
    private final Optional<IMetricService> m_metricService;
    private final ConnectedViewModelFactory m_connectedViewModelFactory;
    private final IFeatureActivationService m_featureActivationService;
    private final ICollectionsService m_collectionsService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final IPublishedConnectionTableService m_publishedConnectionTableService;
    private final IDataQualityService m_dataQualityService;
    private final IUserService m_userService;

    /**
     * Only assigns the injected dependencies and checks none of them, so a missing one would show
     * up only when a request first uses it.
     */
    @Autowired
    public WebClientFavoriteAppService(IAuthorizationService authorizationService, IAppConfig app, IDataConnectionService dataConnectionService, IDataRoleService dataRoleService, IDatasourceService datasourceService, IWorkbookService workbookService, ISiteService siteService, IFavoritesService favoritesService, IProjectService projectService, IFlowService flowService, ILensService lensService, Optional<IMetricService> metricService, UsageStatsViewModelFactory usageStatsViewModelFactory, WebClientCommon webClientCommon, ConnectedViewModelFactory connectedViewModelFactory, IFeatureActivationService featureActivationService, ICollectionsService collectionsService, IPublishedConnectionService publishedConnectionService, IPublishedConnectionTableService publishedConnectionTableService, IDataQualityService dataQualityService, IUserService userService) {
        m_app = app;
        m_authorizationService = authorizationService;
        m_dataRoleService = dataRoleService;
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_siteService = siteService;
        m_favoritesService = favoritesService;
        m_projectService = projectService;
        m_flowService = flowService;
        m_lensService = lensService; 
        m_metricService = metricService;
        m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        m_webClientCommon = webClientCommon;
        m_connectedViewModelFactory = connectedViewModelFactory;
        m_featureActivationService = featureActivationService;
        m_collectionsService = collectionsService;
        m_publishedConnectionService = publishedConnectionService;
        m_publishedConnectionTableService = publishedConnectionTableService;
        m_dataQualityService = dataQualityService;
        m_userService = userService;
    }

    /**
     * Parses the id, maps the type string to a ContentType and, per type, loads the object as the
     * requesting user before storing the favorite with that object's name and luid. FLOW with its
     * flag off, and COLLECTION with no lookup result, both return normally without storing
     * anything. LENS, METRIC, both published-connection types and COLLECTION throw
     * FeatureNotEnabledException when their gate is closed. Any unlisted type throws
     * InvalidParameterException.
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "CS", "postgres" },
        supports = { "Favorites" }
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented(value="api.webClient.addFavorite")
    @Trace(dispatcher=true)
    public void addFavorite(IAuthenticatedUser user, @PayloadParameter(value = "objectId", required = true) String objectIdAsStr, @PayloadParameter(value = "objectType", required = true) String objectType) {
        // For now object id must be a content id, not luid
        final int objectId = UtilMethods.fromString(objectIdAsStr);
        // The content type decides which service loads the object. For example, a type string
        // resolving to VIEW with id 42 goes to the workbook service's getView(user, 42).
        final ContentType contentType = UtilMethods.getContentType(objectType);

        // Each branch loads the object before calling addFavoriteByTypeAndId, so a load that
        // throws propagates before anything is stored.
        switch (contentType) {
            case DATAROLE:
                final IDataRole dataRole = m_dataRoleService.getDataRoleMetadata(user, objectId);
                m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, dataRole.getName(), dataRole.getLuid());
                break;

            case DATASOURCE:
                final IDatasource datasource = m_datasourceService.getDatasource(user, objectId);
                m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, datasource.getName(), datasource.getLuid());
                break;

            case WORKBOOK:
                final IWorkbook workbook = m_workbookService.getWorkbook(user, objectId);
                m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, workbook.getName(), workbook.getLuid());
                break;

            case VIEW:
                // Views have no service field of their own here and are loaded through the
                // workbook service.
                final IView view = m_workbookService.getView(user, objectId);
                m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, view.getName(), view.getLuid());
                break;

            case PROJECT:
                final IProject project = m_projectService.getProject(user, objectId);
                m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, project.getName(), project.getLuid());
                break;

            case FLOW:
                // With this flag off, the branch falls through to break: the call succeeds but
                // nothing is added, and no error is raised, unlike the other gated types.
                if (m_app.getBool("features.MaestroServerV1")) {
                    final IFlow flow = m_flowService.getFlow(user, objectId);
                    m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, flow.getName(), flow.getLuid());
                }
                break;

             case LENS:
            	// The lens gate is asked of the lens service with no site argument, while metrics
            	// and collections are gated per site through the feature activation service.
            	if (m_lensService.isNLPAskDataLensFavoritingEnabled()) {
                    final ILens lensModel = m_lensService.getLensById(user, objectId);
                    m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, lensModel.getName(), lensModel.getLuid());
                } else {
                    throw new FeatureNotEnabledException("AskDataLensFavoriting feature flag is not set/enabled");
                }
                break;

             case METRIC:
                 // MetricsProxy feature flag check
                 if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
                     // Reached only when MetricsProxy is active for the user's site, which is the
                     // condition the Optional metric service relies on.
                     final IMetric metric = m_metricService.get().getMetric(user, objectId);
                     m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, metric.getName(), metric.getLuid());
                 } else {
                     throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
                 }
                break;

              case VIRTUALCONNECTION:
                   // The same config key gates both published connections and their tables, in
                   // add, remove-free listing and here.
                   if (m_app.getBool("features.PublishedConnectionContentManagementEnabled")) {
                       final IPublishedConnection modelPublishedConnection =
                            m_publishedConnectionService.getPublishedConnectionById(user, objectId);
                       m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, modelPublishedConnection.getName(),
                        modelPublishedConnection.getLuid());;
                   } else {
                       throw new FeatureNotEnabledException("PublishedConnection feature flag is not set/enabled");
                   }
                  break;

                case VIRTUALCONNECTIONTABLE:
                    if (m_app.getBool("features.PublishedConnectionContentManagementEnabled")) {
                        final IPublishedConnectionTable modelPublishedConnectionTable =
                            m_publishedConnectionTableService.getTableById(user, objectId);
                        m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, modelPublishedConnectionTable.getName(),
                            modelPublishedConnectionTable.getLuid());
                    } else {
                        throw new FeatureNotEnabledException("PublishedConnection feature flag is not set/enabled");
                    }
                   break;

                case COLLECTION:
                    // Collection favoriting feature flag check
                    if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())) {
                        // Uses the list lookup with a single id. Only the first returned
                        // collection is used, and an empty result (nothing found or nothing
                        // visible to the user) leaves without storing or throwing.
                        List<ICollection> collection = m_collectionsService.getCollectionsByIds(user, Lists.newArrayList(objectId));
                        if (collection.size() > 0) {
                            m_favoritesService.addFavoriteByTypeAndId(user, contentType, objectId, collection.get(0).getName(), collection.get(0).getLuid());
                        }
                    } else {
                        throw new FeatureNotEnabledException("Collections favoriting feature flag is not set/enabled");
                    }
                    break;

            // Types outside the cases above, such as any new ContentType value, are rejected, so
            // supporting a new type means adding a case here.
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, contentType + " is not supported for setting favorites.");
        }
    }

    /**
     * Unlike addFavorite, this method does not load the target itself; it deletes by content type
     * and numeric id for the user's own user id and site.
     */
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = { "Favorites" }
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented(value="api.webClient.removeFavorite")
    @Trace(dispatcher=true)
    public void removeFavorite(IAuthenticatedUser user, @PayloadParameter(value = "objectId", required = true) String objectIdAsStr, @PayloadParameter(value = "objectType", required = true) String objectType) {
        final int objectId = UtilMethods.fromString(objectIdAsStr);
        // Only metric and lens removal are gated; flow, published connection, table and collection
        // removal proceed even when their add-side flags are off.
        final ContentType contentType = UtilMethods.getContentType(objectType);

         // MetricsProxy feature flag check
        if (contentType.equals(ContentType.METRIC) && !m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
            // Thrown before the switch, so a gated metric never reaches the favorites service.
            throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
        }

        // Lens favoriting feature flag check
        if (contentType.equals(ContentType.LENS) && !m_lensService.isNLPAskDataLensFavoritingEnabled()) {
            throw new FeatureNotEnabledException("Lens favoriting feature flag is not set/enabled");
        }

        // Lists the same eleven types addFavorite accepts; all share one removal call, and
        // anything else is rejected with the same message as in addFavorite.
        switch (contentType) {
        case DATAROLE:
        case DATASOURCE:
        case WORKBOOK:
        case VIEW:
        case PROJECT:
        case FLOW:
        case LENS:
        case METRIC:
        case VIRTUALCONNECTION:
        case VIRTUALCONNECTIONTABLE:
        case COLLECTION:
            m_favoritesService.removeFavoriteFromUser(user, user.getUserId(), user.getSiteId(), contentType, objectId);
            break;
        default:
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, contentType + " is not supported for setting favorites.");
        }
    }

    /**
     * Builds the whole favorites screen in one response. The favorites page decides which targets
     * appear; each type is then loaded in one batch, converted to view models, and its owners are
     * added to ownerUserIds. Metrics, flows, lenses and published connections are loaded only when
     * their gates are open. Paging totals come from the favorites page alone.
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "CS", "postgres", "CRASS", "es" },
        supports = { "Favorites" }
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented(value="api.webClient.getFavorites")
    @Trace(dispatcher=true)
    public FavoriteListViewModel getFavorites(IAuthenticatedUser user, @PayloadParameter(value = "page", required = false) PagingParams pagingParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "filter", required = false) FilterParams filterParams) {

        // Filter, sort and paging from the client are mapped to domain types before the
        // search-service query; every later step works only on itemsInPage of this result.
        final PageOfItems<IFavorite> favoritesPage = m_favoritesService.getFavoritesForSelfThroughSearchService(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        // Owners of all returned content, resolved to user view models at the end
        final Set<Integer> ownerUserIds = new HashSet<>();
        // Per-favorite lookup of the client target id; a favorite without an entry gets null in
        // its FavoriteViewModel.
        final Map<Integer, Integer> favoriteIdToTargetId = m_webClientCommon.getFavoriteIdToClientTargetId(favoritesPage);
        final List<FavoriteViewModel> favoriteVMs = favoritesPage.itemsInPage.stream().map(f -> new FavoriteViewModel(f, favoriteIdToTargetId.get(f.getId()))).collect(Collectors.toList());

        final List<MetricViewModel> metricVMs = new ArrayList<>();
        // Left null when MetricsProxy is off, so FavoriteListViewModel receives null for connected
        // views while the other lists default to empty.
        Set connectedViewVMs = null;
        if (m_featureActivationService.isFeatureActive("MetricsProxy", user.getSiteId())) {
            // Ids are turned into strings because the IN filter clause built by the helpers takes
            // string values.
            final List<String> metricIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.METRIC);
            final PageOfItems<IMetric> metrics = getMetricsByIdsForUser(user, metricIds);

            final ConnectedViewModelFactory.ConnectedViewModels connectedVMs =
                m_connectedViewModelFactory.buildConnectedViewModels(user, metrics.itemsInPage);

            connectedViewVMs = connectedVMs.viewModels;
            // Parent projects are looked up as the site's service-process user, not the requesting
            // user.
            final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            for (IMetric metric : metrics.itemsInPage) {
                final IProject project = m_projectService.getParentProjectForContentItem(svcUser, metric);
                final Integer projectId = project != null ? project.getId() : null;
                // A metric with a connected metric view model gets that model's path as
                // definitionId, otherwise null; both cases still produce a MetricViewModel with
                // the parent project id or null.
                if (connectedVMs.metricViewModels.containsKey(metric.getId())) {
                    final String definitionId = connectedVMs.metricViewModels.get(metric.getId()).getPath();
                    metricVMs.add(new MetricViewModel(metric, definitionId, projectId));
                } else {
                    metricVMs.add(new MetricViewModel(metric, null, projectId));
                }
                ownerUserIds.add(metric.getOwnerId());
            }
        }

        // Views are always loaded, with no feature gate, and their owners join the shared owner
        // set below.
        final List<String> viewIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.VIEW);
        final PageOfItems<IView> views = getViewsByIdsForUser(user, viewIds);

        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Usage stats are read as the service-process user and keyed by view id; a view with no
        // entry gets null usage info.
        final Map<Integer, ViewUsageInfoViewModel> viewContentUsageInfoMap = m_usageStatsViewModelFactory.getViewsUsageViewModels(serviceProcessUser, views.itemsInPage);

        final List<ViewViewModel> viewVMs = views.itemsInPage.stream().map(v -> new ViewViewModel(v, viewContentUsageInfoMap.get(v.getId()))).collect(Collectors.toList());
        for (IView view : views.itemsInPage) {
            ownerUserIds.add(view.getOwnerId());
        }

        // Read once here because the site prefix goes into every WorkbookViewModel.
        final ISite site = m_siteService.getSite(user, user.getSiteId());

        // Favorited workbooks plus the workbooks of favorited views
        final List<String> workbookIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.WORKBOOK);
        // Adds the workbook of every loaded view. For example, favorites [WORKBOOK 7, VIEW 12 in
        // workbook 7] give ["7", "7"], and a favorited view in workbook 9 adds "9" even though
        // workbook 9 is not itself favorited.
        workbookIds.addAll(views.itemsInPage.stream()
                                            .map(IView::getWorkbookId)
                                            .map(String::valueOf)
                                            .collect(Collectors.toList()));

        // The strings came from String.valueOf on ints, so parseInt turns them back without
        // failure; the map gives each workbook's project for getProjectId.
        final Map<Integer, IProject> workbookIdToProjectMap = m_projectService.getContentIdToProjectMap(
                user, ContentType.WORKBOOK, workbookIds.stream()
                        .map(Integer::parseInt)
                        .collect(Collectors.toList())
        );

        // Returns workbooks for both sources, so the workbook list can contain parents of
        // favorited views as well as favorited workbooks.
        final PageOfItems<IWorkbook> workbooks = getWorkbooksByIdsForUser(user, workbookIds);

        final Map<Integer, WorkbookUsageInfoViewModel> workbookContentUsageInfoMap = m_usageStatsViewModelFactory.getWorkbooksUsageViewModels(serviceProcessUser, workbooks.itemsInPage);

        final List<WorkbookViewModel> workbookVMs = workbooks.itemsInPage.stream().map(w -> {
            // One getDefaultView call per workbook. Without a default view, the thumbnail id falls
            // back to the workbook's updated-at time in milliseconds as a string.
            final IView defaultView = m_workbookService.getDefaultView(user, w.getId());
            final String thumbnailId = defaultView != null ? defaultView.getThumbnailId() : String.valueOf(w.getUpdatedAt().getTime());
            return new WorkbookViewModel(w, site.getPrefix(), w.hasAlert(), thumbnailId, getProjectId(workbookIdToProjectMap, w), workbookContentUsageInfoMap.get(w.getId()));
        }).collect(Collectors.toList());
        for (IWorkbook workbook : workbooks.itemsInPage) {
            ownerUserIds.add(workbook.getOwnerId());
        }

        // Stays empty unless MaestroServerV1 is on, matching the flow gate in addFavorite.
        List<FlowViewModel> flowVMs = Collections.emptyList();
        if (m_app.getBool("features.MaestroServerV1")) {
            final List<String> flowIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.FLOW);
            final PageOfItems<IFlow> flows = getFlowsByIdsForUser(user, flowIds);
            flowVMs = flows.itemsInPage.stream().map(FlowViewModel::new).collect(Collectors.toList());
            for (IFlow flow : flows.itemsInPage) {
                ownerUserIds.add(flow.getOwnerId());
            }
        }

        // Besides returning lens view models, this call adds lens owners to ownerUserIds, so it
        // must run before the owner lookup at the end.
        List<LensViewModel> lensVMs = fetchLensVM(favoritesPage,user, ownerUserIds);
        
        List<DataRoleViewModel> dataRoleVMs = Collections.emptyList();
        // Data roles are not gated; the empty list assigned above is always replaced by this
        // batch.
        final List<String> dataRoleIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.DATAROLE);
        final PageOfItems<IDataRole> dataRoles = getDataRolesByIdsForUser(user, dataRoleIds);
        dataRoleVMs = dataRoles.itemsInPage.stream().map(DataRoleViewModel::new).collect(Collectors.toList());
        for (IDataRole dr : dataRoles.itemsInPage) {
            ownerUserIds.add(dr.getOwnerId());
        }

        final List<String> projectIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.PROJECT);
        final PageOfItems<IProject> projects = getProjectsByIdsForUser(user, projectIds);
        // Guava's Lists.transform returns a view that maps each project to its id on access, not a
        // copied list.
        final List<Integer> projectIdsAsIntegers = Lists.transform(projects.itemsInPage, item -> item.getId());
        // Content counts per project id feed createProjectViewModelsFromProjects, called with null
        // for its second argument.
        final Map projectsContentsCounts = m_projectService.getProjectsContentsCounts(user, projectIdsAsIntegers);
        final List projectVMs = m_webClientCommon.createProjectViewModelsFromProjects(projects.itemsInPage, null, projectsContentsCounts);
        for (IProject project : projects.itemsInPage) {
            ownerUserIds.add(project.getOwnerId());
        }

        // Both lists stay empty unless PublishedConnectionContentManagementEnabled is on.
        List publishedConnections = Collections.emptyList();
        List publishedConnectionTables = Collections.emptyList();
        if (m_app.getBool("features.PublishedConnectionContentManagementEnabled")) {
            // Published Connection
            final List<String> pconnIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.VIRTUALCONNECTION);
            final PageOfItems<IPublishedConnection> pconns = getPublishedConnectionsByIdsForUser(user, pconnIds);
            // The mapper gets both the service-process user and the requesting user, along with
            // the data-quality, user and project services.
            publishedConnections = PublishedConnectionMapper.mapListResultsFromPublishedConnections(
                m_dataQualityService, m_userService, serviceProcessUser, user, null,
                m_projectService, pconns.itemsInPage
            );

            // Published Connection Tables
            final Set<UUID> tableLuidsWithPolicy = new HashSet<>();
            // Collects owners and the luids of tables targeted by a policy, across every favorited
            // published connection on this page. Tables whose connection is not favorited here add
            // nothing, and the set is empty when no connections are favorited.
            for (IPublishedConnection pconn: pconns.itemsInPage) {
                ownerUserIds.add(pconn.getOwnerId());
                tableLuidsWithPolicy.addAll(m_publishedConnectionTableService.getTableLuidsTargetedByPolicy(user, pconn));
            }
            // Tables are loaded by their own favorited ids, separately from the connections loop
            // above.
            final List<String> pconnTableIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.VIRTUALCONNECTIONTABLE);
            final PageOfItems<IPublishedConnectionTable> pconnTables = getPublishedConnectionTablesByIdsForUser(user, pconnTableIds);
            publishedConnectionTables =
                PublishedConnectionMapper.mapFromPublishedConnectionTables(
                    m_dataQualityService, m_userService, serviceProcessUser, m_projectService,
                    pconnTables.itemsInPage, tableLuidsWithPolicy);

            for (IPublishedConnectionTable pconnTable : pconnTables.itemsInPage) {
                ownerUserIds.add(pconnTable.getOwnerId());
            }
        }

        // Resolves all collected owners in one call; the HashSet means an owner of several items
        // is requested once.
        final List userVMs = m_webClientCommon.getUserViewModels(user, ownerUserIds);

        // totalCount and moreItems describe the favorites page, not the per-type lists, which can
        // be shorter when targets are not returned by their loaders.
        return new FavoriteListViewModel(favoritesPage.totalCount, favoritesPage.moreItems, favoriteVMs, dataRoleVMs, viewVMs, workbookVMs, flowVMs, lensVMs, metricVMs, projectVMs, userVMs, connectedViewVMs, publishedConnections, publishedConnectionTables);
    }

    /**
     * Returns the project id for the workbook, or null when the map has no project for it.
     */
    private Integer getProjectId(Map<Integer, IProject> workbookIdToProjectMap, IWorkbook wb) {
        return workbookIdToProjectMap.get(wb.getId()) == null ? null : workbookIdToProjectMap.get(wb.getId()).getId();
    }

    /**
     * Returns an empty list when lens favoriting is off; otherwise it loads the favorited lenses
     * and, as a side effect, adds their owners to the caller's ownerUserIds.
     */
    private List<LensViewModel> fetchLensVM(PageOfItems<IFavorite> favoritesPage, IAuthenticatedUser user,Set<Integer> ownerUserIds) {
        List<LensViewModel> lensVMs = Collections.emptyList();
        if (m_lensService.isNLPAskDataLensFavoritingEnabled()) {
	        final List<String> lensIds = getTargetIdsByType(favoritesPage.itemsInPage, ContentType.LENS);
	        final PageOfItems<ILens> lenses = getLensesByIdsForUser(user, lensIds);
	        lensVMs = lenses.itemsInPage.stream().map(LensViewModel::new).collect(Collectors.toList());
	        for (ILens lens : lenses.itemsInPage) {
	            ownerUserIds.add(lens.getOwnerId());
	        } 
        }
        return lensVMs;
    }

    /**
     * Takes pairs of favorite id and the favorite id to move it after, and hands them to the
     * favorites service for the user's own user id and site.
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = { "CS", "postgres" },
        supports = { "Favorites" }
    )
    @MobileApiMethod(startVersion = MobileApiVersion.V2_2)
    @RemotedMethod
    @Instrumented(value="api.webClient.orderFavorites")
    @Trace(dispatcher=true)
    public void orderFavorites(
        IAuthenticatedUser user,
        @PayloadParameter(value = "orderings", required = false)
        List<FavoriteOrderingViewModel> favoriteOrderings
    ) {
        // The orderings payload is optional, and a missing one makes the call a no-op rather than
        // an error.
        if (favoriteOrderings == null) {
            return;
        }
        List<FavoriteOrdering> domainOrderings = Lists.newArrayList();
        // forEachOrdered keeps the payload order in domainOrderings, since later pairs may depend
        // on positions set by earlier ones.
        favoriteOrderings.stream()
            .forEachOrdered(fo -> domainOrderings.add(new FavoriteOrdering(
                UtilMethods.fromString(fo.favoriteId),
                UtilMethods.fromString(fo.favoriteIdToMoveAfter)
        )));

        // The whole list goes to the service in one call.
        m_favoritesService.orderFavorites(user, user.getUserId(), user.getSiteId(), domainOrderings);
    }

    /**
     * Same pattern as every ...ByIdsForUser helper: empty sort, one fixed PagingParams(0, 100) and
     * an id IN filter. Ids beyond what that single page holds are not loaded.
     */
    private PageOfItems<IMetric> getMetricsByIdsForUser(IAuthenticatedUser user, List<String> metricIds) {
        final List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        final com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);
        final com.elverel.domain.FilterClause filterClause =
        new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, metricIds);
        final com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));
        return m_metricService.get().getMetricsForUser(user, filter, sort, page);
    }

    /**
     * Views are fetched through the workbook service for the requesting user.
     */
    private PageOfItems<IView> getViewsByIdsForUser(IAuthenticatedUser user, List<String> viewIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, viewIds);

        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));
        return m_workbookService.getViewsForUser(user, filter, sort, page);
    }

    /**
     * Receives both favorited workbook ids and the workbook ids of loaded views.
     */
    private PageOfItems<IWorkbook> getWorkbooksByIdsForUser(IAuthenticatedUser user, List<String> workbookIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, workbookIds);
        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));

        return m_workbookService.getWorkbooksForUser(user, filter, sort, page);
    }

    /**
     * Projects are queried across the user's site through getProjectsForUserSite.
     */
    private PageOfItems<IProject> getProjectsByIdsForUser(IAuthenticatedUser user, List<String> projectIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, projectIds);
        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));

        return m_projectService.getProjectsForUserSite(user, filter, sort, page);
    }

    /**
     * Uses the draft-excluding flow query, so draft flows are not loaded even when their ids are
     * favorited.
     */
    private PageOfItems<IFlow> getFlowsByIdsForUser(IAuthenticatedUser user, List<String> flowIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, flowIds);
        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));

        return m_flowService.getFlowsWithoutDraftsForUser(user, filter, sort, page);
    }

    /**
     * Lenses are fetched through the lens service for the requesting user.
     */
    private PageOfItems<ILens> getLensesByIdsForUser(IAuthenticatedUser user, List<String> lensIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, lensIds);
        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));

        return m_lensService.getLensesForUser(user, filter, sort, page);
    }
    
    /**
     * Data roles are fetched through the data role service for the requesting user.
     */
    private PageOfItems<IDataRole> getDataRolesByIdsForUser(IAuthenticatedUser user, List<String> dataRoleIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);

        com.elverel.domain.FilterClause filterClause =
                new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, dataRoleIds);
        com.elverel.domain.FilterParams filter = new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));

        return m_dataRoleService.getDataRolesForUser(user, filter, sort, page);
    }

    /**
     * Published connections are read through the content search path.
     */
    private PageOfItems<IPublishedConnection> getPublishedConnectionsByIdsForUser(IAuthenticatedUser user, List<String> pconnIds) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);
        com.elverel.domain.FilterClause filterClause =
            new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, pconnIds);
        com.elverel.domain.FilterParams filter =
            new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));
        return m_publishedConnectionService.getPublishedConnectionsFromContentSearch(user, filter, sort, page);
    }

    /**
     * Tables are read through the content search path, like their connections.
     */
    private PageOfItems<IPublishedConnectionTable> getPublishedConnectionTablesByIdsForUser(
        IAuthenticatedUser user,
        List<String> pconnTableIds
    ) {
        List<com.elverel.domain.SortOrderClause> sort = new ArrayList<>();
        com.elverel.domain.PagingParams page = new com.elverel.domain.PagingParams(0, 100);
        com.elverel.domain.FilterClause filterClause =
            new com.elverel.domain.FilterClause("id", FilterClause.Operator.IN, pconnTableIds);
        com.elverel.domain.FilterParams filter =
            new com.elverel.domain.FilterParams(true, Collections.singletonList(filterClause));
        return m_publishedConnectionTableService.getTablesFromContentSearch(user, filter, sort, page);
    }

    /**
     * Keeps the favorites' order and any duplicates, compares types by identity, and returns ids
     * as strings. For example, [(VIEW,12), (WORKBOOK,7), (VIEW,15)] with VIEW gives ["12", "15"].
     */
    private List<String> getTargetIdsByType(List<IFavorite> itemsInPage, ContentType type) {
        return itemsInPage.stream()
                .filter(f -> f.getType() == type)
                .map(IFavorite::getTargetId)
                .map(String::valueOf)
                .collect(Collectors.toList());
    }
}
