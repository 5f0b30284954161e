/*
 * Exposes metric operations to the web client as remoted methods. Each one forwards to a
 * package-private static helper that receives the instance as self and reaches the injected
 * services through it. Each helper that takes a user first checks that the MetricsProxy feature is
 * active for that user's site. It then converts string ids from the payload to integers, calls the
 * metric service and wraps the result in a view model. Batch helpers hand a raw id list and a
 * per-id lambda to ForEachTargetById, which produces the batched result. The two LUID listings
 * take no user and instead validate a JWT as the service process user.
 */
package com.elverel.api.webclient.impl.metrics;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.nimbusds.jwt.JWTClaimsSet;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.impl.WebClientCommon;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.remoting.BadWebClientParameterException;
import com.elverel.api.webclient.remoting.HttpCallContext;
import com.elverel.api.webclient.remoting.IRequestContext;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ConnectedViewViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.MetricUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.metrics.DetailedMetricViewModel;
import com.elverel.api.webclient.viewmodels.metrics.LuidListViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricListViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.api.webclient.viewmodels.metrics.data.MetricDataListViewModel;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.FilterClause;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.IMetricDataPointsBatch;
import com.elverel.domain.content.metrics.service.IMetricDataPointService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The class implementing the web client proxy service calls, triggering API logic  for Metrics
 *
 */
@ApiRegistry(teamAlias = "metrics")
@WebClientApiMethodCollection
public class WebClientMetricAppService {

    /**
     * Spring supplies every collaborator through this constructor and each one is stored in a
     * final field, so the instance keeps no mutable state between calls and all per-request data
     * stays in locals of the static helpers.
     */
    @Autowired
    public WebClientMetricAppService(IMetricService metricService, IMetricDataPointService metricDataPointService, IFavoritesService favoritesService,
                              IUsageService usageService,
                              UsageStatsViewModelFactory usageStatsViewModelFactory, WebClientCommon webClientCommon,
                              ConnectedViewModelFactory connectedViewModelBuilder, IFeatureActivationService featureActivationService, IAuthorizationService authorizationService,
                              MetricsJwtAuthenticator jwtAuthenticator, IProjectService projectService) {
        this.m_metricService = metricService;
        this.m_metricDataPointService = metricDataPointService;
        this.m_usageService = usageService;
        this.m_favoritesService = favoritesService;
        this.m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        this.m_webClientCommon = webClientCommon;
        this.m_connectedViewModelBuilder = connectedViewModelBuilder;
        this.m_featureActivationService = featureActivationService;
        this.m_authorizationService = authorizationService;
        this.m_jwtAuthenticator = jwtAuthenticator;
        this.m_projectService = projectService;
    }


    /**
     * Retrieve an individual metric by Id
     * @param user
     * @param id -> String id of metric to retrieve
     * @return prepared metric info in a view model for use by the UI.
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.getMetric")
    @RequiredOAuthScopes(OAuthScopes.METRICS_READ)
    public DetailedMetricViewModel getMetric(
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String id
    ) {
        // Like every remoted method in this class, this only forwards to its static helper with
        // this as self; the id stays a string until doGetMetric converts it with
        // UtilMethods.fromString.
        return doGetMetric(this, user, id);
    }


    /**
     * Get all metrics for a site.
     * @param user
     * @param pagingParams
     * @param filterParams
     * @param sortOrderClauses
     * @return list of metrics, total metrics in system available.
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Solr",
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.getMetrics")
    @RequiredOAuthScopes(OAuthScopes.METRICS_READ)
    public MetricListViewModel getMetrics(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) final PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "statFields", required = false) final List<String> statParams
    ) {
        // All four payload parameters are optional and may arrive as null; doGetMetrics treats a
        // null statFields list as a request for no max stats at all.
        return doGetMetrics(this, user, pagingParams, filterParams, sortOrderClauses, statParams);
    }

    /**
     Removes filter clauses not supported by the max stats query; currently only the "workbookId" filter.
     */
    private void removeUnSupportedFilterClauses(com.elverel.domain.FilterParams transformedFilterParams) {
        // Removal goes through the iterator so the clause list can shrink while it is walked; the
        // list is changed in place, so the caller's FilterParams object loses the clause as well.
        // Example: clauses for workbookId and name leave only the name clause.
        final Iterator<FilterClause> it = transformedFilterParams.clauses.iterator();
        while (it.hasNext()) {
            final FilterClause clause = it.next();
            // A clause whose short name is null is kept; only an exact, case-sensitive match on
            // the field name is dropped.
            if (clause.fieldShortName!= null && clause.fieldShortName.equals("workbookId")) {
                it.remove();
            }
        }
    }

