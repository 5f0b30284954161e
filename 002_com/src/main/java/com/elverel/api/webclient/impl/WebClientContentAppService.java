/*
 * Serves the web client's remoted content calls. These cover listing and exploring mixed content,
 * favorites, items shared with the caller, share activity for one view, recents, tags, and the
 * facet values that fill filter menus (owners, projects or containers, tags, connection types,
 * flow output steps). Listing calls validate the client's FilterParams, put a fixed clause first,
 * and pass the result to queryContentCore, which queries mixed content, marks favorites, builds
 * thumbnails and draft status, and attaches owner names. Facet calls rewrite favorite and
 * recently-used clauses per content type, map web-client filters to domain filters, fetch counts
 * from the matching domain service, then page and label the values. Many helpers change the
 * caller's FilterParams or sort list in place, and feature flags gate metrics, collections,
 * personal space and flow features throughout, so the order of steps inside each method matters.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.impl.RecentItemsData;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.impl.metrics.ConnectedViewModelFactory;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.util.LinkHelper;
import com.elverel.api.webclient.viewmodels.ContentListViewModel;
import com.elverel.api.webclient.viewmodels.ContentViewModel;
import com.elverel.api.webclient.viewmodels.DetailedRecentsViewModel;
import com.elverel.api.webclient.viewmodels.FavoriteContentListViewModel;
import com.elverel.api.webclient.viewmodels.FavoriteContentViewModel;
import com.elverel.api.webclient.viewmodels.FieldValueListViewModel;
import com.elverel.api.webclient.viewmodels.FieldValueViewModel;
import com.elverel.api.webclient.viewmodels.ShareActionListViewModel;
import com.elverel.api.webclient.viewmodels.ShareActionViewModel;
import com.elverel.api.webclient.viewmodels.ShareActivityAbstractViewOrCvViewModel;
import com.elverel.api.webclient.viewmodels.ShareActivityViewModel;
import com.elverel.api.webclient.viewmodels.ShareActivityViewViewModel;
import com.elverel.api.webclient.viewmodels.ShareCustomizedViewViewModel;
import com.elverel.api.webclient.viewmodels.ShareDeletedSharerViewModel;
import com.elverel.api.webclient.viewmodels.TagListViewModel;
import com.elverel.api.webclient.viewmodels.TagViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.FacetResult;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.sharing.ISharingService;
import com.elverel.domain.content.sharing.ShareActionWithContent;
import com.elverel.domain.content.sharing.ShareContentType;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.FavoriteSearchableContent;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Remoted endpoint class whose only state is the injected collaborators and the static field
 * whitelist. Per-request data lives in locals and in the request objects that the methods modify.
 */
@ApiRegistry(teamAlias = "ssasContentManagement")
@WebClientApiMethodCollection
public class WebClientContentAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientContentAppService.class);

    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IMixedContentSearchService m_contentService;
    private final IDataConnectionService m_dataConnectionService;
    private final IDatasourceService m_datasourceService;
    private final IFavoritesService m_favoritesService;
    private final IUserService m_userService;
    private final IProjectService m_projectService;
    private final IWorkbookService m_workbookService;
    private final IFlowService m_flowService;
    private final IDataRoleService m_dataRoleService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final ILensService m_lensService;
    private final ISiteService m_siteService;
    private final ITagService m_tagService;
    /**
     * Held as an Optional because the metric service may not be present. The metric paths call
     * get(), which throws NoSuchElementException on an empty Optional, so each of those paths
     * relies on the service being present once it reaches that call.
     */
    private final Optional<IMetricService> m_metricService;
    private final IFeatureActivationService m_featureActivationService;
    private final ISharingService m_sharingService;
    private final IUrlProvider m_urlProvider;
    private final IFlowDraftService m_flowDraftService;
    private final ICollectionsService m_collectionsService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final IDatabaseService m_databaseService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    private final CommonAppService m_commonAppService;
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
    private final WebClientCommon m_webClientCommon;
    private final ConnectedViewModelFactory m_connectedViewModelFactory;

    /**
     * Whitelist of field names a client may use in a mixed-content filter.
     * validateMixedContentFilterParams compares against it with HashSet lookups, which are
     * case-sensitive: "ownerId" passes but "OwnerId" is rejected. The set is built once, when the
     * class loads.
     */
    private static final Set<String> SORT_AND_FILTER_FIELDS = buildSortAndFilterFields();

    /**
     * Lowercase content-type strings. removeSpecifiedContentTypeFromFilterClause compares them
     * ignoring case, but the Set and List contains checks in getSharedWithMe,
     * containsJustCollections and containsMultipleContentTypesIncludingCollection need the exact
     * lowercase text.
     */
    private static final String METRIC = "metric";
    private static final String COLLECTION = "collection";

    /**
     * Spring passes in every collaborator here. The constructor only stores the references and
     * calls none of them.
     */
    @Autowired
    public WebClientContentAppService(
        final IAppConfig app,
        final IMixedContentSearchService contentService,
        final IFavoritesService favoritesService,
        final IUserService userService,
        final IDataConnectionService dataConnectionService,
        final IDatasourceService datasourceService,
        final IAuthorizationService authorizationService,
        final IProjectService projectService,
        final IWorkbookService workbookService,
        final IFlowService flowService,
        final IDataRoleService dataRoleService,
        final IPublishedConnectionService publishedConnectionService,
        final ILensService lensService,
        final ISiteService siteService,
        final UsageStatsViewModelFactory usageStatsViewModelFactory,
        final WebClientCommon webClientCommon,
        final ITagService tagService,
        final CommonAppService commonAppService,
        final Optional<IMetricService> metricService,
        final ConnectedViewModelFactory connectedViewModelFactory,
        final IFeatureActivationService featureActivationService,
        final ISharingService sharingService,
        final IUrlProvider urlProvider,
        final IFlowDraftService flowDraftService,
        final ICollectionsService collectionsService,
        final ISiteSettingsService siteSettingsService,
        final ICustomizedViewDataService customizedViewDataService,
        final IDatabaseService databaseService,
        final IDatabaseServiceFeatures databaseServiceFeatures
    )
    {
        m_app = app;
        m_contentService = contentService;
        m_favoritesService = favoritesService;
        m_userService = userService;
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_projectService = projectService;
        m_workbookService = workbookService;
        m_flowService = flowService;
        m_dataRoleService = dataRoleService;
        m_publishedConnectionService = publishedConnectionService;
        m_lensService = lensService;
        m_siteService = siteService;
        m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        m_webClientCommon = webClientCommon;
        m_tagService = tagService;
        m_commonAppService = commonAppService;
        m_metricService = metricService;
        m_connectedViewModelFactory = connectedViewModelFactory;
        m_featureActivationService = featureActivationService;
        m_sharingService = sharingService;
        m_urlProvider = urlProvider;
        m_flowDraftService = flowDraftService;
        m_collectionsService = collectionsService;
        m_siteSettingsService = siteSettingsService;
        m_customizedViewDataService = customizedViewDataService;
        m_databaseService = databaseService;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    @ApiRegistry(teamAlias = "contentspaces", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, 
        dependencies = { "SearchService" }, supports = { "Content Management" })
    @RemotedMethod
    @Instrumented("api.webClient.getContentForUser")
    public ContentListViewModel getContentForUser(final IAuthenticatedUser user, @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
                    @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "page", required = false) final PagingParams pagingParams,
                    @PayloadParameter(value = "userId", required = false) final String userIdParam)
    {

        // Validation runs on the client's filter before addFlowDraftFilter. That method may
        // replace filterParams.clauses with a new list in which the contentType "in" clause also
        // carries the FLOW_DRAFT value, and it is this rewritten list that gets copied below.
        validateMixedContentFilterParams(filterParams);
        addFlowDraftFilter(filterParams, user);

        // The owner defaults to the caller's own id, and a non-blank userId payload overrides it.
        // For example, caller 17 sending userId "42" queries ownerId eq "42", while userId "" or "
        // " (isBlank treats whitespace as blank) queries ownerId eq "17".
        String userId = String.valueOf(user.getUserId());
        if (!StringUtils.isBlank(userIdParam)) {
            userId = userIdParam;
        }

        // The owner clause always comes first, and the client's clauses are appended after it
        // under "and". A client can therefore narrow the chosen owner's content but never reach
        // content of other owners through this call.
        final FilterParams filter = new FilterParams("and", Lists.newArrayList(new FilterClause("ownerId", "eq", userId, null)));

        if (filterParams != null)
        {
            filter.clauses.addAll(filterParams.clauses);
        }

        // Passing false for ignoreFavoritesInfo makes queryContentCore look up the caller's
        // favorites, so each returned item is marked favorite or not.
        return queryContentCore(user, filter, sortOrderClauses, pagingParams, false);
    }

    @RemotedMethod
    @Instrumented("api.webClient.exploreContent")
    public ContentListViewModel exploreContent(final IAuthenticatedUser user, @PayloadParameter(value = "project", required = false) final String projectId,
                    @PayloadParameter(value = "filter", required = false) final FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses,
                    @PayloadParameter(value = "page", required = false) final PagingParams pagingParams)
    {

        // Same validation and flow-draft expansion as getContentForUser. These run only on the
        // client's filter, before the project clause is built. The project clause uses projectId,
        // which is not in SORT_AND_FILTER_FIELDS and would be rejected if it were validated.
        validateMixedContentFilterParams(filterParams);
        addFlowDraftFilter(filterParams, user);

        // A blank or null project id switches the clause operator from "eq" to "null", so the
        // query never compares projectId against an empty string. A non-blank id is matched
        // exactly.
        final FilterParams filter = new FilterParams("and", Lists.newArrayList(new FilterClause("projectId", StringUtils.isBlank(projectId) ? "null" : "eq", projectId, null)));

        if (filterParams != null)
        {
            // Before the client's clauses are copied, metric values are removed from its
            // contentType clause when the site setting or the feature is off. This changes the
            // caller's clause values list in place.
            removeMetricsFromFilterClauseWhenSiteSettingsOff(filterParams, user);
            filter.clauses.addAll(filterParams.clauses);
        }

        // If no sortOrderClauses provided, sort by the top-level content type and name.
        if (sortOrderClauses == null || sortOrderClauses.isEmpty()) {
            // A new list is built because the incoming sort list may be null. The defaults put
            // contentTypeOrder first and name second, both ascending.
            sortOrderClauses = Lists.newArrayList();
            sortOrderClauses.add(new SortOrderClause("contentTypeOrder", true));
            sortOrderClauses.add(new SortOrderClause("name", true));
        }

        return queryContentCore(user, filter, sortOrderClauses, pagingParams, false);
    }

    @SuppressFBWarnings("SPP_USELESS_CASING")
    private void removeSpecifiedContentTypeFromFilterClause(FilterParams filterParams, String contentType){
        boolean contentTypeFound = false;
        List<String> values = null;
        for (FilterClause clause : filterParams.clauses) {
            if (clause.field != null && clause.field.toLowerCase().equals("contenttype")) {
                values = clause.values;
                contentTypeFound = true;
                break;
            }
        }
        if(contentTypeFound && values != null) {
            Iterator<String> iterator = values.iterator();
            while(iterator.hasNext()){
                String contentTypeValue = iterator.next();
                if (contentTypeValue.toLowerCase().equalsIgnoreCase(contentType)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void removeMetricsFromFilterClauseWhenSiteSettingsOff(FilterParams filterParams, IAuthenticatedUser user) {
        // The site is fetched on each call to read the metrics content-type setting. Because of
        // short-circuit evaluation, the MetricsSiteSetting feature check below runs only when that
        // setting is on.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        boolean isSiteSettingsOn = site.getSiteSettings().isMetricsContentTypeEnabled();

        // Metrics are kept only when both the site setting and the feature are on.
        if(!isSiteSettingsOn
                || !m_featureActivationService.isFeatureActive("MetricsSiteSetting", user.getSiteId()) && isSiteSettingsOn) {
            removeSpecifiedContentTypeFromFilterClause(filterParams, METRIC);
        }
    }

    private void removeCollectionsFromFilterClauseWhenUseFavoritesCollectionsIsOff(FilterParams filterParams, IAuthenticatedUser user) {
        // isCollectionsFavoritesFeatureEnabled needs all three collection switches, and if any is
        // off, one "collection" value is removed from the client's contentType clause. It throws
        // IllegalArgumentException for a site id of zero or below.
        if(!isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
            removeSpecifiedContentTypeFromFilterClause(filterParams, COLLECTION);
        }
    }

    @ApiRegistry(teamAlias = "stylish", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, 
        dependencies = { "SOLR" }, supports = { "Favorites" })
    @RemotedMethod
    @Instrumented("api.webClient.exploreFavoriteContentForUser")
    public FavoriteContentListViewModel exploreFavoriteContentForUser(final IAuthenticatedUser user,
            @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses)
    {
        // Throws FeatureNotEnabledException naming the first switch that is off, out of
        // DeployCollections, EnableCollectionFeatures and UseCollectionsFavorites. This endpoint
        // therefore works only in collections-based favorites mode, which is the reverse of
        // exploreFavoritedContentForUser.
        verifyCollectionsFavoritesFeatureFlag(user.getSiteId());

        if (filterParams != null)
        {
            // Unlike the other listing calls, this filter is not checked against
            // SORT_AND_FILTER_FIELDS and gets no flow-draft expansion. Only metric and collection
            // values are pruned from its contentType clause, in place.
            removeMetricsFromFilterClauseWhenSiteSettingsOff(filterParams, user);
            removeCollectionsFromFilterClauseWhenUseFavoritesCollectionsIsOff(filterParams, user);
        }

        // we want all favorites paged at the max page size
        final PagingParams pagingParams = new PagingParams(0, ConfigOptions.getMaxPageSize(m_app));

        // A single request starting at index 0 returns up to the configured maximum page size, so
        // the client cannot page through favorites. Filter, sort and paging are all converted to
        // domain objects by ObjectMapper before the favorites service is called.
        final PageOfItems<FavoriteSearchableContent> favoritesPage = m_favoritesService.getFavoritesForSelfThroughContentSearchService(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        // One view model per favorite, kept in the order the favorites service returned them.
        final List<FavoriteContentViewModel> contentViewModels = favoritesPage.itemsInPage.stream().map(f -> new FavoriteContentViewModel(f)).collect(Collectors.toList());

        m_logger.debug(String.format("getFavoritesForSelfThroughContentSearchService %d", contentViewModels.size()));

        final FavoriteContentListViewModel viewModel = new FavoriteContentListViewModel();
        viewModel.content = contentViewModels;
        // totalCount and moreItems are copied from the service's page, not recomputed from the
        // list, so a caller with more favorites than one page sees moreItems true.
        viewModel.totalCount = favoritesPage.totalCount;
        viewModel.moreItems = favoritesPage.moreItems;

        return viewModel;
    }

    @ApiRegistry(teamAlias = "stylish", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres", "crass", "es" },
            supports = { "Favorites" })
    @RemotedMethod
    @Instrumented("api.webClient.exploreFavoritedContentForUser")
    @Trace(dispatcher = true)
    public ContentListViewModel exploreFavoritedContentForUser(final IAuthenticatedUser user,
                                                                      @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
                                                                      @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses)
    {
        // This endpoint serves the favorites mode without collections. When all three collection
        // switches are on it refuses with IllegalStateException, and exploreFavoriteContentForUser
        // covers that mode instead.
        if(isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
            throw new IllegalStateException("Feature Flag 'UseCollectionsFavorites' cannot be set to 'true'.");
        }
        // The client's filter is validated before any use. isFavorite is an allowed filter field,
        // but here the isFavorite clause is supplied by the method itself and put first.
        validateMixedContentFilterParams(filterParams);

        // we want all favorites paged at the max page size, so that we can feed them to the content service
        final PagingParams pagingParams = new PagingParams(0, ConfigOptions.getMaxPageSize(m_app));

        // Only favorited content
        FilterParams updatedFilterParams  = new FilterParams("and",
                Lists.newArrayList(new FilterClause("isFavorite", "eq", "true", null)));
        // The client's clauses are appended after the isFavorite clause, once metric and
        // collection values have been pruned from its contentType clause according to the site's
        // switches.
        if (filterParams != null)
        {
            removeMetricsFromFilterClauseWhenSiteSettingsOff(filterParams, user);
            removeCollectionsFromFilterClauseWhenUseFavoritesCollectionsIsOff(filterParams, user);
            updatedFilterParams.clauses.addAll(filterParams.clauses);
        }

        // Finds the first sort clause on "position" and the first on "dateAdded", both matched
        // ignoring case. Whether either one is present decides which of the two paths below runs.
        final  SortOrderClause positionClause = sortOrderClauses == null ? null
                : sortOrderClauses.stream().filter(c -> c.field.equalsIgnoreCase("position")).findFirst().orElse(null);
        final  SortOrderClause dateAddedClause = sortOrderClauses == null ? null
                : sortOrderClauses.stream().filter(c -> c.field.equalsIgnoreCase("dateAdded")).findFirst().orElse(null);

        // without position or dateAdded sorting, the content can be queried directly
        if (sortOrderClauses != null && !sortOrderClauses.isEmpty() && positionClause == null && dateAddedClause == null) {
            // Direct path, taken for a non-empty sort list with neither position nor dateAdded.
            // For example, order [name asc] runs one content query with isFavorite eq true ordered
            // by name, and the favorites order is never consulted.
            return queryContentCore(user, updatedFilterParams, sortOrderClauses, pagingParams, false);
        }

        // We need to grab all favorite ids, in the right order, before we can find matching content objects
        final String contentTypes = getContentTypesFromFilter(filterParams);
        // The favorites query is narrowed by targetType only when the client sent a contentType
        // "in" clause with a non-null single value. Otherwise favorites of every type are fetched.
        // For example, contentType in "workbook" becomes targetType in "workbook".
        final FilterParams favFilterParams = contentTypes == null ? null
                : new FilterParams("and",
                        Lists.newArrayList(new FilterClause("targetType", "in", contentTypes, null)));

        // Order of the favorites query: position ascending when no sort was given or a position
        // clause exists, so position wins over dateAdded. dateAdded, in the client's direction, is
        // used only when it appears without position. For example, [dateAdded desc, name asc]
        // orders favorites by dateAdded descending.
        final List<SortOrderClause> favSortOrderClauses = Lists.newArrayList();
        if(sortOrderClauses == null || sortOrderClauses.isEmpty() || positionClause != null) {
            favSortOrderClauses.add(new SortOrderClause("position", true));
        }
        if(positionClause == null && dateAddedClause != null){
            favSortOrderClauses.add(new SortOrderClause("dateAdded", dateAddedClause.ascending));
        }

        // Uses the same max-size page as the later content query, so both lists cover the same
        // number of items at most.
        final PageOfItems<IFavorite> favoritesPage = m_favoritesService.getFavoritesForSelfThroughSearchService(user, ObjectMapper.mapFilterParams(favFilterParams), ObjectMapper.mapSortOrderClauses(favSortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        // position and dateAdded only apply to the favorites query
        if (positionClause != null) {
            // This removal changes the caller's sort list. The list cannot be null here, because a
            // non-null positionClause came from it. Afterwards the content query sorts only by the
            // remaining fields: [dateAdded desc, name asc] leaves [name asc].
            sortOrderClauses.remove(positionClause);
        }
        if (dateAddedClause != null){
            sortOrderClauses.remove(dateAddedClause);
        }

        // Now query for all the data on these favorites
        final PageOfItems<IMixedContentItem> contentPage = m_commonAppService.getMixedContents(user,
                ObjectMapper.mapFilterParams(updatedFilterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        // moreItems means content beyond the single max-size page was not fetched. That is only
        // logged as a warning and then passed through in the response.
        if (contentPage.moreItems)
        {
            m_logger.warn("User has more than max page (" + contentPage.totalCount + ") favorites");
        }

        // sort content based on favorites order
        sortByFavoritesOrder(favoritesPage, contentPage);

        // From here, view models are built as in queryContentCore, except that every item is
        // marked favorite, because the content query already kept only isFavorite items.
        final Set<Integer> ownerIds = Sets.newHashSet();
        final List<ContentViewModel> contentViewModels = new ArrayList();
        Set<Integer> flowsWithThumbnails = new HashSet<>();

        // Flow thumbnails are looked up in one batch call for all items on the page rather than
        // once per item.
        if (isFlowThumbnailsEnabled()) {
            flowsWithThumbnails = getFlowsIdsWithThumbnails(user, contentPage.itemsInPage);
        }

        for (final IMixedContentItem content : contentPage.itemsInPage) {
            String thumbnailUrl = getThumbnailUrl(user, content, flowsWithThumbnails);
            // The literal true marks the item as favorite without calling
            // getContentTypeToFavoriteIdsMap.
            final ContentViewModel model = createContentViewModelFromContent(user, content, true, thumbnailUrl);
            contentViewModels.add(model);
            if (ownerIds != null)
            {
                ownerIds.add(content.getOwnerId());
            }
        }

        List<IUser> ownerList;
        try
        {
            // One lookup covers all distinct owner ids. If the caller may not see other users, the
            // exception is caught, the owner list becomes empty, and the items are still returned
            // without owner names.
            ownerList = m_userService.getUsers(user, ownerIds);
        }
        catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
        {
            m_logger.debug("User with id {} cannot view other users because user visibility is limited.", user.getUserId());
            ownerList = ImmutableList.of();
        }
        // Collectors.toMap throws IllegalStateException on duplicate keys, so this relies on
        // getUsers returning each user id once.
        Map<Integer, IUser> ownerMap = ownerList.stream().collect(Collectors.toMap(ISearchServiceItem::getId, o -> o));
        for (ContentViewModel model : contentViewModels)
        {
            // Items whose owner was not returned, for example because user visibility is limited,
            // keep no owner name and are only logged at debug level.
            IUser owner = ownerMap.get(model.ownerId);
            if (owner != null)
            {
                model.ownerName = owner.getSystemUser().getFriendlyName();
            }
            else
            {
                m_logger.debug("No owner was found for " + model.contentType + " Id: " + model.id + " ownerId: " + model.ownerId);
            }
        }
        final List<UserViewModel> userViewModels = ownerList.stream().map(UserViewModel::new).collect(Collectors.toList());

        final ContentListViewModel viewModel = new ContentListViewModel();
        viewModel.users = userViewModels;
        viewModel.content = contentViewModels;

        // The totals come from the content page, not from the favorites page.
        viewModel.totalCount = contentPage.totalCount;
        viewModel.moreItems = contentPage.moreItems;
        return viewModel;
    }

    /**
     * Sort the PageOfItems based on the favorite order from the favoritesPage.
     */
    public void sortByFavoritesOrder(PageOfItems<IFavorite> favoritesPage, PageOfItems<IMixedContentItem> contentViewModels) {
        // indexOfItemToBeSwapped marks the end of the already-ordered prefix. For each favorite in
        // order, the inner loop scans only the tail after that prefix for an item with the same id
        // and type, and swaps it to the end of the prefix. For example, favorites [B, A] with
        // content [A, C, B]: B is found at 2 and swapped to 0, giving [B, C, A]; A is then found
        // at 2 and swapped to 1, giving [B, A, C]. Unmatched items end up after the matched ones.
        // The content list is reordered in place.
        Integer indexOfItemToBeSwapped = 0;
        for (Integer indexFavorites = 0; indexFavorites < favoritesPage.itemsInPage.size(); indexFavorites++) {
            for (Integer indexContent = indexOfItemToBeSwapped; indexContent < contentViewModels.itemsInPage.size(); indexContent++) {
                Integer favoriteTargetId = favoritesPage.itemsInPage.get(indexFavorites).getTargetId();
                ContentType favoriteContentType = favoritesPage.itemsInPage.get(indexFavorites).getType();
                IMixedContentItem contentItem = contentViewModels.itemsInPage.get(indexContent);
                // Both id and type must match, so that items of different content types that share
                // an id are not confused with each other.
                if (contentItem.getId() == favoriteTargetId && contentItem.getType() == favoriteContentType) {
                    Collections.swap(contentViewModels.itemsInPage, indexOfItemToBeSwapped, indexContent);
                    indexOfItemToBeSwapped++;
                    // The break moves on to the next favorite once a match is placed, so each
                    // favorite places at most one content item and the prefix grows by exactly
                    // one.
                    break;
                }
            }

        }
    }

    /**
     * Returns the single value string of the first clause whose field is exactly "contentType" and
     * whose operator is exactly "in". Unlike removeSpecifiedContentTypeFromFilterClause, it
     * matches case-sensitively and ignores the values list. A null filter, no such clause, or a
     * clause carrying only values gives null, which leaves the favorites query unfiltered by type.
     */
    private String getContentTypesFromFilter (FilterParams filterParams){
        if (filterParams == null) {
            return null;
        }
        FilterClause contentTypeFilter = filterParams.clauses.stream().
                filter(x -> "contentType".equals(x.field) && "in".equals(x.operator)).
                findFirst().
                orElse(null);

        String contentTypes = null;
        if (contentTypeFilter != null) {
            contentTypes = contentTypeFilter.value;
        }

        return contentTypes;
    }

    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Sharing" })
    @RemotedMethod(featureFlag = "SharedWithMeBasic")
    @Instrumented("api.webClient.getSharedWithMe")
    public ShareActionListViewModel getSharedWithMe(final IAuthenticatedUser authUser,
                                                  @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
                                                  @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses,
                                                  @PayloadParameter(value = "page", required = false) final PagingParams pagingParams)

    {
        // Besides the operator and field check, the requested share types below are each checked
        // by ShareContentType.validate.
        validateMixedContentFilterParams(filterParams);

        // The requested share types, lowercased. With a filter, the values of the last clause
        // whose field is "contenttype" in any case are used; a filter with no such clause leaves
        // the set empty. With no filter at all, every known share content type is used.
        Set<String> userFilteredShareContentTypes = new HashSet<>();
        if(filterParams != null) {
            for (final FilterClause clause : filterParams.clauses) {
                if (clause.field.equalsIgnoreCase("contenttype")) {
                    userFilteredShareContentTypes = clause.values.stream().map(s -> s.toLowerCase()).collect(Collectors.toSet());
                }
            }
            userFilteredShareContentTypes.stream().forEach(userContentType -> ShareContentType.validate(userContentType));
        } else {  // if user didn't provide filter we filter shares based on all shareable content types
            userFilteredShareContentTypes.addAll(ShareContentType.getKnownShareContentTypes());
        }

        //check feature flags for collections
        if(!m_featureActivationService.isFeatureActive("SharedWithMeCollections", authUser.getSiteId())
                && userFilteredShareContentTypes.contains(COLLECTION)) {
            // A request for collections without the SharedWithMeCollections feature fails as a
            // whole instead of quietly leaving collections out. Because the set was lowercased,
            // "Collection" in the filter is caught as well.
            throw new FeatureNotEnabledException("SharedWithMeCollections");
        }

        ShareActionListViewModel resultShareActionListViewModel = new ShareActionListViewModel();

        //get the shared contents themselves
        List<ShareActionWithContent> shareActionWithContentsSortedDesc = m_sharingService.getSharedWithMeSortedDesc(authUser, userFilteredShareContentTypes);
        // The order of this list is kept. Each content's final position is where its first share
        // action appears in the list.
        m_logger.debug("Found {} number of share actions", shareActionWithContentsSortedDesc.size());

        // 1. get the shared contents as the user
        // 2. for contents the user has no access to, query them as the service process user
        //    and keep only their id, type, name and luid

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        // [contentId, contentType] is mapped to its sorted ordinal
        Map<String, Set<Integer>> mapContentTypeToIds = new HashMap<>();
        // Keys are (contentId, contentType) pairs. AbstractMap.SimpleEntry bases equals and
        // hashCode on both parts, so a freshly built entry finds an existing key. Each value is
        // the content's slot in the result array, assigned in first-seen order.
        Map<AbstractMap.SimpleEntry<Integer, String>, Integer> mapContentIdContentTypeToSortedIndex = new HashMap<>();
        // The next free slot. After the loop it equals the number of distinct shared contents.
        int sortedIndex = 0;

        // Live sharer ids are collected for one batched user lookup at the end. Deleted sharers
        // are built straight away from the name and friendly name carried on the share action,
        // once per sharer id.
        Set<Integer> sharerIDsNonDeleted = new HashSet<>();
        Map<Integer, ShareDeletedSharerViewModel> mapSharerIdDeletedToSharerDeleted = new HashMap<>();

        for (final ShareActionWithContent shareActionWithContent : shareActionWithContentsSortedDesc) {

            int currContentId = shareActionWithContent.getContentId();
            String currContentType = shareActionWithContent.getContentType();

            // Only the first share action of each content is handled in this block. It takes the
            // slot, contributes its sharer, adds one ShareActionViewModel, and for views records
            // share activity and the underlying customized view. For example, actions [(5,view),
            // (9,workbook), (5,view)] give view 5 slot 0 and workbook 9 slot 1 and produce two
            // share actions, while the repeat of view 5 only reaches the id grouping below.
            if (!mapContentIdContentTypeToSortedIndex.containsKey(new AbstractMap.SimpleEntry<>(currContentId, currContentType))) {
                        mapContentIdContentTypeToSortedIndex.put(new AbstractMap.SimpleEntry<>(currContentId, currContentType), sortedIndex++);

                        if (!shareActionWithContent.getWasSharerDeleted()) {
                            if (!sharerIDsNonDeleted.contains(shareActionWithContent.getSharerId())) {
                                sharerIDsNonDeleted.add(shareActionWithContent.getSharerId());
                            }
                        } else if (!mapSharerIdDeletedToSharerDeleted.containsKey(shareActionWithContent.getSharerId())) {
                            mapSharerIdDeletedToSharerDeleted.put(shareActionWithContent.getSharerId(),
                                            new ShareDeletedSharerViewModel(shareActionWithContent.getSharerId(), shareActionWithContent.getName(),
                                                            shareActionWithContent.getFriendlyName()));
                        }

                        resultShareActionListViewModel.shareActions.add(new ShareActionViewModel(shareActionWithContent));

                        // This check ignores case, whereas the slot keys compare the type string
                        // exactly.
                        if (currContentType.equalsIgnoreCase("view")) {
                            if (shareActionWithContent.isShareActivityIconVisible()) {
                                resultShareActionListViewModel.viewsWithShareActivity.add(currContentId);
                            }

                        // The underlying customized view and its parent view are read as the
                        // service process user, not the caller. The result holds the customized
                        // view's id, name, hidden flag and a URL built from both.
                        if (shareActionWithContent.getUnderhoodCustomizedViewId() != null){
                            //save that CV model
                            IView view = m_workbookService.getView(serviceProcessUser, currContentId);
                            ICustomizedView underhoodCustomizedView = m_workbookService.getCustomizedView(serviceProcessUser, shareActionWithContent.getUnderhoodCustomizedViewId());

                            resultShareActionListViewModel.underhoodCustomizedViews.add(
                                            new ShareCustomizedViewViewModel(underhoodCustomizedView.getId(), underhoodCustomizedView.getName(), underhoodCustomizedView.isHidden(),
                                                            m_urlProvider.getViewUrl(view, underhoodCustomizedView)));
                            }
                        }
            }

            // Ids are grouped by content type so there is one batched query per type. Every action
            // reaches this step, but the Set keeps each id only once.
            if (mapContentTypeToIds.containsKey(currContentType)) {
                if (!mapContentTypeToIds.get(currContentType).contains(currContentId)) { // ensure that we are not adding to the set the duplicate id
                    mapContentTypeToIds.get(currContentType).add(currContentId);
                }
            } else {
                mapContentTypeToIds.put(currContentType, new HashSet<>(Arrays.asList(currContentId)));
            }               
        }

        // One slot per distinct content. The per-type queries fill slots out of order, and reading
        // the array in slot order restores the share order across all types.
        ContentViewModel[] resultContentViewModelsSorted = new ContentViewModel[mapContentIdContentTypeToSortedIndex.size()];
        for (String contentTypeWasShared : mapContentTypeToIds.keySet()) {

            // the contents of one type are found by their ids, combined with "and"
            if (!contentTypeWasShared.equalsIgnoreCase(COLLECTION)) {
                // The filter combines contentType eq the type with id in the grouped ids. For
                // example, type "workbook" with ids {9, 12} asks for workbooks 9 and 12 only. The
                // client's sort and paging apply to each per-type query separately.
                final FilterParams contentTypeAndIDsFilter = new FilterParams("and", Lists.newArrayList(
                        new FilterClause("contentType", "eq", contentTypeWasShared, null),
                        new FilterClause("id", "in", null,
                                mapContentTypeToIds.get(contentTypeWasShared).stream().map(id -> id.toString())
                                        .collect(Collectors.toList()))));

                m_logger.debug("Content core getting called to retrieve the shared contents for type {}", contentTypeWasShared);
                // Runs as the caller with favorites info. Items missing from this result leave
                // their slots null and are picked up by the fallback loop below.
                ContentListViewModel newContentListViewModel = queryContentCore(authUser, contentTypeAndIDsFilter,
                        sortOrderClauses, pagingParams, false);

                for (ContentViewModel contentVM : newContentListViewModel.content) {
                    // The lookup key is built from the view model's id and contentType. It must
                    // equal the share's content type string exactly, otherwise get returns null
                    // and unboxing it throws NullPointerException.
                    resultContentViewModelsSorted[mapContentIdContentTypeToSortedIndex.get(new AbstractMap.SimpleEntry<>(contentVM.id, contentVM.contentType))] = contentVM;
                }
                // An owner is added only if no existing owner has the same id string, compared
                // ignoring case, so someone owning items of several types appears once.
                resultShareActionListViewModel.owners.addAll(newContentListViewModel.users.stream()
                        .filter(newUser -> resultShareActionListViewModel.owners.stream().noneMatch(existingUser -> existingUser.getId().equalsIgnoreCase(newUser.getId())))
                        .collect(Collectors.toList()));
            } else {
                // If we have collections we need to query a different service and convert the results to the same view model.
                m_logger.debug("Collection service getting called to retrieve the shared collections");
                // Collections are fetched from the collections service as the caller. The service
                // takes a List, so the id set is copied into an ArrayList.
                List<ICollection> collections = m_collectionsService.getCollectionsByIds(authUser, new ArrayList(mapContentTypeToIds.get(COLLECTION)));
                m_logger.debug("Finished calling collection service to retrieve all the shared collections");
                for (ICollection coll : collections) {
                    ContentViewModel collectionContVM = new ContentViewModel();

                    // the visibility is passed as JSON in the content detail
                    JsonObject visibility = new JsonObject();
                    visibility.addProperty("visibility", coll.getVisibility());
                    Gson gson = new Gson();

                    // Collection view models are filled field by field from ICollection, because
                    // the collections service does not return IMixedContentItem objects for the
                    // ContentViewModel constructors.
                    collectionContVM.contentType = COLLECTION;
                    collectionContVM.containerName = coll.getContainerName();
                    collectionContVM.createdAt = coll.getCreatedAt().toString();
                    collectionContVM.description = coll.getDescription();
                    collectionContVM.id = coll.getId();
                    collectionContVM.isFavorite = coll.isFavorite();
                    collectionContVM.luid = coll.getLuid();
                    collectionContVM.name = coll.getName();
                    collectionContVM.ownerId = coll.getOwnerId();
                    collectionContVM.siteId = coll.getSiteId();
                    collectionContVM.tags = coll.getTags();
                    collectionContVM.updatedAt = coll.getUpdatedAt().toString();
                    collectionContVM.contentDetail = gson.toJson(visibility);
                    resultContentViewModelsSorted[mapContentIdContentTypeToSortedIndex.get(new AbstractMap.SimpleEntry<>(collectionContVM.id, collectionContVM.contentType))] = collectionContVM;
                }

                // Collection owners are resolved, with image URLs, into the same owners list,
                // skipping ids already there.
                initializeUserViewModelWithNewUsers(authUser, collections.stream().map(coll -> coll.getOwnerId()).collect(Collectors.toSet()), resultShareActionListViewModel.owners);
            }
        }

        // add the ones that we don't have permission for, queried as the service process user
        List<Integer> contentIDContentTypeCollectionList = new ArrayList<Integer>();
        // A slot still null belongs to content that the caller's queries did not return.
        // Non-collection items are fetched one at a time as the service process user, and
        // collection ids are gathered for a single batch call.
        for (Map.Entry<Integer, String> contentIDContentType : mapContentIdContentTypeToSortedIndex.keySet()) {
            
            if (resultContentViewModelsSorted[mapContentIdContentTypeToSortedIndex.get(contentIDContentType)] == null){
                if(!contentIDContentType.getValue().equalsIgnoreCase(COLLECTION)) {
                    final FilterParams noAccessContentFilterParams = new FilterParams("and", Lists.newArrayList(
                                    new FilterClause("contentType", "eq", contentIDContentType.getValue(), null),
                                    new FilterClause("id", "eq",
                                                    contentIDContentType.getKey().toString(),
                                                    null)));
    
                    m_logger.debug("Content core getting called to retrieve the shared contents with permission denied for content type {}",contentIDContentType.getValue());
                    // ignoreFavoritesInfo is true, so the service process user's favorites are not
                    // looked up. findFirst().get() throws NoSuchElementException if this query
                    // also returns nothing, so this path depends on the service process user
                    // seeing each such item.
                    ContentViewModel serviceProcessUserContentVM = queryContentCore(serviceProcessUser, noAccessContentFilterParams,
                                    null, null, true).content.stream().findFirst().get();
    
                    // Only id, content type and name are copied into a fresh view model, so no
                    // other detail of the item (owner, description, thumbnail) is passed on.
                    ContentViewModel noAccessContentViewModel = new ContentViewModel();
                    noAccessContentViewModel.id = serviceProcessUserContentVM.id;
                    noAccessContentViewModel.contentType = serviceProcessUserContentVM.contentType;
                    noAccessContentViewModel.name = serviceProcessUserContentVM.name;
                    resultContentViewModelsSorted[mapContentIdContentTypeToSortedIndex.get(contentIDContentType)] = noAccessContentViewModel;

                } else {
                    contentIDContentTypeCollectionList.add(contentIDContentType.getKey());
                }
            }
        }
        if (!contentIDContentTypeCollectionList.isEmpty()) {
            m_logger.debug("Collection service getting called to retrieve all the shared collections with denied permissions");
            // A single batched call as the service process user. Only id, name and luid are kept
            // from each collection, along with the collection type.
            List<ICollection> serviceProcessUserCollections = m_collectionsService.getCollectionsByIds(serviceProcessUser,contentIDContentTypeCollectionList);
            m_logger.debug("Finished calling Collection service to retrieve any shared collections with denied permission");
                    for(ICollection serviceProcessUserCollection : serviceProcessUserCollections){
                        ContentViewModel collectionContVM = new ContentViewModel();
                        collectionContVM.contentType = COLLECTION;
                        collectionContVM.id = serviceProcessUserCollection.getId();
                        collectionContVM.name = serviceProcessUserCollection.getName();
                        collectionContVM.luid = serviceProcessUserCollection.getLuid();
                        resultContentViewModelsSorted[mapContentIdContentTypeToSortedIndex.get(new AbstractMap.SimpleEntry<>(collectionContVM.id, collectionContVM.contentType))] = collectionContVM;
            }
        }

        // Slots still null after both rounds are dropped, so the content list can be shorter than
        // the number of distinct shared items.
        resultShareActionListViewModel.content.addAll(Arrays.stream(resultContentViewModelsSorted)
                .filter(item -> item != null)
                .collect(Collectors.toList()));

        // Everything is returned in one page: totalCount is the final content count and moreItems
        // is false.
        resultShareActionListViewModel.totalCount = resultShareActionListViewModel.content.size();
        resultShareActionListViewModel.moreItems = false;

        //sharer users
        resultShareActionListViewModel.deletedSharers.addAll(mapSharerIdDeletedToSharerDeleted.values());

        // Live sharers are resolved last, into the sharers list. Ids hidden by limited user
        // visibility end up with no entry.
        initializeUserViewModelWithNewUsers(authUser, sharerIDsNonDeleted, resultShareActionListViewModel.sharers);


        return resultShareActionListViewModel;
    }

    /**
     * Appends UserViewModels for the given ids to userViewModelsTo, skipping ids already present,
     * compared as decimal strings ignoring case. If the caller cannot see other users, nothing is
     * added. Each model gets the image URL stored under its system user id, or null when none came
     * back. The target collection is changed in place and must accept additions.
     */
    private void initializeUserViewModelWithNewUsers(final IAuthenticatedUser authUser, final Set<Integer> usersIDsFrom,
                    final Collection<UserViewModel> userViewModelsTo) {
        // Keep only the ids of users not already in the view models
        Set<Integer> uniqueUsersIDsFrom = usersIDsFrom.stream().filter(userFrom -> userViewModelsTo.stream().noneMatch(
                        existingUser -> existingUser.getId().equalsIgnoreCase(String.valueOf(userFrom))))
                        .collect(Collectors.toSet());

        List<IUser> usersFrom;

        try {
            // Limited user visibility leads to an empty list rather than an error, so the
            // surrounding share results still load.
            usersFrom = m_userService.getUsers(authUser, uniqueUsersIDsFrom);
        }
        catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            m_logger.debug("User with id {} cannot view other users because user visibility is limited.", authUser.getUserId());
            usersFrom = ImmutableList.of();
        }

        // query images
        Map<SystemUserId, String> userImageUrlsBySystemUserIDs = m_commonAppService
                        .getUserImageUrlsBySystemUserIDs(authUser,
                                        usersFrom.stream().map(userFrom -> userFrom.getSystemUser().getSystemUserId())
                                                        .collect(Collectors.toList()));

        // compose current user view models together
        userViewModelsTo.addAll(usersFrom.stream()
                        .map(userFrom -> new UserViewModel(userFrom,
                                        userImageUrlsBySystemUserIDs.get(userFrom.getSystemUser().getSystemUserId())))
                        .collect(Collectors.toList()));
    }

    /**
     * Lists every share of one view and of its customized views, in the order the sharing service
     * returns them, together with sharer details. Unlike getSharedWithMe there is no
     * de-duplication: each share action yields one action model and one view-or-customized-view
     * model at the same position, and totalCount is the number of actions.
     */
    @ApiRegistry(teamAlias = "sharpermission", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Sharing" })
    @RemotedMethod(featureFlag = "SharedWithMeForCustomView")
    @Instrumented("api.webClient.getShareActivity")
    public ShareActivityViewModel getShareActivity(final IAuthenticatedUser authUser, @PayloadParameter(value = "viewId", required = true) final Integer viewId,
                                                   @PayloadParameter(value = "page", required = false) final PagingParams pagingParams)
    {
        // The view is read as the caller. Below, it is used only to build customized-view URLs.
        IView view = m_workbookService.getView(authUser, viewId);

        // The view's customized views, keyed by id; Collectors.toMap throws on duplicate ids. Each
        // non-view share action looks up its content id here, and an id missing from the map makes
        // get return null, so the following getName call throws NullPointerException.
        Map<Integer, ICustomizedView> mapIdToCustomizedView = m_customizedViewDataService.getCustomizedViewsForViewId(authUser, viewId).stream().collect(Collectors.toMap(entry -> entry.getId(), entry->entry));
        List<ShareActionWithContent> viewOrCVshareActionWithContentsSortedDesc = m_sharingService.getViewAndCustomizedViewsByViewIdSortedDesc(authUser, viewId);

        ShareActivityViewModel shareActivityViewModel = new ShareActivityViewModel();
        Set<Integer> sharerIDsNonDeleted = new HashSet<>();
        Map<Integer, ShareDeletedSharerViewModel> mapSharerIdDeletedToSharerDeleted = new HashMap<>();
        for (ShareActionWithContent viewOrCVshareActionWithContent : viewOrCVshareActionWithContentsSortedDesc)
        {
            // Same sharer split as in getSharedWithMe: live ids go to one batched lookup at the
            // end, and each deleted sharer is built once from the first action that names it.
            if (!viewOrCVshareActionWithContent.getWasSharerDeleted())
            {
                if (!sharerIDsNonDeleted.contains(viewOrCVshareActionWithContent.getSharerId()))
                {
                    sharerIDsNonDeleted.add(viewOrCVshareActionWithContent.getSharerId());
                }
            }
            else if (!mapSharerIdDeletedToSharerDeleted.containsKey(viewOrCVshareActionWithContent.getSharerId()))
            {
                mapSharerIdDeletedToSharerDeleted.put(viewOrCVshareActionWithContent.getSharerId(),
                                new ShareDeletedSharerViewModel(viewOrCVshareActionWithContent.getSharerId(),
                                                viewOrCVshareActionWithContent.getName(), viewOrCVshareActionWithContent.getFriendlyName()));
            }

            //share actions
            shareActivityViewModel.shareActions.add(new ShareActionViewModel(viewOrCVshareActionWithContent));

            // A content type of "view", in any case, yields a view model holding only the id. Any
            // other type is treated as a customized view and described from the map, with a URL
            // built from the parent view.
            ShareActivityAbstractViewOrCvViewModel viewOrCvViewModel = (viewOrCVshareActionWithContent.getContentType().equalsIgnoreCase("view")) ?
                            new ShareActivityViewViewModel(viewOrCVshareActionWithContent.getContentId()) :
                            new ShareCustomizedViewViewModel(viewOrCVshareActionWithContent.getContentId(),
                                            mapIdToCustomizedView.get(viewOrCVshareActionWithContent.getContentId()).getName(),
                                            mapIdToCustomizedView.get(viewOrCVshareActionWithContent.getContentId()).isHidden(),
                                            m_urlProvider.getViewUrl(view, mapIdToCustomizedView.get(viewOrCVshareActionWithContent.getContentId())));

            shareActivityViewModel.viewOrCustomizedViews.add(viewOrCvViewModel);
        }

        //view paging info

        shareActivityViewModel.totalCount = viewOrCVshareActionWithContentsSortedDesc.size();
        shareActivityViewModel.moreItems = false;

        //sharer users

        shareActivityViewModel.deletedSharers.addAll(mapSharerIdDeletedToSharerDeleted.values());

        // Sharers are resolved after all actions are processed, into the result's sharers list.
        initializeUserViewModelWithNewUsers(authUser, sharerIDsNonDeleted, shareActivityViewModel.sharers);

        return shareActivityViewModel;
    }

    @RemotedMethod
    @Instrumented("api.webClient.getDataConnectionIdsFromDatasources")
    public Map<String, List<String>> getDataConnectionIdsFromDatasources(final IAuthenticatedUser user, @PayloadParameter("datasourceIds") final List<String> datasourceIds)
    {
        // Ids arrive as strings and are converted with UtilMethods.fromString before the lookup.
        // The result is converted back so that keys and connection ids are decimal strings. For
        // example, a service map {12: [3, 4]} is returned as {"12": ["3", "4"]}, and a datasource
        // with no entry in the service map has no key.
        final List<Integer> ids = datasourceIds.stream().map(UtilMethods::fromString).collect(Collectors.toList());

        final Map<Integer, Collection<Integer>> datasourceIdToDataConnectionIdMap = m_dataConnectionService.getDatasourceIdToDataConnectionIdMap(user, ids);
        final Map<String, List<String>> datasourceIdToDataConnectionIdMapConverted = datasourceIdToDataConnectionIdMap.entrySet().stream().
                collect(Collectors.toMap(entry -> String.valueOf(entry.getKey()), entry -> entry.getValue().stream().map(String::valueOf).collect(Collectors.toList())));
        return datasourceIdToDataConnectionIdMapConverted;
    }


    /**
     * Provides tags and their count
     * @return list of Tag objects that match the user's input
     *
     */
    @ApiRegistry(teamAlias = "stylish", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Browse Content" })
    @RemotedMethod
    @Instrumented("api.webClient.getTags")
    public TagListViewModel getTags(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) final PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) final FilterParams filterParams
    )
    {

        // Filter and paging go to the tag service after mapping. The result keeps the service's
        // totalCount and moreItems and wraps each tag string in a TagViewModel.
        final PageOfItems<String> pageOfItems = m_tagService.getTags(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapPagingParams(pagingParams));

        final List<TagViewModel> tagViewModels = pageOfItems.itemsInPage.stream().map(TagViewModel::new).collect(Collectors.toList());

        return new TagListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, tagViewModels);
    }

    /**
     * @return DetailedRecentsViewModel which contains all the detailed recents with any default view and associated content for workbooks.
     *
     * @param user
     * @param filterParams FilterParams
     * @param sortOrderClauses List<SortOrderClause>
     * @param objectTypesParams List<String>
     * @param viewStatParams List<String>
     */
    @ApiRegistry(teamAlias = "stylish", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Browse Content" })
    @MobileApiMethod(startVersion = MobileApiVersion.V2_2)
    @RemotedMethod
    @Instrumented("api.webClient.getDetailedRecents")
    public DetailedRecentsViewModel getDetailedRecents(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "filter", required = false) final FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) final List<SortOrderClause> sortOrderClauses,
            @PayloadParameter(value = "objectTypes", required = true) final List<String> objectTypesParams,
            @PayloadParameter(value = "viewStatFields", required = false) final List<String> viewStatParams
    )
    {
        // objectTypes is required and is converted to ContentType values. The Set drops repeats,
        // so ["workbook", "workbook"] collects workbook recents once.
        final Set<ContentType> contentTypes = new HashSet<>(UtilMethods.getContentTypes(objectTypesParams));

        UtilMethods.debugLogCollectionValues(m_logger, contentTypes, "objectTypes");
        if (filterParams != null) {
            UtilMethods.debugLogCollectionValues(m_logger, filterParams.clauses, "filter clauses");
        }
        UtilMethods.debugLogCollectionValues(m_logger, sortOrderClauses, "sort clauses");

        // Every recent item is gathered in this one call, and the view-model builders below only
        // read from recentItemsData.
        final RecentItemsData recentItemsData = m_commonAppService.collectDataForAllRecentItems(user, contentTypes, ObjectMapper.mapFilterParams(filterParams), viewStatParams);

        final ISite site = m_siteService.getSite(user, user.getSiteId());
        // Workbook usage info is built first because createWorkbookViewModelsFromWorkbooks takes
        // it, along with the site prefix and the recents' default views.
        final Map workbookContentUsageInfoMap = m_usageStatsViewModelFactory.getWorkbooksUsageViewModels(user, recentItemsData.workbooks());
        final List workbookViewModels = m_webClientCommon.createWorkbookViewModelsFromWorkbooks(user, recentItemsData.workbooks(), site.getPrefix(), recentItemsData.defaultViews(), workbookContentUsageInfoMap);

        final Map<Integer, ViewUsageInfoViewModel> viewContentUsageInfoMap = m_usageStatsViewModelFactory.getViewsUsageViewModels(user, recentItemsData.views());
        // Each view gets its usage info by id, and a view with no entry receives null.
        final List<ViewViewModel> viewViewModels = recentItemsData.views().stream().map(view -> new ViewViewModel(view, viewContentUsageInfoMap.get(view.getId()))).collect(Collectors.toList());

        // Connected view models are built before the metric view models, because
        // createMetricViewModelsFromMetrics takes connectedViewModels.metricViewModels and the
        // final factory call takes connectedViewModels.viewModels.
        final ConnectedViewModelFactory.ConnectedViewModels connectedViewModels = m_connectedViewModelFactory.buildConnectedViewModels(user, recentItemsData.metrics());
        final List metricViewModels = m_webClientCommon.createMetricViewModelsFromMetrics(user, recentItemsData.metrics(), connectedViewModels.metricViewModels);
        final List projectNameViewModels = m_webClientCommon.createProjectNameViewModelForRecents(user, recentItemsData.metrics(), recentItemsData.workbooks());

        final List flowViewModels = m_webClientCommon.createFlowViewModelsFromFlows(user, recentItemsData.flows());

        List containerViewModels = null;
        // Container view models are built only with the PersonalSpace feature active; otherwise
        // null is passed to the factory.
        if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            final Map<ContentType, List<? extends IContentItem>> contentTypeListMap = createMultiContentMap(recentItemsData);
            containerViewModels = m_webClientCommon.createContainerViewModelFromMixedContents(user, contentTypeListMap);
        }

        return RecentViewModelFactory.createDetailedRecentsViewModel(recentItemsData, workbookViewModels, viewViewModels, sortOrderClauses, metricViewModels,
                connectedViewModels.viewModels, projectNameViewModels, containerViewModels, flowViewModels);
    }

    /**
     * Holds exactly three keys, VIEW, METRIC and WORKBOOK, taken from the recents data. Flows and
     * other recent types are not part of the container computation.
     */
    private Map<ContentType, List<? extends IContentItem>> createMultiContentMap(RecentItemsData recentItemsData){

        List<IView> views = recentItemsData.views();
        List<? extends IContentItem> metrics = recentItemsData.metrics();
        List<? extends IContentItem> workbooks = recentItemsData.workbooks();

        Map<ContentType, List<? extends IContentItem>> mixedContentMap = new HashMap<>();
        mixedContentMap.put(ContentType.VIEW, views);
        mixedContentMap.put(ContentType.METRIC, metrics);
        mixedContentMap.put(ContentType.WORKBOOK, workbooks);

        return mixedContentMap;
    }

    /**
     * Marks the given object as recently viewed by this user.
     */
    @ApiRegistry(teamAlias = "stylish", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Browse Content" })
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.markRecentlyViewed")
    public void markRecentlyViewed(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "objectId", required = true) final String objectIdAsStr,
            @PayloadParameter(value = "objectType", required = true) final String objectType)
    {
        // The id string and the type name are both converted by UtilMethods before the
        // recently-viewed record is written through CommonAppService.
        final int objectId = UtilMethods.fromString(objectIdAsStr);
        final ContentType contentType = UtilMethods.getContentType(objectType);
        m_commonAppService.markRecentlyViewed(user, objectId, contentType);
    }


    @RemotedMethod
    @Instrumented("api.webClient.getFieldValuesForMixedContent")
    public FieldValueListViewModel getFieldValuesForMixedContent(final IAuthenticatedUser user, @PayloadParameter(value = "field", required = true) final String field,
                    @PayloadParameter(value = "labelMatchText", required = false) final String labelMatchText, @PayloadParameter(value = "page", required = false) final PagingParams pagingParams,
                    @PayloadParameter(value = "resourceCountFilter", required = false) final FilterParams filterParams)
    {

        // Only "ownerId" and "tags" are supported for mixed content. Any other field, such as
        // "projectId", is rejected with InvalidParameterException.
        switch (field)
        {
            case "ownerId":
                return getOwnerNamesForMixedContent(user, filterParams, labelMatchText, pagingParams);
            case "tags":
                return getTagNamesForMixedContent(user, filterParams, labelMatchText, pagingParams);
            default:
                throw new InvalidParameterException(CommonErrorCode.NONE, "Specified field " + field + " is not valid for mixed content.");
        }

    }

    /**
     * Validates the operator and the filter fields specified for the filtering on the mixed contents query.
     * @param filterParams
     */
    private void validateMixedContentFilterParams(final FilterParams filterParams){
        // A null filter passes. Otherwise the operator must be "and" in any case, and each clause
        // with a non-null field must name an entry of SORT_AND_FILTER_FIELDS exactly; the first
        // failing clause throws. Clauses whose field is null are not checked.
        if(filterParams != null) {
            if("and".compareToIgnoreCase(filterParams.operator) != 0){
                throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Invalid FilterParams operator: "
                        + filterParams.operator + ". This API requires AND.");
            }
            for(final FilterClause clause : filterParams.clauses){
                if(clause.field != null && !SORT_AND_FILTER_FIELDS.contains(clause.field)){
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FIELD_FOR_FILTERING_OR_SORTING, "Unknown filter field - " + clause.field);
                }
            }
        }
    }

    //checks if the user is allowed to use the provided content type and if the content type is external content.
    private void validateConfigurationForExternalContents(IAuthenticatedUser user, ContentType contentType) {
        // Two different failures are possible: a type that is not external content is an invalid
        // parameter, while a valid external type for a user without the databases-in-projects
        // feature raises UnsupportedOperationException.
        if(!IDatabaseService.isExternalContent(contentType)) {
            throw new InvalidParameterException(CommonErrorCode.NONE,
                                                "Specified type " + contentType + " is not valid.");
        }

        if(!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            throw new UnsupportedOperationException("Operation is not supported for type: " + contentType);
        }
    }

    // If flow editing is enabled for the given user, add FlowDraft content type
    // as a filter option when user has flow as a filter option

    @VisibleForTesting
    void addFlowDraftFilter(final FilterParams filterParams, final IAuthenticatedUser user)
    {
        // Nothing changes when there is no filter or the user cannot edit flows, so FLOW_DRAFT
        // values appear only for users with flow editing.
        if(filterParams == null ||
           !m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId())) {
            return;
        }

        // A new clause list is assembled and swapped in at the end. Clauses other than a
        // contentType "in" clause are copied unchanged.
        List<FilterClause> clauses = new ArrayList<FilterClause>();

        // Avoid ConcurrentModificationException
        for (FilterClause clause: filterParams.clauses)
        {
            if (!PublicField.CONTENT_TYPE.getName().equals(clause.field) ||
                !com.elverel.domain.FilterClause.Operator.IN.getShortName().equals(clause.operator))
            {
                clauses.add(clause);
                continue;
            }

            // values collects the clause's single value and/or its list when either names a flow,
            // and the FLOW_DRAFT string is then appended. For example, contentType in [workbook,
            // flow] becomes [workbook, flow, FLOW_DRAFT], and a single value "flow" becomes the
            // list [flow, FLOW_DRAFT]. A clause that names no flow is kept as it was.
            List<String> values = new ArrayList<String>();
            boolean seenFlow = false;

            // Single
            if (clause.value != null &&
                ContentType.FLOW == ContentType.fromString(clause.value))
            {
                values.add(clause.value);
                seenFlow = true;
            }

            // Multiple
            if (clause.values != null &&
                clause.values.stream().anyMatch(
                    value -> ContentType.FLOW == ContentType.fromString(value)))
            {
                values.addAll(clause.values);
                seenFlow = true;
            }

            if (seenFlow)
            {
                values.add(ContentType.FLOW_DRAFT.toString());
                // The three-argument FilterClause constructor takes the values list, so a clause
                // that held a single value becomes a list clause.
                clauses.add(
                    new FilterClause(clause.field, clause.operator, values));
            }
            else
            {
                clauses.add(clause);
            }
        }

        // This replaces the caller's list, so the calling method sees the expanded clauses. That
        // is why the listing calls run this step before copying filterParams.clauses.
        filterParams.clauses = clauses;
    }

    /**
     * Shared core of the listing calls. It runs one mixed-content query, marks favorites, builds
     * one view model per item, and does one batched owner lookup that fills ownerName and the
     * users list. With ignoreFavoritesInfo true no favorites lookup is made and every item is
     * marked not favorite, as the service-process-user fallback in getSharedWithMe requests.
     */
    private ContentListViewModel queryContentCore(final IAuthenticatedUser user, final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final boolean ignoreFavoritesInfo)
    {
        // In collections-favorites mode an isFavorite clause must not reach this query, and its
        // presence throws IllegalStateException. Favorites in that mode go through
        // exploreFavoriteContentForUser.
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())) {
            final FilterClause favoritesFilterClause = ObjectMapper.getIsFavoritedFilterClause(filterParams);
            if (favoritesFilterClause != null) {
                throw new IllegalStateException();
            }
        }

        final PageOfItems<IMixedContentItem> contentPage = m_commonAppService.getMixedContents(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        final Set<Integer> ownerIds = Sets.newHashSet();
        // An empty map means isContentFavorite finds no ids and returns false for every item.
        Map<ContentType, Set<Integer>> contentTypeToFavoriteIdsMap = new HashMap<>();
        if (!ignoreFavoritesInfo)
        {
            contentTypeToFavoriteIdsMap = getContentTypeToFavoriteIdsMap(user);
        }
        // ownerIds is filled as a side effect while the view models are built, so the owner lookup
        // must come after this call.
        final List<ContentViewModel> contentViewModels = createContentViewModelsFromContent(user, contentPage.itemsInPage, ownerIds, contentTypeToFavoriteIdsMap);

        List<IUser> ownerList;
        try
        {
            ownerList = m_userService.getUsers(user, ownerIds);
        }
        catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
        {
            m_logger.debug("User with id {} cannot view other users because user visibility is limited.", user.getUserId());
            ownerList = ImmutableList.of();
        }
        // Collectors.toMap throws on duplicate ids, so this relies on getUsers returning each user
        // once.
        Map<Integer, IUser> ownerMap = ownerList.stream().collect(Collectors.toMap(ISearchServiceItem::getId, o -> o));
        for (ContentViewModel model : contentViewModels)
        {
            IUser owner = ownerMap.get(model.ownerId);
            if (owner != null)
            {
                model.ownerName = owner.getSystemUser().getFriendlyName();
            }
            else
            {
                m_logger.debug("No owner was found for " + model.contentType + " Id: " + model.id + " ownerId: " + model.ownerId);
            }
        }
        final List<UserViewModel> userViewModels = ownerList.stream().map(UserViewModel::new).collect(Collectors.toList());

        final ContentListViewModel viewModel = new ContentListViewModel();
        viewModel.users = userViewModels;
        viewModel.content = contentViewModels;

        // totalCount and moreItems come from the mixed-content page, not from the number of view
        // models.
        viewModel.totalCount = contentPage.totalCount;
        viewModel.moreItems = contentPage.moreItems;
        return viewModel;
    }

    private Map<ContentType, Set<Integer>> getContentTypeToFavoriteIdsMap(IAuthenticatedUser user) {
        // Fetches favorite ids for ten content types in one call. COLLECTION is not among them, so
        // collections are never marked favorite through this map.
        return m_favoritesService.getTargetIdsByUserAndType(user, Arrays.asList(ContentType.VIEW, ContentType.WORKBOOK, ContentType.PROJECT, ContentType.DATASOURCE, ContentType.FLOW, ContentType.DATAROLE, ContentType.LENS, ContentType.METRIC, ContentType.VIRTUALCONNECTION, ContentType.VIRTUALCONNECTIONTABLE));
    }

    /**
     * Builds one view model per item, in input order. When ownerIds is given, each item's owner id
     * is added to it for the caller's later batch lookup.
     */
    private List<ContentViewModel> createContentViewModelsFromContent(IAuthenticatedUser authenticatedUser, final List<IMixedContentItem> contentItems, final Set<Integer> ownerIds, final Map<ContentType, Set<Integer>> contentTypeToFavoriteIdsMap) {
        List<ContentViewModel> contentViewModels = new ArrayList<>();
        Set<Integer> flowsWithThumbnails = new HashSet<>();
        if (isFlowThumbnailsEnabled()) {
            flowsWithThumbnails = getFlowsIdsWithThumbnails(authenticatedUser, contentItems);
        }
        for (final IMixedContentItem content : contentItems) {
            boolean isContentFavorite = isContentFavorite(content, contentTypeToFavoriteIdsMap);
            String thumbnailUrl = getThumbnailUrl(authenticatedUser, content, flowsWithThumbnails);
            final ContentViewModel model = createContentViewModelFromContent(authenticatedUser, content, isContentFavorite, thumbnailUrl);
            contentViewModels.add(model);
            if (ownerIds != null)
            {
                ownerIds.add(content.getOwnerId());
            }
        }
        return contentViewModels;
    }

    /**
     * Only FLOW items are sent, and the flow service returns the subset of those ids that have
     * thumbnails. For example, items [flow 3, view 8, flow 5] send [3, 5].
     */
    private Set<Integer> getFlowsIdsWithThumbnails(final IAuthenticatedUser authenticatedUser, final Collection<IMixedContentItem> contentItems) {

        List<Integer> flowIds = contentItems.stream()
                .filter(item -> item.getType() == ContentType.FLOW)
                .map(IMixedContentItem::getId)
                .collect(Collectors.toList());

        return m_flowService.filterFlowIdsWithThumbnails(authenticatedUser, flowIds);

    }

    /**
     * Reads the features.FlowThumbnails boolean from app config. It gates both the batch thumbnail
     * lookup and the flow branch of getThumbnailUrl.
     */
    private boolean isFlowThumbnailsEnabled() {
        return m_app.getBool("features.FlowThumbnails");
    }

    /**
     * Looks up the set for the item's type; a type missing from the map counts as not favorite.
     */
    private boolean isContentFavorite(IContentItem item, Map<ContentType, Set<Integer>> contentTypeToFavoriteIdsMap) {
        Set<Integer> favoriteIds = contentTypeToFavoriteIdsMap.get(item.getType());
        return favoriteIds != null && favoriteIds.contains(item.getId());
    }

    private String getThumbnailUrl(IAuthenticatedUser authenticatedUser, IContentItem content, Set<Integer> flowIdsWithThumbnails) {

        // A flow with thumbnails enabled gets its URL from LinkHelper, using whether the flow has
        // a thumbnail and its update time. Any other item, a flow with thumbnails off, or a null
        // content uses a ThumbnailUrlGenerator built for the caller's site on each call.
        if (content != null
                && content.getType() == ContentType.FLOW
                && isFlowThumbnailsEnabled()) {

            return LinkHelper.getFlowThumbnailUrl(content.getId(),
                    flowIdsWithThumbnails.contains(content.getId()),
                    content.getUpdatedAt(),
                    isFlowThumbnailsEnabled());
        } else {
            ThumbnailUrlGenerator thumbnailUrlGenerator = new ThumbnailUrlGenerator(
                    m_authorizationService,
                    m_workbookService,
                    authenticatedUser.getSiteId());
            return thumbnailUrlGenerator.getThumbnailUrl(content);
        }


    }

    private ContentViewModel createContentViewModelFromContent(IAuthenticatedUser user, IMixedContentItem content, boolean isContentFavorite, String thumbnailUrl) {
        ContentViewModel.DraftStatus draftStatus;
        Optional<IFlowDraft> flowDraftOptional;
        IFlowDraft draft;

        // Only FLOW and FLOW_DRAFT get draft-aware view models; other types use the basic
        // constructor. The inner switch for FLOW returns on every branch, so control never falls
        // into the FLOW_DRAFT case.
        switch (content.getType()) {
            case FLOW:
                draftStatus = getDraftStatus(user, content);
                // NOT_SUPPORTED, returned when flow editing is off, takes the default branch and
                // builds a basic model with no draft fields.
                switch (draftStatus) {
                    case UNPUBLISHED_CHANGES:
                        // UNPUBLISHED_CHANGES needs the caller's own draft of this flow. When the
                        // draft is found, the model carries both the flow's and the draft's id and
                        // luid.
                        flowDraftOptional = m_flowDraftService.getDraftByUserAndFlowId(user, content.getId());
                        if (flowDraftOptional.isPresent()) {
                            draft = flowDraftOptional.get();

                            return new ContentViewModel(content, isContentFavorite, thumbnailUrl,
                                    content.getId(), content.getLuid(), draft.getId(), draft.getLuid(), draftStatus);
                        }
                        // If no draft is found, the status is lowered to NONE and control falls
                        // through into the NONE case, which builds a model with the flow ids and
                        // no draft ids.
                        draftStatus = ContentViewModel.DraftStatus.NONE;
                    case NONE:
                        return new ContentViewModel(content, isContentFavorite, thumbnailUrl,
                                content.getId(), content.getLuid(), null, null, draftStatus);
                    default:
                        return new ContentViewModel(content, isContentFavorite, thumbnailUrl);

                }
            case FLOW_DRAFT:
                // A draft on its own carries only draft ids and UNPUBLISHED status. Its
                // contentType is then set to the lowercase flow type name, so it is reported as a
                // flow.
                ContentViewModel model = new ContentViewModel(content, isContentFavorite, thumbnailUrl,
                        null, null, content.getId(), content.getLuid(), ContentViewModel.DraftStatus.UNPUBLISHED);
                model.contentType = ContentType.FLOW.toString().toLowerCase();
                return model;
            default:
                return new ContentViewModel(content, isContentFavorite, thumbnailUrl);
        }
    }

    //Identify the current state of the passed in item and return the respective draft status
    private ContentViewModel.DraftStatus getDraftStatus(IAuthenticatedUser user, IMixedContentItem content)
    {
        // Decision order for a flow: flow editing off gives NOT_SUPPORTED, the caller being among
        // the item's draft owners gives UNPUBLISHED_CHANGES, and anything else gives NONE. For
        // example, user 17 with draft owners [17, 20] gets UNPUBLISHED_CHANGES, and user 30 gets
        // NONE.
        switch (content.getType()) {
            case FLOW :

                // If flow editing is not enabled, flow draft is not supported
                if (!m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId()))
                {
                    return ContentViewModel.DraftStatus.NOT_SUPPORTED;
                }

                if (content.getContentDraftOwnerIds().contains(user.getUserId())) {
                    return ContentViewModel.DraftStatus.UNPUBLISHED_CHANGES;
                }
                return ContentViewModel.DraftStatus.NONE;

            case FLOW_DRAFT :
                return ContentViewModel.DraftStatus.UNPUBLISHED;

            default:
                return ContentViewModel.DraftStatus.NOT_SUPPORTED;
        }
    }

    /**
     * Fourteen accepted field names, stored with their exact casing, since lookups in this set are
     * case-sensitive.
     */
    private static Set<String> buildSortAndFilterFields() {
        final Set<String> fields = Sets.newHashSet();
        fields.add("name");
        fields.add("description");
        fields.add("createdAt");
        fields.add("updatedAt");
        fields.add("contentType");
        fields.add("ownerId");
        fields.add("ownerName");
        fields.add("ownerAlias");
        fields.add("createdTime");
        fields.add("modifiedTime");
        fields.add("favoritesTotal");
        fields.add("isFavorite");
        fields.add("hasAlert");
        fields.add("containerType");
        return fields;
    }

    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.getFieldValues")
    @AllowRestrictedTrustedUser
    public FieldValueListViewModel getFieldValues(final IAuthenticatedUser user, LocalizationInfo effectiveLocalization, @PayloadParameter(value = "field", required = true) final String field,
                                                  @PayloadParameter(value = "resourceType", required = true) final String contentType,
                                                  @PayloadParameter(value = "labelMatchText", required = false) final String labelMatchText,
                                                  @PayloadParameter(value = "page", required = false) final PagingParams pagingParams,
                                                  @PayloadParameter(value = "resourceCountFilter", required = false) FilterParams filterParams)
    {
        // For datasources, a containerType eq "datasource" clause is appended, creating the filter
        // or its clause list when missing. This changes the caller's FilterParams and happens
        // before any field branch, so every datasource facet is limited this way.
        if("datasource".equals(contentType)) {
            if(filterParams == null) {
                filterParams = new FilterParams("and", new ArrayList<>());
            } else if(filterParams.clauses == null) {
                filterParams.clauses = new ArrayList<>();
            }
            filterParams.clauses.add(new FilterClause("containerType","eq", "datasource", null));
        }
        switch (field)
        {
            case "projectId":
                return getFieldValuesForProjectId(user, filterParams, pagingParams, labelMatchText, contentType);

            case "ownerId":
                // Owner facets require permission to query other users. Without it,
                // InsufficientSiteRoleException is thrown before the content type is looked at.
                if (!m_authorizationService.canUserQueryOtherUsers(user))
                {
                    throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY);
                }

                switch (contentType)
                {
                    case "workbook":
                        return getOwnerNamesForWorkbooks(user, filterParams, labelMatchText, pagingParams);
                    case "view":
                        return getOwnerNamesForViews(user, filterParams, labelMatchText, pagingParams);
                    case "project":
                        return getOwnerNamesForProjects(user, filterParams, labelMatchText, pagingParams);
                    case "datasource":
                        return getOwnerNamesForDatasources(user, filterParams, labelMatchText, pagingParams);
                    case "dataConnection":
                        return getOwnerNamesForDataConnections(user, filterParams, labelMatchText, pagingParams);
                    case "flow":
                        return getOwnerNamesForFlows(user, filterParams, labelMatchText, pagingParams);
                    case "dataRole":
                        return getOwnerNamesForDataRoles(user, filterParams, labelMatchText, pagingParams);
                    case "virtualConnection":
                        return getOwnerNamesForPublishedConnections(user, filterParams, labelMatchText, pagingParams);
                    case "lens":
                        return getOwnerNamesForLenses(user, filterParams, labelMatchText, pagingParams);
                    case "metric":
                        return getOwnerNamesForMetrics(user, filterParams, labelMatchText, pagingParams);
                    case "collection":
                        // Collections take no paging, and their owner counts come from the
                        // collections service in one page.
                        return getOwnerNamesForCollections(user, filterParams, labelMatchText);
                    default:
                        break;
                }
                // Unmatched content types break out and reach the final InvalidParameterException,
                // as do unmatched types under connectionType and flowOutputStepName.
                break;

            case "tags":
                // Tag counts are gathered for the content type and then matched and paged by
                // getFilteredTags. An unsupported type yields an empty map, so the result is empty
                // rather than an error.
                final Map<String, Integer> tagsWithCountCounts = getTagsWithCountForContent(user, contentType, filterParams, labelMatchText, pagingParams);
                return getFilteredTags(user, labelMatchText, pagingParams, tagsWithCountCounts);

            case "connectionType":
                switch (contentType)
                {
                    case "datasource":
                        return getConnectionTypesForDataSource(user, effectiveLocalization, filterParams, labelMatchText, pagingParams);
                    case "dataConnection":
                        return getConnectionTypesForDataConnections(user, effectiveLocalization, filterParams, labelMatchText, pagingParams);
                    default:
                        break;
                }
                break;
            case "flowOutputStepName":
                switch (contentType)
                {
                    case "flowOutputStepRun":
                        // flowOutputStepName works only together with flowOutputStepRun; every
                        // other type reaches the exception below.
                        return getFlowOutputStepNamesForFlowOutputStepRuns(user, filterParams, labelMatchText, pagingParams);
                    default:
                        break;
                }
        }

        throw new InvalidParameterException(CommonErrorCode.NONE, "Specified combination of field and contentType is not valid.");
    }

    private FieldValueListViewModel getFieldValuesForProjectId(final IAuthenticatedUser user, final FilterParams filterParams, final PagingParams pagingParams, final String labelMatchText, final String contentType) {
        // With PersonalSpace active, most types list containers (a Personal Space entry plus
        // projects); without it they list projects. virtualConnection always lists containers and
        // dataConnection always lists projects. database and table first pass
        // validateConfigurationForExternalContents, and any other type throws below.
        switch (contentType)
        {
            case "workbook":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.WORKBOOK, labelMatchText);
                }
                else return getProjectNamesForWorkbooks(user, filterParams, labelMatchText, pagingParams);
            case "view":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.VIEW, labelMatchText);
                }
                else return getProjectNamesForViews(user, filterParams, labelMatchText, pagingParams);
            case "datasource":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.DATASOURCE, labelMatchText);
                }
                else return getProjectNamesForDatasources(user, filterParams, labelMatchText, pagingParams);
            case "database":
                validateConfigurationForExternalContents(user, ContentType.DATABASE);
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.DATABASE, labelMatchText);
                }
                else return getProjectNamesForDatabases(user, filterParams, labelMatchText, pagingParams);
            case "dataConnection":
                return getProjectNamesForDataConnections(user, filterParams, labelMatchText, pagingParams);
            case "flow":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.FLOW, labelMatchText);
                }
                else return getProjectNamesForFlows(user, filterParams, labelMatchText, pagingParams);
            case "dataRole":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.DATAROLE, labelMatchText);
                }
                else return getProjectNamesForDataRoles(user, filterParams, labelMatchText, pagingParams);
            case "virtualConnection":
                return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.VIRTUALCONNECTION, labelMatchText);
            case "lens":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.LENS, labelMatchText);
                }
                else return getProjectNamesForLenses(user, filterParams, labelMatchText, pagingParams);
            case "metric":
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.METRIC, labelMatchText);
                }
                else return getProjectNamesForMetrics(user, filterParams, labelMatchText, pagingParams);
            case "table":
                validateConfigurationForExternalContents(user, ContentType.TABLE);
                if(m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
                    return getContainerNamesForContent(user, filterParams, pagingParams, ContentType.TABLE, labelMatchText);
                }
                else return getProjectNamesForTables(user, filterParams, labelMatchText, pagingParams);

        }
        throw new InvalidParameterException(CommonErrorCode.NONE, "Specified combination of field and contentType is not valid.");
    }

    /**
     * Only in collections-favorites mode is the isFavorite clause rewritten for the given type by
     * WebClientCommon; otherwise the filter is left as sent. The rewrite works on the caller's
     * FilterParams.
     */
    private void rewriteIsFavoriteFilter(final IAuthenticatedUser user, final FilterParams filterParams, final ContentType contentType) {
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())) {
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, contentType);
        }
    }

    /**
     * Owner facet for workbooks: shared owner-name filter preparation, then the workbook-specific
     * translation, then a facet query sorted by owner name with the client's paging.
     */
    private FieldValueListViewModel getOwnerNamesForWorkbooks(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.WORKBOOK);
        domainFilterParams = m_webClientCommon.translateWorkbookFilterParams(domainFilterParams);
        final PageOfItems<FacetResult> pageOfItems = m_workbookService.getWorkbookOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    /**
     * Same pattern for flows, with no extra filter translation between preparation and the facet
     * query.
     */
    private FieldValueListViewModel getOwnerNamesForFlows(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.FLOW);
        final PageOfItems<FacetResult> pageOfItems = m_flowService.getFlowOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    /**
     * Data role owners follow the same steps, with the data role type driving the favorite and
     * recently-used rewrites.
     */
    private FieldValueListViewModel getOwnerNamesForDataRoles(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.DATAROLE);
        final PageOfItems<FacetResult> pageOfItems = m_dataRoleService.getDataRoleOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    /**
     * Lens owners follow the same steps through the lens service.
     */
    private FieldValueListViewModel getOwnerNamesForLenses(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.LENS);
        final PageOfItems<FacetResult> pageOfItems = m_lensService.getLensOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    /**
     * View owners come from the workbook service's view facet, with no workbook filter translation
     * applied.
     */
    private FieldValueListViewModel getOwnerNamesForViews(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.VIEW);
        final PageOfItems<FacetResult> pageOfItems = m_workbookService.getViewOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForProjects(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Project owners come from the project service's facet, after the same preparation for the
        // project type.
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.PROJECT);
        final PageOfItems<FacetResult> pageOfItems = m_projectService.getProjectOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForDatasources(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Datasource owners come from the unified data connection facet, after the
        // datasource-specific translation.
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.DATASOURCE);
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final PageOfItems<FacetResult> pageOfItems = m_dataConnectionService.getUnifiedDataConnectionOwnerNamesWithCounts(user, domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForDataConnections(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // A null content type skips the favorite and recently-used rewrites, so those clauses
        // reach the data connection service unchanged.
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, null);
        final PageOfItems<FacetResult> pageOfItems = m_dataConnectionService.getDataConnectionOwnerNamesWithCounts(user, domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForMetrics(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // With features.MetricsProxy off, the facet is an empty page (total 0, no more items)
        // instead of an error, and the metric service is not touched.
        if (!m_app.getBool("features.MetricsProxy")) {
            return new FieldValueListViewModel(
                    0,
                    false,
                    Collections.emptyList());
        }

        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.METRIC);

        final PageOfItems<FacetResult> pageOfItems = m_metricService.get().getMetricOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForPublishedConnections(final IAuthenticatedUser user, FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // When virtual connections are disabled for the site, an empty facet is returned as well.
        if (!m_publishedConnectionService.isVirtualConnectionsEnabledForSite(user, user.getSiteId())) {
            return new FieldValueListViewModel(
                    0,
                    false,
                    Collections.emptyList());
        }

        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, ContentType.VIRTUALCONNECTION);
        final PageOfItems<FacetResult> pageOfItems = m_publishedConnectionService.getPublishedConnectionOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private FieldValueListViewModel getOwnerNamesForCollections(final IAuthenticatedUser user, final FilterParams filterParams, final String labelMatchText) {
        final PageOfItems<FacetResult> pageOfItems = getOwnerNamesForCollectionsImpl(user, filterParams, labelMatchText);
        return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
    }

    private PageOfItems<FacetResult> getOwnerNamesForCollectionsImpl(final IAuthenticatedUser user, final FilterParams filterParams, final String labelMatchText) {
        // Collections must be deployed in app config and enabled for the site; otherwise an empty
        // page with total 0 is returned.
        if (!(FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections")
                && m_featureActivationService.isFeatureActive("EnableCollectionFeatures", user.getSiteId()))) {
            return new PageOfItems(Collections.emptyList(), 0, false);
        }
        rewriteIsFavoriteFilter(user, filterParams, ContentType.COLLECTION);
        final FilterClause matchesClause = ObjectMapper.getMatchesFilterClause(filterParams);
        // the match filter is passed to the collections service as a search string
        String search = "";
        // When a matches clause exists, its value becomes the search string and the clause is
        // removed from the caller's filter, so it is not mapped as a filter too. Otherwise the
        // search string stays empty.
        if (matchesClause != null) {
            search = matchesClause.value;
            filterParams.clauses.remove(matchesClause);
        }
        return m_collectionsService.getOwnerNamesWithCounts(user,
                ObjectMapper.mapFilterParams(filterParams),
                search,
                labelMatchText);
    }

    private FieldValueListViewModel getOwnerNamesForMixedContent(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // Four paths follow. The first merges per-type results when a recently-used or isFavorite
        // filter spans several types. The second combines mixed content and collections when there
        // is no type clause or several types include collection. The third handles collections
        // alone, and the fourth mixed content alone.
        if (!m_authorizationService.canUserQueryOtherUsers(user)) {
            throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY);
        }

        // Recently-used and isFavorite clauses are rewritten per content type, so when several
        // types are requested each type is queried on its own copy of the filter and the owner
        // counts are merged.
        if (ObjectMapper.getRecentlyUsedFilterClause(filterParams) != null || ObjectMapper.getIsFavoritedFilterClause(filterParams) != null) {
            FilterClause types = ObjectMapper.getTypesFilterClause(filterParams);
            if (types != null && types.values != null && types.values.size() > 1) {
                TreeMap<String, OwnerNameEntry> combinedResult = new TreeMap<>();
                for (String typeString : types.values) {
                    final ContentType contentType = UtilMethods.getContentType(typeString);
                    // Each type gets its own copy, because the rewrites and clause removals below
                    // change the filter they are given.
                    FilterParams perTypeFilterParams = ObjectMapper.makeCopy(filterParams);
                    if (contentType == ContentType.COLLECTION) {
                        // Collections are queried without the type and project clauses.
                        perTypeFilterParams.clauses.remove(types);
                        final FilterClause projectClause = ObjectMapper.getProjectIdFilter(perTypeFilterParams);
                        if (projectClause != null) {
                            perTypeFilterParams.clauses.remove(projectClause);
                        }
                        PageOfItems<FacetResult> pageOfItems = getOwnerNamesForCollectionsImpl(user, perTypeFilterParams, matchText);
                        combineResult(combinedResult, pageOfItems);
                    } else {
                        // For other types, the type clause is narrowed to this single type, and
                        // passing contentType lets the owner-name preparation rewrite
                        // recently-used and isFavorite for it.
                        perTypeFilterParams = ObjectMapper.replaceTypeFilterClause(perTypeFilterParams, typeString);

                        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, perTypeFilterParams, matchText, contentType);

                        PageOfItems<FacetResult> pageOfItems = m_contentService.getOwnerNamesWithCounts(user,
                                domainFilterParams,
                                DomainObjects.createSortOrderClausesForOwnerNames(),
                                ObjectMapper.mapPagingParams(pagingParams));
                        combineResult(combinedResult, pageOfItems);
                    }
                }

                // TreeMap keys are owner names, so the merged list comes out sorted by name. For
                // example, workbooks giving Ann 3 and collections giving Ann 1 and Bob 2 merge
                // into Ann 4 and Bob 2. All merged entries are returned in one page with moreItems
                // false; pagingParams limited only each per-type query.
                List<FacetResult> resultList = combinedResult.entrySet().stream().map(e -> new FacetResult(e.getValue().id, e.getKey(), e.getValue().count)).collect(Collectors.toList());
                PageOfItems<FacetResult> resultPage = new PageOfItems(resultList, resultList.size(), false);

                return WebClientAppUtils.createFieldValueViewModel(resultPage);
            }
        }
        final FilterClause types = ObjectMapper.getTypesFilterClause(filterParams);
        // containsMultipleContentTypesIncludingCollection is also true when there is no type
        // clause, so a request without a type filter includes collection owners too.
        if (containsMultipleContentTypesIncludingCollection(types)) {
            TreeMap<String, OwnerNameEntry> combinedResult = new TreeMap<>();

            // The mixed-content count runs first, while the type clause is still in the caller's
            // filter. Only afterwards are the type and project clauses removed for the collections
            // query.
            PageOfItems<FacetResult> pageOfMixedContentItems = getMixedContentOwnerCounts(user, filterParams, matchText, pagingParams);
            combineResult(combinedResult, pageOfMixedContentItems);

            if (filterParams != null && filterParams.clauses != null && types != null) {
                filterParams.clauses.remove(types);
            }
            // The project clause is removed as well before collections are queried.
            FilterClause projectClause = ObjectMapper.getProjectIdFilter(filterParams);
            if (projectClause != null) {
                filterParams.clauses.remove(projectClause);
            }
            PageOfItems<FacetResult> pageOfItems = getOwnerNamesForCollectionsImpl(user, filterParams, matchText);
            combineResult(combinedResult, pageOfItems);

            List<FacetResult> resultList = combinedResult.entrySet().stream().map(e -> new FacetResult(e.getValue().id, e.getKey(), e.getValue().count)).collect(Collectors.toList());
            PageOfItems<FacetResult> resultPage = new PageOfItems(resultList, resultList.size(), false);

            return WebClientAppUtils.createFieldValueViewModel(resultPage);
        } else if (containsJustCollections(types)) {
            // A request for collections only drops the type and project clauses and uses the
            // collections facet directly.
            filterParams.clauses.remove(types);
            final FilterClause projectClause = ObjectMapper.getProjectIdFilter(filterParams);
            if (projectClause != null) {
                filterParams.clauses.remove(projectClause);
            }
            return getOwnerNamesForCollections(user, filterParams, matchText);
        } else {
            // Any other type set, including a single non-collection type, goes to the
            // mixed-content service with no per-type rewrites.
            PageOfItems<FacetResult> pageOfItems = getMixedContentOwnerCounts(user, filterParams, matchText, pagingParams);
            return WebClientAppUtils.createFieldValueViewModel(pageOfItems);
        }
    }

    /**
     * True only for a values list that is exactly [collection]. A type held in the single value
     * field does not count.
     */
    private boolean containsJustCollections(final FilterClause types) {
        return types != null && types.values != null && types.values.size() == 1 && types.values.contains(COLLECTION);
    }

    /**
     * Examples: no type clause gives true, [workbook, collection] gives true, and [collection] or
     * [workbook, view] gives false.
     */
    private boolean containsMultipleContentTypesIncludingCollection(final FilterClause types) {
        return types == null || (types.values != null && types.values.size() > 1 && types.values.contains(COLLECTION));
    }

    /**
     * Passing null as the content type skips the favorite and recently-used rewrites.
     */
    private PageOfItems<FacetResult> getMixedContentOwnerCounts(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        com.elverel.domain.FilterParams domainFilterParams = generateDomainFilterParamsForOwnerNamesQuery(user, filterParams, matchText, null);

        return m_contentService.getOwnerNamesWithCounts(user,
                domainFilterParams,
                DomainObjects.createSortOrderClausesForOwnerNames(),
                ObjectMapper.mapPagingParams(pagingParams));
    }

    private FieldValueListViewModel getTagNamesForMixedContent(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // Types come from the values list when it is non-empty, otherwise from the single value.
        // No type clause gives an empty result right away.
        final FilterClause types = ObjectMapper.getTypesFilterClause(filterParams);

        List<String> typesToProcess = new ArrayList<>();
        if (types != null) {
            if (types.values != null && !types.values.isEmpty()) {
                typesToProcess.addAll(types.values);
            } else {
                typesToProcess.add(types.value);
            }
        }

        if (!typesToProcess.isEmpty()) {
            TreeMap<String, Integer> combinedResult = new TreeMap<>();
            for (String typeString : typesToProcess) {
                if (typeString == null) {
                    continue;
                }
                // Each type gets a copy of the filter with its type clause replaced by passing
                // null, then fetches its own tag counts.
                FilterParams perTypeFilterParams = ObjectMapper.makeCopy(filterParams);
                perTypeFilterParams = ObjectMapper.replaceTypeFilterClause(perTypeFilterParams, null);

                Map<String, Integer> tagsWithCountCounts = getTagsWithCountForContent(user, typeString, perTypeFilterParams, matchText, pagingParams);
                tagsWithCountCounts.entrySet().stream().forEach(e -> {
                    // Counts for the same tag add up across types. For example, sales 4 from
                    // workbooks and sales 1 from views give sales 5.
                    combinedResult.merge(e.getKey(), e.getValue(), Integer::sum);
                });
            }
           // The merged map is matched and paged once by the tag service.
           return getFilteredTags(user, matchText, pagingParams, combinedResult);
        } else {
            return new FieldValueListViewModel(
                    0,
                    false,
                    Collections.emptyList());
        }
    }

    /**
     * Maps a type name to its tag-count source. Any type not listed, such as lens, project or
     * collection, contributes an empty map. The mixed-content caller skips null type strings
     * before calling.
     */
    private Map<String, Integer> getTagsWithCountForContent(final IAuthenticatedUser user, final String typeString, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        Map<String, Integer> tagsWithCountCounts;
        switch (typeString) {
            case "workbook":
                tagsWithCountCounts = getTagsForWorkbooks(user, filterParams, matchText, pagingParams);
                break;
            case "view":
                tagsWithCountCounts = getTagsForViews(user, filterParams, matchText, pagingParams);
                break;
            case "datasource":
                tagsWithCountCounts = getTagsForDatasources(user, filterParams, matchText, pagingParams);
                break;
            case "flow":
                tagsWithCountCounts = getTagsForFlows(user, filterParams, matchText, pagingParams);
                break;
            case "dataConnection":
                tagsWithCountCounts = getTagsForDataConnections(user, filterParams, matchText, pagingParams);
                break;
            case "metric":
                tagsWithCountCounts = getTagsForMetrics(user, filterParams, matchText, pagingParams);
                break;
            case "virtualConnection":
                tagsWithCountCounts = getTagsForPublishedConnections(user, filterParams);
                break;
            default:
                tagsWithCountCounts = Collections.emptyMap();
        }
        return tagsWithCountCounts;
    }

    /**
     * Adds each facet to the entry with the same owner name, or creates one. The id kept is the
     * one from the first page that named the owner. For example, Ann (id 5, count 3) followed by
     * Ann (id 5, count 2) leaves Ann with id 5 and count 5.
     */
    private void combineResult(TreeMap<String, OwnerNameEntry> combinedResult, PageOfItems<FacetResult> pageOfItems) {
        List<FacetResult> resultsToMerge = pageOfItems.itemsInPage;
        for (FacetResult entry : resultsToMerge) {
            if (combinedResult.containsKey(entry.getName())) {
                combinedResult.get(entry.getName()).count += entry.getCount();
            } else {
                OwnerNameEntry record = new OwnerNameEntry();
                record.id = entry.getId();
                record.count = entry.getCount();
                combinedResult.put(entry.getName(), record);
            }
        }
    }

    /**
     * Mutable accumulator for combineResult, holding the owner id as first seen and the running
     * count.
     */
    static class OwnerNameEntry {
        public int id;
        public int count;
    }

    /**
     * Given a content type, recently-used and isFavorite clauses are first rewritten for it in the
     * caller's filter. The filter is then mapped, datasource ids are transformed, and the clause
     * DomainObjects builds from matchText is appended to the domain filter.
     */
    private com.elverel.domain.FilterParams generateDomainFilterParamsForOwnerNamesQuery(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final ContentType contentType) {
        if (contentType != null) {
            m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, contentType);
            rewriteIsFavoriteFilter(user, filterParams, contentType);
        }
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        com.elverel.domain.FilterClause result = DomainObjects.generateOwnerNameMatchOrNotNullClause(matchText);
        domainFilterParams.clauses.add(result);
        return domainFilterParams;
    }

    private FieldValueListViewModel getConnectionTypesForDataSource(final IAuthenticatedUser user, LocalizationInfo effectiveLocalization, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Datasource connection types go through the favorite rewrite, mapping and datasource
        // translation, then the datasource service counts datasources per connection type.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.DATASOURCE);
        com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final Map<String, Integer> connectionTypesToDataConnectionCounts = m_datasourceService.getConnectionTypeToDataSourceCountMap(user, domainFilterParams);
        return constructFieldValueListViewModelForConnectionTypes(user, effectiveLocalization , matchText, pagingParams, connectionTypesToDataConnectionCounts);
    }

    private FieldValueListViewModel constructFieldValueListViewModelForConnectionTypes(final IAuthenticatedUser user, LocalizationInfo effectiveLocalization, final String matchText, final PagingParams pagingParams, final Map<String, Integer> connectionTypesToDataConnectionCounts) {
        // Only connection types present in the count map are requested, with matchText and the
        // client's paging, sorted by connection-type name. Each returned type gets its localized
        // friendly name and its count from the map.
        final List<String> connectionTypes = new ArrayList<>(connectionTypesToDataConnectionCounts.keySet());
        final com.elverel.domain.FilterParams connectionTypeFilterParams = DomainObjects.createFilterParamsForMatchText(matchText);
        DomainObjects.addConnectionTypesToFilterParam(connectionTypeFilterParams, connectionTypes);
        final PageOfItems<String> pageOfItems = m_dataConnectionService.getDataConnectionTypes(user, connectionTypeFilterParams, DomainObjects.createSortOrderClausesForConnectionTypeNames(), ObjectMapper.mapPagingParams(pagingParams));

        final List<FieldValueViewModel> viewModels = new ArrayList<>();
        for (final String connectionType : pageOfItems.itemsInPage)
        {
            String displayName = m_dataConnectionService.getFriendlyConnectionTypeName(connectionType, effectiveLocalization.getLanguageCode());
            // Types for which isHyperConnection or isTDEConnection is true get the raw type
            // appended in parentheses; a type "t" with friendly name "N" shows as "N (t)".
            if(m_dataConnectionService.isHyperConnection(connectionType) || m_dataConnectionService.isTDEConnection(connectionType)){
                displayName = displayName + " (" + connectionType + ")";
            }
            viewModels.add(new FieldValueViewModel(connectionType, displayName, connectionTypesToDataConnectionCounts.get(connectionType)));

        }

        return new FieldValueListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }



    private FieldValueListViewModel getConnectionTypesForDataConnections(final IAuthenticatedUser user, LocalizationInfo effectiveLocalization, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Data connections skip the favorite rewrite and datasource translation; the mapped filter
        // goes straight to the count query.
        com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
        Map<String, Integer> connectionTypesToDataConnectionCounts = m_dataConnectionService.getConnectionTypeToDataConnectionCountMap(user, domainFilterParams);

        return constructFieldValueListViewModelForConnectionTypes(user, effectiveLocalization, matchText, pagingParams, connectionTypesToDataConnectionCounts);
    }

    private FieldValueListViewModel getProjectNamesForWorkbooks(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Workbook project facet: favorite and recently-used rewrites, datasource id transform and
        // workbook translation, then a workbook count per project.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.WORKBOOK);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.WORKBOOK);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateWorkbookFilterParams(domainFilterParams);
        final Map<Integer, Integer> projectIdsToWorkbookCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.WORKBOOK, domainFilterParams);

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToWorkbookCounts);
    }

    /**
     * Returns project names with counts. On the first page it also returns a Personal Space entry
     * when the filter matches content of this type in personal space.
     */
    private FieldValueListViewModel getContainerNamesForContent(final IAuthenticatedUser user, final FilterParams filterParams, final PagingParams pagingParams, final ContentType contentType, final String labelMatchText)
    {
        rewriteIsFavoriteFilter(user, filterParams,contentType);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, contentType);
        com.elverel.domain.FilterParams contentInContainerFilterParams =
                m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));

        contentInContainerFilterParams =  m_webClientCommon.translateWorkbookFilterParams(contentInContainerFilterParams);
        // The personal-space count adds containerType eq PERSONAL_SPACE to the domain filter. Only
        // the total is needed, so the page requested starts at 0 with size 0.
        contentInContainerFilterParams.clauses.add(
                new com.elverel.domain.FilterClause("containerType",
                        com.elverel.domain.FilterClause.Operator.EQUALS, "PERSONAL_SPACE"));
        final com.elverel.domain.PagingParams emptyPagingParams = new com.elverel.domain.PagingParams(0, 0);
        Integer personalSpaceCount;
        if(contentType == ContentType.DATASOURCE){ //datasource are a special case between published and unpublished
            // Datasources are counted through the unified data connection listing, and every other
            // type goes to its own service below.
            PageOfItems<?> unifiedDataConnections = m_dataConnectionService.getDatasourcesAsUnifiedDataConnections(user,contentInContainerFilterParams,null,emptyPagingParams);
            personalSpaceCount = unifiedDataConnections.totalCount;
        }
        else {
            PageOfItems<?> contentItems;
            switch (contentType) {
                case FLOW:
                    contentItems = m_flowService.getFlowsWithoutDraftsForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case WORKBOOK:
                    contentItems = m_workbookService.getWorkbooksForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case VIEW:
                    contentItems = m_workbookService.getViewsForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case DATABASE:
                    contentItems = m_databaseService
                            .getDatabasesFromContentSearch(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case DATAROLE:
                    contentItems = m_dataRoleService.getDataRolesForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case VIRTUALCONNECTION:
                    contentItems = m_publishedConnectionService.getPublishedConnectionsFromContentSearch(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case LENS:
                    contentItems = m_lensService.getLensesForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case METRIC:
                    contentItems = m_metricService.get().getMetricsForUser(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                case TABLE:
                    contentItems = m_databaseService.getTablesFromContentSearch(user, contentInContainerFilterParams, null, emptyPagingParams);
                    break;
                default:
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                        "content type " + contentType + " not supported");
            }

            personalSpaceCount = contentItems.totalCount;
        }

        // Project counts use a fresh mapping of the caller's filter, so the containerType clause
        // and workbook translation applied above are not part of it.
        final Map<Integer, Integer> projectIdsToItemCounts = m_projectService.getProjectIdToContentCountMap(user, contentType, ObjectMapper.mapFilterParams(filterParams));
        FieldValueListViewModel viewModel = getFilteredProjectNames(user, labelMatchText, pagingParams, projectIdsToItemCounts);

        // The Personal Space entry is added only when its count is positive, paging was given, and
        // the page starts at 0. It is inserted at index 0, ahead of the projects, and totalCount
        // is not increased for it.
        if(personalSpaceCount > 0 && pagingParams != null && pagingParams.startIndex == 0) {
            String containerId = "PersonalSpace";
            String containerName = "Personal Space";
            // The match text is compared as plain text. Both sides are lowercased, so "space"
            // matches "Personal Space".
            if(labelMatchText == null || containerName.toLowerCase().contains(labelMatchText.toLowerCase())) {
                viewModel.fieldValues.add(0, new FieldValueViewModel(containerId, containerName, personalSpaceCount));
            }
        }
        return viewModel;
    }

    private FieldValueListViewModel getProjectNamesForFlows(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Flows are counted per project after only the favorite rewrite, with no datasource
        // transform.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.FLOW);
        final Map<Integer, Integer> projectIdsToFlowCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.FLOW, ObjectMapper.mapFilterParams(filterParams));
        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToFlowCounts);
    }

    private FieldValueListViewModel getProjectNamesForDataRoles(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Data roles follow the same rewrite-then-count steps as flows.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.DATAROLE);
        final Map<Integer, Integer> projectIdsToFlowCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.DATAROLE, ObjectMapper.mapFilterParams(filterParams));
        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToFlowCounts);
    }

    private FieldValueListViewModel getProjectNamesForLenses(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Lenses follow the same rewrite-then-count steps as flows.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.LENS);
        final Map<Integer, Integer> projectIdsToFlowCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.LENS, ObjectMapper.mapFilterParams(filterParams));
        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToFlowCounts);
    }

    private FieldValueListViewModel getProjectNamesForViews(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Views get both rewrites and the datasource id transform, but no workbook translation.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.VIEW);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.VIEW);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<Integer, Integer> projectIdsToViewCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.VIEW, domainFilterParams);

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToViewCounts);
    }

    private FieldValueListViewModel getProjectNamesForDatasources(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Datasources get the datasource id transform and the datasource translation before
        // counting.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.DATASOURCE);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final Map<Integer, Integer> projectIdsToDatasourceCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.DATASOURCE, domainFilterParams);

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToDatasourceCounts);
    }

    private FieldValueListViewModel getProjectNamesForDatabases(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Databases reuse the datasource translation before counting per project.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.DATABASE);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final Map<Integer, Integer> projectIdsToDatabaseCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.DATABASE, domainFilterParams);

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToDatabaseCounts);
    }

    private FieldValueListViewModel getProjectNamesForTables(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Tables reuse the datasource translation as well.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.TABLE);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final Map<Integer, Integer> projectIdsToTableCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.TABLE, domainFilterParams);

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToTableCounts);
    }

    private FieldValueListViewModel getProjectNamesForDataConnections(final IAuthenticatedUser user, final FilterParams filterParams, final String labelMatchText, final PagingParams pagingParams)
    {
        // Data connections skip both rewrites; only the datasource id transform applies.
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<Integer, Integer> projectIdsToDataConnectionsCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.DATACONNECTION, domainFilterParams);

        return getFilteredProjectNames(user, labelMatchText, pagingParams, projectIdsToDataConnectionsCounts);
    }

    private FieldValueListViewModel getProjectNamesForMetrics(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // With features.MetricsProxy off, an empty facet is returned before any rewrite or count.
        if (!m_app.getBool("features.MetricsProxy")) {
            return new FieldValueListViewModel(
                    0,
                    false,
                    Collections.emptyList());
        }

        rewriteIsFavoriteFilter(user, filterParams, ContentType.METRIC);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.METRIC);
        final Map<Integer, Integer> projectIdsToMetricCounts = m_projectService.getProjectIdToContentCountMap(user, ContentType.METRIC, ObjectMapper.mapFilterParams(filterParams));

        return getFilteredProjectNames(user, matchText, pagingParams, projectIdsToMetricCounts);
    }

    /**
     * The project ids in the count map become an id filter together with matchText, and the
     * project service pages the names sorted by name. Each name gets its count from the map. For
     * example, counts {7: 3, 9: 1} with match text "fin" return only those of projects 7 and 9
     * whose names the service matches, with counts 3 and 1.
     */
    private FieldValueListViewModel getFilteredProjectNames(final IAuthenticatedUser user, final String matchText, final PagingParams pagingParams, final Map<Integer, Integer> projectIdsToItemCounts) {
        final List<String> projectIds = projectIdsToItemCounts.keySet().stream().map(id -> Integer.toString(id)).collect(Collectors.toList());
        final com.elverel.domain.FilterParams projectFilterParams = DomainObjects.createFilterParamsForMatchText(matchText);
        DomainObjects.addIdsToFilterParam(projectIds, projectFilterParams);
        final PageOfItems<IProjectName> pageOfItems = m_projectService.getProjectNames(user, projectFilterParams, DomainObjects.createSortOrderClausesForNames(), ObjectMapper.mapPagingParams(pagingParams));

        final List<FieldValueViewModel> viewModels = new ArrayList<>();
        for (final IProjectName projectName : pageOfItems.itemsInPage)
        {
            int id = projectName.getId();
            viewModels.add(new FieldValueViewModel(id, projectName.getName(), projectIdsToItemCounts.get(id)));
        }

        return new FieldValueListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }

    private Map<String, Integer> getTagsForWorkbooks(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // The counts cover every tag the prepared filter matches. Match text and paging are
        // applied afterwards by getFilteredTags.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.WORKBOOK);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.WORKBOOK);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateWorkbookFilterParams(domainFilterParams);

        final Map<String, Integer> tagsToWorkbookCounts = m_workbookService.getTagToWorkbookCountMap(user, domainFilterParams);

        return tagsToWorkbookCounts;
    }

    private Map<String, Integer> getTagsForViews(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Views get both rewrites and the datasource id transform before the tag count.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.VIEW);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.VIEW);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<String, Integer> tagsToViewCounts = m_workbookService.getTagToViewCountMap(user, domainFilterParams);

        return tagsToViewCounts;
    }

    private Map<String, Integer> getTagsForDatasources(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Datasources get the datasource id transform and translation before the tag count.
        rewriteIsFavoriteFilter(user, filterParams, ContentType.DATASOURCE);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        domainFilterParams = m_webClientCommon.translateDatasourceFilterParams(domainFilterParams);
        final Map<String, Integer> tagsToDatasourceCounts = m_datasourceService.getTagToDatasourceCountMap(user, domainFilterParams);

        return tagsToDatasourceCounts;
    }

    private Map<String, Integer> getTagsForFlows(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Flow tags need features.MaestroServerV1; without it no tags are counted for flows.
        if (!m_app.getBool("features.MaestroServerV1")) {
            return Collections.emptyMap();
        }

        rewriteIsFavoriteFilter(user, filterParams, ContentType.FLOW);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.FLOW);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<String, Integer> tagsToFlowCounts = m_flowService.getTagToFlowCountMap(user, domainFilterParams);

        return tagsToFlowCounts;
    }

    private Map<String, Integer> getTagsForDataConnections(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // Data connections skip both rewrites before the tag count.
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<String, Integer> tagsToDataConnectionsCount = m_dataConnectionService.getTagToDataConnectionCountMap(user, domainFilterParams);

        return tagsToDataConnectionsCount;
    }

    private Map<String, Integer> getTagsForPublishedConnections(final IAuthenticatedUser user, final FilterParams filterParams) {
        // Virtual connections disabled for the site contribute no tags.
        if(!m_publishedConnectionService.isVirtualConnectionsEnabledForSite(user, user.getSiteId())) {
            return Collections.emptyMap();
        }

        rewriteIsFavoriteFilter(user, filterParams, ContentType.VIRTUALCONNECTION);

        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        return m_publishedConnectionService.getTagToPublishedConnectionCountMap(user, domainFilterParams);
    }

    private Map<String, Integer> getTagsForMetrics(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams)
    {
        // With features.MetricsProxy off, metrics contribute no tags, and the metric service is
        // not touched.
        if (!m_app.getBool("features.MetricsProxy")) {
            return Collections.emptyMap();
        }

        rewriteIsFavoriteFilter(user, filterParams, ContentType.METRIC);
        m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(user, filterParams, ContentType.METRIC);
        com.elverel.domain.FilterParams domainFilterParams = m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        final Map<String, Integer> tagsToMetricsCounts = m_metricService.get().getTagToMetricCountMap(user, domainFilterParams);

        return tagsToMetricsCounts;

    }

    /**
     * The tags in the count map become a tag filter together with matchText, and the tag service
     * pages them. Each returned tag serves as value and label, with its count from the map.
     */
    private FieldValueListViewModel getFilteredTags(final IAuthenticatedUser user, final String matchText, final PagingParams pagingParams, final Map<String, Integer> tagsToItemCounts) {
        final List<String> tags = new ArrayList<>(tagsToItemCounts.keySet());
        final com.elverel.domain.FilterParams tagFilterParams = DomainObjects.createFilterParamsForMatchText(matchText);
        DomainObjects.addTagsToFilterParam(tagFilterParams, tags);
        final PageOfItems<String> pageOfItems = m_tagService.getTags(user, tagFilterParams, ObjectMapper.mapPagingParams(pagingParams));

        final List<FieldValueViewModel> viewModels = pageOfItems.itemsInPage.stream().map(
                tag -> new FieldValueViewModel(tag, tag, tagsToItemCounts.get(tag))).collect(Collectors.toList());

        return new FieldValueListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }

    private FieldValueListViewModel getFlowOutputStepNamesForFlowOutputStepRuns(final IAuthenticatedUser user, final FilterParams filterParams, final String matchText, final PagingParams pagingParams) {
        // The filter must contain a flow id; without one, InvalidParameterException is raised
        // before any query.
        final Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
        if (flowId == null) {
            throw new InvalidParameterException(CommonErrorCode.NONE, "filter must contain flowId");
        }

        Map<Integer, Long> flowOutputStepIdToRunCountMap = m_flowService.getFlowOutputStepIdToRunCountMapForFlow(user, ObjectMapper.mapFilterParams(filterParams));
        return getFilteredFlowOutputStepNames(user, flowId, matchText, pagingParams, flowOutputStepIdToRunCountMap);
    }

    private FieldValueListViewModel getFilteredFlowOutputStepNames(final IAuthenticatedUser user, final Integer flowId, final String matchText, final PagingParams pagingParams, final Map<Integer, Long> flowOutputStepIdToItemCountMap) {
        // Step ids that have runs become an id filter together with the flow id and matchText, and
        // the names come back sorted. Each model uses the step name as value and label, and the
        // long run count is narrowed to int with intValue.
        final List<String> flowOutputStepIds = flowOutputStepIdToItemCountMap.keySet().stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        final com.elverel.domain.FilterParams filterParams = DomainObjects.createFilterParamsForMatchText(matchText);
        DomainObjects.addIdsToFilterParam(flowOutputStepIds, filterParams);
        DomainObjects.addFlowIdToFilterParam(filterParams, flowId);
        final PageOfItems<IFlowOutputStep> pageOfItems = m_flowService.getFlowOutputStepsForFlow(user, filterParams, DomainObjects.createSortOrderClausesForNames(), ObjectMapper.mapPagingParams(pagingParams));

        final List<FieldValueViewModel> viewModels = new ArrayList<>();
        for (final IFlowOutputStep flowOutputStep : pageOfItems.itemsInPage) {
            final int id = flowOutputStep.getId();
            viewModels.add(new FieldValueViewModel(flowOutputStep.getName(), flowOutputStep.getName(), flowOutputStepIdToItemCountMap.get(id).intValue()));
        }

        return new FieldValueListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, viewModels);
    }

    /**
     * Checked in order: DeployCollections in app config, then EnableCollectionFeatures and
     * UseCollectionsFavorites for the site. The exception names the first one that is off.
     */
    private void verifyCollectionsFavoritesFeatureFlag(final int siteId) {
        if(!FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections")) {
            throw new FeatureNotEnabledException("DeployCollections");
        }

        if(!m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId)) {
            throw new FeatureNotEnabledException("EnableCollectionFeatures");
        }

        if(!m_featureActivationService.isFeatureActive("UseCollectionsFavorites", siteId)) {
            throw new FeatureNotEnabledException("UseCollectionsFavorites");
        }
    }

    /**
     * siteId must be positive. The checks short-circuit, so the site features are not queried when
     * collections are not deployed.
     */
    private boolean isCollectionsFavoritesFeatureEnabled(final int siteId) {
        if(siteId <= 0) {
            throw new IllegalArgumentException("siteId should not be <= 0 when checking for using collections favorites. It was " + siteId);
        }

        return FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections") &&
                m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId) &&
                m_featureActivationService.isFeatureActive("UseCollectionsFavorites", siteId);
    }

}