    /**
     * The  method to retrieve metric data points
     * @param user
     * @param metricIds
     * @param query optional data query
     * @return metric series with data points in a view model for use by the UI.
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = "Metrics services",
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @RequiredOAuthScopes(OAuthScopes.METRICS_READ)
    @Instrumented("api.webClient.getMetricDataPointsByIds")
    public MetricDataListViewModel getMetricDataPointsByIds(
            final IAuthenticatedUser user,
            @PayloadParameter("metricIds") final List<String> metricIds,
            @PayloadParameter(value = "query", required = false) final String query,
            final IRequestContext requestContext
    ) {
        // requestContext is passed through untouched so the helper can read a request header after
        // the data has been fetched.
        return doGetMetricDataPointsByIds(this, user, metricIds, query, requestContext);
    }


    /**
     * Register a metric from an existing view
     *
     * @param user the authenticated user making the request
     * @param viewId the id of view in the db
     * @param customizedViewId the id of the customized view
     * @param metricName the name of the metric
     * @param metricDefinition definition for metric
     * @param metricDescription  metric description if there is one
     * @param metricDataEscapedJson escaped json of the metric data
     * @param lastRefreshedAt  last refresh time of metric
     * @param projectId  project folder to place metric in
     * @param overwrite optional overwrite flag, defaults to false
     * @return viewmodel of the newly created metric
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = {"Solr", "Metrics services", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.createMetricFromView")
    public MetricViewModel createMetricFromView(
            final IAuthenticatedUser user,
            @PayloadParameter("viewId") final String viewId,
            @PayloadParameter(value = "customizedViewId", required = false) final Integer customizedViewId,
            @PayloadParameter("metricName") final String metricName,
            @PayloadParameter("metricDefinition") final String metricDefinition,
            @PayloadParameter(value = "metricDescription", required = false) final String metricDescription,
            @PayloadParameter(value = "metricData", required = false) final String metricDataEscapedJson,
            @PayloadParameter(value = "lastRefreshedAt", required = false) final String lastRefreshedAt,
            @PayloadParameter(value = "projectId", required = false) final String projectId,
            @PayloadParameter(value = "overwrite", required = false) final Boolean overwrite
    ) {
        // Optional fields may be null here; the helper turns a null overwrite into false and a
        // null projectId into an empty Optional before calling the service.
        return doCreateMetricFromView(this, user, viewId, customizedViewId, metricName, metricDefinition, metricDescription, metricDataEscapedJson, lastRefreshedAt, projectId, overwrite);
    }


    /**
     * Update any metrics attached to a given view
     *
     * @param user the authenticated user making the request
     * @param viewId the id of view in the db
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Metrics services"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.refreshMetricsForView")
    public void refreshMetricsForView(final IAuthenticatedUser user,
                                            @PayloadParameter("viewId") final String viewId
    ) {
        // viewId must be a decimal integer string, because the helper parses it with
        // Integer.parseInt, which throws NumberFormatException otherwise.
        doRefreshMetricsForView(this, user, viewId);
    }

    /**
     * Delete a list of metrics wholesale

     * @param user the authenticated user
     * @param ids list of metric ids to delete
     * @return the metrics that were not deleted and how they failed
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = {"Solr", "Metrics services", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.deleteMetrics")
    public BatchedVoidActionResultViewModel deleteMetrics(final IAuthenticatedUser user,
                                                          @PayloadParameter("ids") final List<String> ids
    ) {
        // The raw id strings go to the helper unchanged, which hands them to ForEachTargetById
        // together with a per-id delete action.
        return doDeleteMetrics(this, user, ids);
    }

    /**
     * Set metric(s) suspend state

     * @param user the authenticated user
     * @param isSuspended which set the state
     * @param ids the ids of the metrics
     * @return empty if all succeeded, otherwise any errors that resulted
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.setMetricsSuspendedState")
    public BatchedVoidActionResultViewModel setMetricsSuspendedState(final IAuthenticatedUser user,
                                                          @PayloadParameter("isSuspended") final Boolean isSuspended,
                                                          @PayloadParameter("ids") final List<String> ids) {
        // isSuspended is a boxed Boolean that the helper unboxes, so a null value throws
        // NullPointerException before any metric is loaded.
        return doSetMetricsSuspendedState(this, user, isSuspended, ids);
    }

    /**
     * get the actions for this metric for this user
     *
     * @param user the authenticated user requesting the information
     * @param id the id of the metric in the db
     * @return the map of actions
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.getMetricActions")
    public Map<String, Boolean> getMetricActions(
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String id
    ) {
        // Returns action names mapped to flags, translated by the helper from the service's
        // ContentAction keys into strings.
        return doGetMetricActions(this, user, id);
    }

    /**
     * Delete a single metric directly by metric's own ID.

     * @param user the authenticated user
     * @param metricLuid the luid of the metric to delete
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = {"Solr", "Metrics services", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.deleteMetric")
    public void deleteMetric(
            final IAuthenticatedUser user,
            @PayloadParameter("metricLuid") final String metricLuid
    ) {
        // Unlike the other single-metric calls, the identifier is handed to the service as a
        // string with no integer conversion, which selects the deleteMetric overload that takes a
        // String.
        doDeleteMetric(this, user, metricLuid);
    }

    /**
     * Set the description of an existing metric
     *
     * @param user the authenticated user making the request
     * @param id   the id of the metric in the db to update
     * @param description  the new description for this metric
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.setMetricDescription")
    public void setMetricDescription(
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String id,
            @PayloadParameter(value = "description", required = false) final String description
    ) {
        // A null or empty description is normalised to an empty string by the helper before it
        // reaches the service.
        doSetMetricDescription(this, user, id, description);
    }

    /**
     * Rename an existing Metric

     * @param user the authenticated user
     * @param idString the id of the metric in the db to update
     * @param newName the new name of the metric
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.renameMetric")
    public void renameMetric(
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String idString,
            @PayloadParameter("name") final String newName
    ) {
        // The name is passed on as received; only the id is converted, with
        // UtilMethods.fromString.
        doRenameMetric(this, user, idString, newName);
    }

    /**
     * Add a series of tags to a series of metrics.
     *
     * @param user the authenticated user making the request
     * @param ids the ids of the metrics to add tags to.
     * @param tags the tags to add
     * @return whether the operation succeeded or not
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.addTagsToMetrics")
    public BatchedVoidActionResultViewModel addTagsToMetrics(
            final IAuthenticatedUser user,
            @PayloadParameter("ids") final List<String> ids,
            @PayloadParameter("tags") final List<String> tags
    ) {
        // The helper collapses duplicate tags into a set and applies that same set to every metric
        // id in the list.
        return doAddTagsToMetrics(this, user, ids, tags);
    }

    /**
     * Remove a series of tags from a series of metrics.
     *
     * @param user the authenticated user making the request
     * @param ids the ids of the metrics to remove tags from.
     * @param tags the tags to remove
     * @return whether the operation succeeded or not
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.removeTagsFromMetrics")
    public BatchedVoidActionResultViewModel removeTagsFromMetrics(
            final IAuthenticatedUser user,
            @PayloadParameter("ids") final List<String> ids,
            @PayloadParameter("tags") final List<String> tags
    ) {
        // Mirrors addTagsToMetrics: tags are deduplicated once and removed from each listed metric
        // through ForEachTargetById.
        return doRemoveTagsFromMetrics(this, user, ids, tags);
    }

    /**
     * Changes the owner for series of metrics.
     *
     * @param user the authenticated user making the request
     * @param ids the ids of the metrics to change owner on.
     * @param ownerId the id of the new owner
     * @return whether the operation succeeded or not
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.setMetricsOwner")
    public BatchedVoidActionResultViewModel setMetricsOwner (
            final IAuthenticatedUser user,
            @PayloadParameter("ownerId") final String ownerId,
            @PayloadParameter("ids") final List<String> ids
    ) {
        // The helper converts the owner id once, before any metric is touched, so every id in the
        // list receives the same new owner.
        return doSetMetricsOwner(this, user, ownerId, ids);
    }

    /**
     * Builds the single-metric view with one lookup each for owner, project name, connected view
     * and favourite state, wrapping the metric or its id in one-element lists so the list-oriented
     * helpers can be reused.
     */
    private DetailedMetricViewModel buildMetricDetailedViewModel(final IAuthenticatedUser user, final IMetric metric) {
        final List<UserViewModel> ownerViewModels = m_webClientCommon.getUserViewModels(user, Collections.singletonList(metric.getOwnerId()));
        // An empty owner lookup yields a null owner in the view model instead of an
        // IndexOutOfBoundsException from get(0).
        final UserViewModel ownerViewModel = ownerViewModels.size() > 0 ? ownerViewModels.get(0) : null;

        final List<ProjectNameViewModel> projectNameViewModels = m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.METRIC, Collections.singletonList(metric.getId()));
        // The same guard applies to the project name: no match leaves it null.
        final ProjectNameViewModel projectNameViewModel = projectNameViewModels.size() > 0 ? projectNameViewModels.get(0) : null;

        final ConnectedViewViewModel connectedView = m_connectedViewModelBuilder.buildConnectedViewModel(user, metric);
        // The returned set can hold at most this metric's id, so the contains check below gives a
        // plain true or false favourite flag.
        final Set<Integer> favoriteMetricIds = collectFavoritedMetricIds(user, Lists.newArrayList(metric));

        return new DetailedMetricViewModel(metric, ownerViewModel, projectNameViewModel, connectedView, favoriteMetricIds.contains(metric.getId()));
    }

    private MetricListViewModel buildMetricsListViewModel(final IAuthenticatedUser user, final PageOfItems<IMetric> metrics, final Map<Integer, MetricUsageInfoViewModel> metricsUsageViewModels) {

        // An empty page returns only the total count and more-items flag with every list null;
        // doGetMetrics tests metrics for null, so this path also suppresses max stats and recents.
        if (metrics.itemsInPage.size() == 0) {
            return new MetricListViewModel(metrics.totalCount, metrics.moreItems, null, null, null, null, null);
        }

        // Connected views are built once for the whole page and then looked up per metric by id
        // inside the stream below.
        final ConnectedViewModelFactory.ConnectedViewModels connectedViewModels = m_connectedViewModelBuilder.buildConnectedViewModels(user, metrics.itemsInPage);
        // The service process user is fetched once, outside the stream, and reused for every
        // parent-project lookup on the page.
        final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final List<MetricViewModel> metricViewModels = metrics.itemsInPage.stream()
            .map(m -> {
                // Parent project is looked up per metric as the service process user
                final IProject parentProject = m_projectService.getParentProjectForContentItem(svcUser, m);
                // A metric with no parent project gets a null projectId in its view model.
                final Integer projectId = parentProject != null ? parentProject.getId() : null;
                final ConnectedViewViewModel connectedViewViewModel = connectedViewModels.metricViewModels.get(m.getId());
                // If the usage map has no entry for this metric, get returns null and the view
                // model carries null usage.
                final MetricUsageInfoViewModel metricUsage = metricsUsageViewModels.get(m.getId());
                // When no connected view exists for the metric, its path is passed as null instead
                // of calling getPath.
                return connectedViewViewModel != null ?
                    new MetricViewModel(m, connectedViewViewModel.getPath(), projectId, metricUsage) :
                    new MetricViewModel(m, null, projectId, metricUsage);
                })
            .collect(Collectors.toList());

        // collectOwnerIds removes duplicates, so ten metrics with one owner cause a lookup for a
        // single user id.
        final List<UserViewModel> userViewModels = m_webClientCommon.getUserViewModels(user, collectOwnerIds(metrics.itemsInPage));
        final List<ProjectNameViewModel> projectNameViewModels = m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.METRIC, collectResourceIds(metrics.itemsInPage));
        final Set<Integer> favoriteMetricIds = collectFavoritedMetricIds(user, metrics.itemsInPage);


        // Favourite ids are handed over as strings; their order follows the set's iteration order,
        // not the page order.
        return new MetricListViewModel(
                metrics.totalCount,
                metrics.moreItems,
                metricViewModels,
                userViewModels,
                projectNameViewModels,
                toListOfStrings(favoriteMetricIds),
                connectedViewModels.viewModels);
    }

    /**
     * Get the collection of IDs that represent the favorites of this user for the passed in metrics
     */
    private Set<Integer> collectFavoritedMetricIds(final IAuthenticatedUser user, final List<IMetric> metrics) {
        // One call fetches all of the user's metric favourites, and the stream keeps only ids of
        // the metrics passed in. Example: favourites {3, 9} and metrics with ids 3 and 4 give {3}.
        final Set<Integer> favoriteIdsForUser = m_favoritesService.getTargetIdsByUserAndType(user, ContentType.METRIC);

        return metrics.stream()
                .filter(metric -> favoriteIdsForUser.contains(metric.getId()))
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());
    }

    private static List<Integer> collectResourceIds(final List<? extends IContentItem> resources) {
        // Guava's Lists.transform returns a lazy view, so getId runs each time an element is read
        // rather than once here.
        return Lists.transform(resources, ISearchServiceItem::getId);
    }

    private static Collection<Integer> collectOwnerIds(final Collection<? extends IContentItem> resources) {
        // Collected into a set, so owners shared by several metrics appear once and the order is
        // unspecified.
        return resources.stream().map(IContentItem::getOwnerId).collect(Collectors.toSet());
    }

    private static List<String> toListOfStrings(final Collection<Integer> ids) {
        // Example: the set {3, 9} becomes the list ["3", "9"], in the set's iteration order.
        return ids.stream().map(i -> Integer.toString(i)).collect(Collectors.toList());
    }

    /**
     * Moves each listed metric into the project given by projectId; the helper converts the
     * project id once and every per-id move uses it.
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.moveMetricsToProject")
    public BatchedVoidActionResultViewModel moveMetricsToProject(
            final IAuthenticatedUser user,
            @PayloadParameter("projectId") final String projectId,
            @PayloadParameter("ids") final List<String> ids
    ) {
        return doMoveMetricsToProject(this, user, projectId, ids);
    }

    /*Exposes all Site LUIDs with at least one metric**/
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.listSiteLuidsWithMetrics")
    public LuidListViewModel listSiteLuidsWithMetrics(
        @PayloadParameter("jwt") final String jwt
    ) {
        // Only a JWT is taken, with no authenticated user, so the helper runs as the service
        // process user and uses the site-less feature check.
        return doListSiteLuidsWithMetrics(this, jwt);
    }
    /**Lists all metric LUIDs for the site.
     * @param jwt a JWT for the request. Must contain a site_luid claim that will be the target of the data retrieval.
     * @return a LuidListViewModel of the metric LUIDs for the site.
     */
    @ApiRegistry(
            teamAlias = "metrics",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"Solr", "MessageBus"},
            supports = "Metrics"
    )
    @RemotedMethod(featureFlag = "MetricsProxy")
    @Instrumented("api.webClient.listMetricLuidsOnSite")
    public LuidListViewModel listMetricLuidsOnSite(
        @PayloadParameter("jwt") final String jwt
    ) {
        // Returns metric LUIDs for the one site named inside the token, so callers choose the site
        // only through that claim.
        return doListMetricLuidsOnSite(this, jwt);
    }

    /**
     * Per-site feature check that each user-based helper calls first, so a site without
     * MetricsProxy active stops the call before any service work or id parsing.
     */
    private void assertMetricsProxyEnabledForSite(final int siteId) {
        this.m_featureActivationService.assertFeatureActive("MetricsProxy", siteId);
    }

    /**
     * Audience entry tested by the token predicate in doListMetricLuidsOnSite; it equals the
     * remoted method's name.
     */
    static final String LIST_METRIC_LUIDS_ON_SITE = "listMetricLuidsOnSite";

    /**
     * Audience entry tested by the token predicate in doListSiteLuidsWithMetrics; it equals the
     * remoted method's name.
     */
    static final String LIST_SITE_LUIDS_WITH_METRICS = "listSiteLuidsWithMetrics";

    /**
     * Main collaborator; every helper except the data-point fetch routes its work through it.
     */
    private final IMetricService m_metricService;

    /**
     * Supplies usage view models keyed by metric id for the list view.
     */
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;

    /**
     * Used only by doGetMetricDataPointsByIds, for the batched data point fetch.
     */
    private final IMetricDataPointService m_metricDataPointService;

    /**
     * Queried for the user's favourite metric ids by both the detailed and list view builders.
     */
    private final IFavoritesService m_favoritesService;

    /**
     * Queried only when the list request carries a recently-used filter.
     */
    private final IUsageService m_usageService;

    private final WebClientCommon m_webClientCommon;

    /**
     * Builds connected-view data: one at a time for the detailed view, in bulk for a page.
     */
    private final ConnectedViewModelFactory m_connectedViewModelBuilder;

    /**
     * Used for the per-site MetricsProxy check, its site-less form in the JWT listings, and other
     * feature flags tested inside helpers.
     */
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Provides the service process user, with or without a site id.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Checks and parses the JWTs sent to the two LUID listings.
     */
    private final MetricsJwtAuthenticator m_jwtAuthenticator;
    /**
     * Resolves each listed metric's parent project.
     */
    private final IProjectService m_projectService;

    /**
     * Checks the feature for the user's site, converts the id with UtilMethods.fromString, loads
     * the metric as the user and turns it into the detailed view model.
     */
    static final DetailedMetricViewModel doGetMetric(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String id
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        final IMetric metric = self.m_metricService.getMetric(user, UtilMethods.fromString(id));
        return self.buildMetricDetailedViewModel(user, metric);
    }

    /**
     * Runs in a fixed order: payload filters are rewritten first so recently-used and favourite
     * filters become ordinary filters, then mapped to domain types, then the page, usage, list
     * view, max stats and recents are produced in turn.
     */
    static final MetricListViewModel doGetMetrics(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final PagingParams pagingParams,
            final FilterParams filters,
            final List<SortOrderClause> sortOrderClauses,
            final List<String> statParams
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());

        // Starts empty so that, without a recently-used filter, the recents step near the end is
        // skipped.
        List<IRecentlyUsedResource> recentlyUsedResources = new ArrayList<IRecentlyUsedResource>();
        com.elverel.api.webclient.FilterClause recentlyUsedFilterClause = ObjectMapper.getRecentlyUsedFilterClause(filters);
        if (recentlyUsedFilterClause != null) {
            // User asked for recently used metrics. Get them now and turn this into an id filter.
            recentlyUsedResources = self.m_usageService.getRecentlyUsedResourcesOfTypes(user, Collections.singleton(ContentType.METRIC));
            // This rewrite must run before mapFilterParams below, since the mapped params are
            // built from filters and only then carry the recent resource ids.
            List<Integer> resourceIds = Lists.transform(recentlyUsedResources, IRecentlyUsedResource::getResourceId);
            ObjectMapper.rewriteFilterClauseWithIdsInClause(resourceIds, recentlyUsedFilterClause, filters);
        }

        // Only with the collections favourites flag on is the favourites filter rewritten, and for
        // the same reason it also has to precede mapping.
        if(self.m_featureActivationService.isFeatureActive("UseCollectionsFavorites")) {
            self.m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filters, ContentType.METRIC);
        }

        // This mapped object feeds the page query and is later reused, and changed in place, for
        // the max stats query.
        final com.elverel.domain.FilterParams transformedFilterParams = ObjectMapper.mapFilterParams(filters);
        final PageOfItems<IMetric> metricPage = self.m_metricService.getMetricsForUser(
                user,
                transformedFilterParams,
                ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                ObjectMapper.mapPagingParams(pagingParams)
        );
        // Usage is fetched for the page's metrics only, giving a map keyed by metric id.
        final Map<Integer, MetricUsageInfoViewModel> metricsUsageViewModels = self.m_usageStatsViewModelFactory.getMetricsUsageViewModels(user, metricPage.itemsInPage);

        MetricListViewModel rtnMetrics = self.buildMetricsListViewModel(user, metricPage, metricsUsageViewModels);

        // Max stats are computed only when statFields were sent and the page had items; metrics is
        // null exactly when buildMetricsListViewModel took its empty-page path.
        if(statParams != null && rtnMetrics.metrics != null){
            // The workbookId clause is stripped after the page query already ran with it, so only
            // the stats query ignores that filter.
            self.removeUnSupportedFilterClauses(transformedFilterParams);
            rtnMetrics.maxStats = self.m_metricService.getMetricMaxStatsMap(user, transformedFilterParams, statParams);
        }

        // Recents are attached only when a recently-used filter returned resources and the page
        // itself was non-empty.
        if (!recentlyUsedResources.isEmpty() && rtnMetrics.metrics != null) {
            rtnMetrics.recents = recentlyUsedResources.stream().map(RecentlyUsedResourceViewModel::new).collect(Collectors.toList());
        }
        return rtnMetrics;
    }

    /**
     * Parses the ids, fetches all their data points in one batch call, optionally tags
     * auto-refresh traffic for monitoring, and wraps the batch.
     */
    static final MetricDataListViewModel doGetMetricDataPointsByIds(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final List<String> metricIds,
            final String query,
            final IRequestContext requestContext
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        final Set<Integer> intIds;
        try {
            // Ids go into a set, so duplicates collapse: ["12", "12", "7"] becomes {12, 7}.
            // Integer.parseInt rejects blanks, decimals and values outside the int range.
            intIds = metricIds.stream().map(Integer::parseInt).collect(Collectors.toSet());
        } catch (final NumberFormatException ex) {
            // A malformed id becomes a BadWebClientParameterException carrying the parse message,
            // raised before any data is fetched.
            throw new BadWebClientParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ex.getMessage(), ex);
        }

        final IMetricDataPointsBatch metricDataPointsByIds = self.m_metricDataPointService.getDataPointsByIds(user, intIds, query);

        // Flag auto-refresh requests for monitoring
        if (self.m_featureActivationService.isFeatureActive("MetricsAutoUpdate")){
            // The cast assumes the request context is an HttpCallContext, which is needed to reach
            // the servlet request and its headers.
            HttpCallContext context = (HttpCallContext)requestContext;
            final HttpServletRequest req = context.getHttpServletRequest();
            final String header = req.getHeader("x-tableau-feature");
            // Only an exact header value marks the request; a missing header leaves monitoring
            // untouched. The attribute is set after the fetch, so nothing is recorded when the
            // fetch throws.
            if(header != null && header.equals("auto-refresh-metrics")){
                Monitoring.setAttribute("isAutoRefresh", 1L);
            }
        }

        return new MetricDataListViewModel(metricDataPointsByIds);
    }

    /**
     * Converts the optional payload values, creates the metric through the service and returns a
     * list-style view model for it.
     */
    static final MetricViewModel doCreateMetricFromView(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String viewId,
            final Integer customizedViewId,
            final String metricName,
            final String metricDefinition,
            final String metricDescription,
            final String metricDataEscapedJson,
            final String lastRefreshedAt,
            final String projectId,
            final Boolean overwrite
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // A missing overwrite flag means false.
        final boolean realOverwrite = overwrite == null ? false : overwrite.booleanValue();
        // An absent projectId becomes an empty Optional; a present one is converted with
        // UtilMethods.fromString.
        final Optional<Integer> realProjectId = projectId == null ? Optional.empty() : Optional.of(UtilMethods.fromString(projectId));
        // viewId goes through Integer.parseInt, and here description precedes definition, the
        // reverse of the payload order, so both signatures must stay aligned when either changes.
        final IMetric metric = self.m_metricService.createMetricFromView(user, realOverwrite, realProjectId, Integer.parseInt(viewId), customizedViewId, metricName, metricDescription, metricDefinition, metricDataEscapedJson, lastRefreshedAt);
        // The returned view has no connected path, and its project id is echoed from the request
        // via Integer.valueOf rather than read back from the created metric.
        return new MetricViewModel(metric, null, projectId != null ? Integer.valueOf(projectId) : null);
    }

    static final void doRefreshMetricsForView(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String viewId
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // A non-numeric viewId throws NumberFormatException from Integer.parseInt before the
        // service is called.
        self.m_metricService.updateMetricsOnViewIfPresent(user, Integer.parseInt(viewId));
    }

    static final BatchedVoidActionResultViewModel doDeleteMetrics(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final List ids
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // ids is a raw List, and the lambda calls intValue on each id, which selects the int
        // overload of deleteMetric.
        return ForEachTargetById.execute(id -> {self.m_metricService.deleteMetric(user, id.intValue());}, ids);
    }

    static final BatchedVoidActionResultViewModel doSetMetricsSuspendedState(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final Boolean isSuspended,
            final List ids
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // The state is chosen once for the whole batch: true gives ManuallySuspended and false
        // gives NotSuspended.
        final IMetric.SuspendState state = isSuspended ? IMetric.SuspendState.ManuallySuspended : IMetric.SuspendState.NotSuspended;
        return ForEachTargetById.execute(
                id -> {
                    // Each metric is loaded first because setMetricSuspendedState takes the metric
                    // object rather than its id.
                    final IMetric metric = self.m_metricService.getMetric(user, id);
                    self.m_metricService.setMetricSuspendedState(user, metric, state);
                    return;
                },
                ids
        );
    }

    /**
     * Declared as a raw Map, but the contents are built as String keys to Boolean values.
     */
    static final Map doGetMetricActions(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String id
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        final int realId = UtilMethods.fromString(id);
        final Map<String, Boolean> result = Maps.newHashMap();
        final Map<ContentAction, Boolean> contentActions = self.m_metricService.getMetricActions(user, realId);
        // Each ContentAction key becomes its string name through ContentActionsHelper and the flag
        // is copied unchanged; an empty action map gives an empty result.
        for(final Map.Entry<ContentAction, Boolean> entry : contentActions.entrySet()){
            result.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
        }
        return result;
    }

    static final void doDeleteMetric(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String metricLuid
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // Deletes by the LUID string as given, with no fromString conversion.
        self.m_metricService.deleteMetric(user, metricLuid);
    }

    static final void doSetMetricDescription(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String id,
            final String description
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // defaultIfEmpty maps both null and an empty description to an empty string, so the
        // service never receives null here.
        self.m_metricService.setMetricDescription(user, UtilMethods.fromString(id), StringUtils.defaultIfEmpty(description, ""));
    }

    static final void doRenameMetric(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String idString,
            final String newName
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // The new name is passed exactly as received, including null.
        self.m_metricService.setMetricName(user, UtilMethods.fromString(idString), newName);
    }

    static final BatchedVoidActionResultViewModel doAddTagsToMetrics(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final List ids,
            final List tags
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // The tags list is copied into a HashSet once, removing duplicates, and that set is shared
        // by every per-id call. Example: ["a", "a", "b"] becomes {a, b}.
        final Set<String> tagsSet = new HashSet<>((Collection)tags);
        return ForEachTargetById.execute(id -> {self.m_metricService.addMetricTags(user, id, tagsSet);}, ids);
    }

    static final BatchedVoidActionResultViewModel doRemoveTagsFromMetrics(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final List ids,
            final List tags
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // Same deduplication as when adding; the single set is handed to every removeMetricTags
        // call.
        final Set<String> tagsSet = new HashSet<>((Collection)tags);
        return ForEachTargetById.execute(id -> {self.m_metricService.removeMetricTags(user, id, tagsSet);}, ids);
    }

    static final BatchedVoidActionResultViewModel doSetMetricsOwner(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String ownerId,
            final List ids
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // The owner id is parsed once, before the batch starts, so every metric gets the same
        // owner.
        final int newOwnerId = UtilMethods.fromString(ownerId);
        return ForEachTargetById.execute(id -> {self.m_metricService.setMetricOwner(user, id, newOwnerId);}, ids);
    }

    static final BatchedVoidActionResultViewModel doMoveMetricsToProject(
            final WebClientMetricAppService self,
            final IAuthenticatedUser user,
            final String projectId,
            final List ids
    ) {
        self.assertMetricsProxyEnabledForSite(user.getSiteId());
        // The project id is parsed once before the batch; each moveMetric call also receives null
        // as its last argument.
        final int newProjectId = UtilMethods.fromString(projectId);
        return ForEachTargetById.execute(id -> {self.m_metricService.moveMetric(user, id, newProjectId, null);}, ids);
    }

    /**
     * Uses the site-less feature check because no site is known yet, authenticates as the service
     * process user, validates the token against two claim predicates and returns the site LUIDs
     * from the metric service.
     */
    static final LuidListViewModel doListSiteLuidsWithMetrics(
            final WebClientMetricAppService self,
            final String jwt
    ) {
        self.m_featureActivationService.assertFeatureActive("MetricsProxy");
        final IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser();

        // The predicates test that the token has no site_luid claim and that its audience includes
        // LIST_SITE_LUIDS_WITH_METRICS; assertTokenIsValid decides how their results are applied.
        self.m_jwtAuthenticator.assertTokenIsValid(serviceProcessUser,
                jwt,
                Arrays.asList(
                        jwt1 -> jwt1.getClaim("site_luid") == null,
                        jwt1 -> jwt1.getAudience().contains(LIST_SITE_LUIDS_WITH_METRICS)
                ));
        // Queried as the service process user, not as any site user.
        Set<String> siteLuids = self.m_metricService.getSiteLuidsWithMetrics(serviceProcessUser);
        return new LuidListViewModel(siteLuids);
    }

    static final LuidListViewModel doListMetricLuidsOnSite(
            final WebClientMetricAppService self,
            final String jwt
    ) {
        self.m_featureActivationService.assertFeatureActive("MetricsProxy");
        final IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser();
        // parseOrError is used here rather than assertTokenIsValid because the claims are needed
        // afterwards; the predicates test that a site_luid claim is present and that the audience
        // includes LIST_METRIC_LUIDS_ON_SITE.
        JWTClaimsSet claimsSet = self.m_jwtAuthenticator.parseOrError(serviceProcessUser, jwt,
                Arrays.asList(
                        claim -> claim.getClaim("site_luid") != null,
                        claim -> claim.getAudience().contains(LIST_METRIC_LUIDS_ON_SITE)
                ));
        // The site_luid claim value is turned into a string with toString and used as the site
        // whose metric LUIDs are listed.
        List<String> metricLuids = self.m_metricService.getMetricLuidsForSiteLuid(serviceProcessUser, claimsSet.getClaim("site_luid").toString());
        return new LuidListViewModel(metricLuids);
    }
}
