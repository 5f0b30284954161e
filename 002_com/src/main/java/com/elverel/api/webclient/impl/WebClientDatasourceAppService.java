/*
 * Serves the web client's remoted datasource calls: a detailed single-datasource fetch, paged
 * datasource and data connection lists, and per-item or batched actions such as move, delete, tag,
 * rename, owner, description and Ask Data settings. The per-item and batched actions take the
 * client's unified data connection id and resolve it to a published datasource id through the data
 * connection service before calling the datasource service. The list paths build domain filter
 * params and fetch one page of unified data connections. They gather user, workbook and repository
 * URL ids from that page, then batch-load users, data quality indicators, projects and referenced
 * published datasources before assembling view models. Certification comes from active data
 * quality indicators, and certifier details appear only when the caller may query other users.
 * Apart from its logger, the class keeps only the services passed to its constructor and no
 * mutable state.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.AllowedClassesViewModel;
import com.elverel.api.webclient.viewmodels.AskDataDataSourceViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.webclient.viewmodels.ConnectabilityDetailsViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceConnectionDetailViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceListViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceViewModel;
import com.elverel.api.webclient.viewmodels.DetailedDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.NLPPermittedDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.PublishedDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.UnifiedDataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.DatasourceUsageInfoViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Groups the remoted web client endpoints for datasources. Every public method takes the
 * authenticated caller first, and the private helpers batch the lookups that the list endpoints
 * share.
 */
@ApiRegistry(teamAlias="ssasContentManagement")
@WebClientApiMethodCollection
public class WebClientDatasourceAppService
{
    /**
     * Used for error logs when optional lookups fail (refresh properties, remote query agent,
     * quality indicators) and for info traces of the filter clauses in the datasource list path.
     */
    final private Logger m_logger = LoggerFactory.getLogger(WebClientDatasourceAppService.class);

    /**
     * Collaborators are final and set only in the constructor. Each endpoint reaches the domain
     * through these services, so the class itself has nothing to synchronise between calls.
     */
    private final CommonAppService m_commonAppService;
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    /**
     * Converts unified data connection ids to published datasource ids. It also answers the
     * connection-type, OAuth and friendly-name questions asked for every row.
     */
    private final IDataConnectionService m_dataConnectionService;
    /**
     * Source of data quality indicators, including the certification category that drives the
     * certification details in every view model.
     */
    private final IDataQualityService m_dataQualityService;
    /**
     * Performs the actual datasource actions and queries once an id has been resolved to a
     * published datasource id.
     */
    private final IDatasourceService m_datasourceService;
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final IRemoteAgentService m_remoteAgentService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
    private final WebClientCommon m_webClientCommon;
    /**
     * Gates the favorites filter rewrite, the Crass-search condition on data connections and the
     * container view models in the datasource list.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Constructor injection through Spring. Each argument is stored in the field of the same type,
     * and no call is made here.
     */
    @Autowired
    public WebClientDatasourceAppService(IAuthorizationService authorizationService,
                                         IDataConnectionService dataConnectionService,
                                         IDatasourceService datasourceService,
                                         IUserService userService,
                                         IWorkbookService workbookService,
                                         IAppConfig app,
                                         ISiteService siteService,
                                         IRemoteAgentService remoteAgentService,
                                         UsageStatsViewModelFactory usageStatsViewModelFactory,
                                         WebClientCommon webClientCommon,
                                         IExtractEncryptionApiService extractEncryptionApiService,
                                         CommonAppService commonAppService,
                                         IDataQualityService dataQualityService,
                                         IBridgeFeatureConfigService bridgeFeatureConfigService,
                                         IFeatureActivationService featureActivationService)
    {
        m_authorizationService = authorizationService;
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_app = app;
        m_siteService = siteService;
        m_remoteAgentService = remoteAgentService;
        m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        m_webClientCommon = webClientCommon;
        m_extractEncryptionApiService = extractEncryptionApiService;
        m_commonAppService = commonAppService;
        m_dataQualityService = dataQualityService;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Builds the full detail model for one datasource from a unified data connection id. In order,
     * it resolves the connection, loads the project name, indicators, certification, the users
     * involved, favorites, site prefix, refresh and remote-agent data, and connection flags. The
     * connected-workbook-owner count is fetched only on this single-item path.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getDatasource")
    public DetailedDatasourceViewModel getDatasource(IAuthenticatedUser user,
                                                     LocalizationInfo effectiveLocalization,
                                                     @PayloadParameter(value="id", required=true)
                                                     String id)
    {
        // The client sends the id as a string. It is the unified data connection id, not the
        // datasource id used further down.
        int unifiedDataConnectionId = UtilMethods.fromString(id);
        // Loads the connection as the caller. The result is used without a null check, so this
        // service call must return a connection for the id.
        IUnifiedDataConnection dataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, unifiedDataConnectionId);

        // From here on, indicators and connected-workbook counts are keyed by this published
        // datasource id. Favorites and the returned model use the unified id from
        // dataConnection.getId().
        int publishedDatasourceId = dataConnection.getDatasourceId();

        // This single-element list is reused for both the project name lookup and the favorites
        // lookup, so the batch helpers written for pages can serve one item.
        List<IUnifiedDataConnection> unifiedDataConnectionSingletonList = Lists.newArrayList(dataConnection);

        // Only one project name view model will be created so get first result or null if there isn't one
        List<ProjectNameViewModel> projectNameViewModels =
            m_webClientCommon.createProjectNameViewModelsFromUnifiedDataConnections(
                user, unifiedDataConnectionSingletonList);
        // With one connection passed in, the list has at most one entry. An empty list yields a
        // null project model rather than an exception.
        ProjectNameViewModel projectNameViewModel =
            projectNameViewModels.size() > 0 ? projectNameViewModels.get(0) : null;

        // The set collapses duplicates. If the owner also made the last change, only one user is
        // requested.
        Set<Integer> userIds = new HashSet<>();
        userIds.add(dataConnection.getOwnerId());
        userIds.add(dataConnection.getModifiedByUserId());

        // Indicators are read with the caller's identity. A lookup failure is logged inside
        // getIndicators and becomes an empty collection, so certification is then absent.
        Collection<IDataQualityIndicator> indicators = getIndicators(user, publishedDatasourceId);
        Optional<IDataQualityIndicator> certification = getCertification(indicators);
        // Indicator creators join the same user batch, so owner, modifier and certifier all come
        // from one mapUserIdsToUser call.
        userIds.addAll(getIndicatorOwnerIds(indicators));

        // May be empty if the caller's user visibility is limited. Every later lookup in this map
        // therefore tolerates missing entries.
        Map<Integer, IUser> userIdMap = mapUserIdsToUser(user, userIds);

        List<DataQualityIndicatorViewModel> indicatorsViewModels =
                createDataQualityIndicatorViewModels(publishedDatasourceId, indicators, userIdMap);

        // A missing owner, for example under limited visibility, gives a null owner model instead
        // of failing the whole request.
        UserViewModel ownerViewModel = Optional.ofNullable(userIdMap.get(dataConnection.getOwnerId()))
                                               .map(UserViewModel::new)
                                               .orElse(null);

        UserViewModel modifiedByUserViewModel = Optional.ofNullable(userIdMap.get(dataConnection.getModifiedByUserId()))
                                                        .map(UserViewModel::new)
                                                        .orElse(null);

        // Decides whether certifier identity is exposed at all. When false,
        // createCertifierViewModel returns null even though the certification flag and note are
        // still returned.
        boolean canUserQueryOtherUsers = m_authorizationService.canUserQueryOtherUsers(user);
        UserViewModel certifier = createCertifierViewModel(canUserQueryOtherUsers, certification, userIdMap);

        // Since there is only one passed in, favoriteIds.size() will be 0 or 1, depending on if there is a matching
        // favorite ID in the set returned from this method
        Set<Integer> favoriteIds = getFavoriteUnifiedDataConnectionIds(user, unifiedDataConnectionSingletonList);

        // The site's prefix is passed into the returned model.
        ISite site = m_siteService.getSite(user, user.getSiteId());

        // Two concepts for datasource refresh are handled here:
        // *  refresh properties - only looked up when the datasource has a refreshable extract
        // *  direct assign remote query agent - the single RQA assigned to this datasource
        IDatasourceRemoteRefreshProperties refreshProperties = null;
        // Refresh properties are requested only for datasources with a refreshable extract.
        // Otherwise refreshProperties stays null in the model.
        if (dataConnection.hasRefreshableExtract()) {
            try {
                // Looked up by repository URL rather than by id.
                refreshProperties = m_remoteAgentService.getDatasourceRefreshProperties(
                        user, dataConnection.getRepositoryUrl());
            }
            catch (Exception e) {
                // Any failure is logged and swallowed, so the detail page still loads, just
                // without refresh properties.
                m_logger.error("Unable to retrieve datasource refresh properties for datasource with id: " + id, e);
            }
        }

        // Stays null unless the feature is enabled, an agent is directly assigned and the lookup
        // succeeds.
        IRemoteAgent remoteQueryAgentDirectlyAssigned = null;
        // Gated by a bridge feature config switch, so no remote-agent query is made when direct
        // assignment is off.
        if (m_bridgeFeatureConfigService.isRemoteQueryAgentDirectAssignEnabled()) {
            try {
                // Optional.empty from the service, meaning no directly assigned agent, is turned
                // into null for the view model.
                remoteQueryAgentDirectlyAssigned = m_remoteAgentService
                        .getDatasourceDirectlyAssignedRemoteQueryAgent(user, dataConnection.getRepositoryUrl())
                        .orElse(null);
            }
            catch (Exception e) {
                // As with refresh properties, a failure only loses this one field.
                m_logger.error("Unable to retrieve directly assigned remote query agent for datasource with id: " + id, e);
            }
        }

        // Both flags depend only on the DB class and the authentication type, so the list builders
        // compute them the same way per row.
        boolean isConnectionTypeEditable = m_dataConnectionService
            .isConnectionTypeEditable(dataConnection.getDBClass(), dataConnection.getAuthenticationType());
        boolean isConnectionOAuth = m_dataConnectionService
            .isConnectionOAuth(dataConnection.getDBClass(), dataConnection.getAuthenticationType());
        // Alert visibility is worked out per user by UtilMethods, which is also handed the app
        // config and logger.
        boolean hasAlert = UtilMethods.datasourceHasAlertAndIsVisibleToUser(m_logger, user, dataConnection, m_app);

        // In the single fetch no connected published datasource is resolved, so the connected
        // datasource, certifier and certification are passed as null, null and empty.
        DatasourceConnectionDetailViewModel datasourceConnectionDetailViewModel =
            m_webClientCommon.createDatasourceConnectionDetailViewModel(dataConnection, null, null, Optional.empty());

        // The note is the certification indicator's message, or null when there is no active
        // certification.
        String certificationNote = certification.map(IDataQualityIndicator::getMessage)
                                                .orElse(null);
        // isPresent drives the certified flag, so a certification with a null message still counts
        // as certified.
        CertificationDetailsViewModel certificationDetailsViewModel =
            new CertificationDetailsViewModel(certification.isPresent(), certificationNote, certifier);

        // The connection type name is localized with the language code of the effective
        // localization passed by the caller.
        String connTypeDisplayName = m_dataConnectionService.getFriendlyConnectionTypeName(dataConnection.getDatasourceType(), effectiveLocalization.getLanguageCode());

        // Connected user count is only populated in single datasource fetches (not datasource list fetches)
        int connectedUsersCount =
            m_workbookService.getConnectedWorkbookOwnersCount(user, publishedDatasourceId);

        // Favorite status is a membership test of the unified id in a set of at most one element,
        // so it is true only when that single connection was found among the caller's favorite
        // datasources.
        return new DetailedDatasourceViewModel(dataConnection, datasourceConnectionDetailViewModel,
                                               projectNameViewModel, certificationDetailsViewModel,
                                               ownerViewModel, modifiedByUserViewModel, refreshProperties,
                                               remoteQueryAgentDirectlyAssigned, favoriteIds.contains(dataConnection.getId()),
                                               isConnectionTypeEditable, isConnectionOAuth, hasAlert,
                                               site.getPrefix(), connTypeDisplayName, connectedUsersCount,
                                               indicatorsViewModels);
    }

    /***
     * Collects the IDs of the users who created any of the indicators contained in the map.
     *
     * @param indicators - map of all indicators associated with a datasource
     * @return a collection of every unique ID associated with an indicator in @indicators
     */
    private Collection<Integer> getIndicatorOwnerIds(Map<Integer, Collection<IDataQualityIndicator>> indicators) {
        // Flattens every datasource's indicators into one set, removing repeated indicators, then
        // delegates to the collection overload. An empty map yields an empty collection.
        return getIndicatorOwnerIds(indicators.values().stream()
                                              .flatMap(Collection::stream)
                                              .collect(Collectors.toSet()));
    }

    /***
     * Filter results are all ids for uniquely identifiable users who have created an indicator listed in input.
     *
     * @param indicators - list of indicators (usually all associated with a datasource)
     * @return a collection of unique IDs associated with an indicator
     */
    private Collection<Integer> getIndicatorOwnerIds(Collection<IDataQualityIndicator> indicators) {
        // Indicators without a user id are dropped, so system-created indicators add no user to
        // look up. The result is a set, so two indicators by the same user give one id.
        return indicators.stream()
                        .map(IDataQualityIndicator::getUserId)
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .collect(Collectors.toSet());
    }

    /***
     * Returns any active certification indicator, empty if none was found
     *
     * @param indicators - list of indicators (usually all associated with a datasource), may be null
     * @return an active certification, empty if none was found
     */
    private Optional<IDataQualityIndicator> getCertification(Collection<IDataQualityIndicator> indicators) {
        // Filters to active indicators in the quality certification category and takes any one
        // match. A null collection, which happens when a datasource has no entry in the indicator
        // map, gives an empty Optional.
        return indicators == null ? Optional.empty() : indicators.stream()
                .filter(i -> i.getIndicatorName().getIndicatorCategory() ==
                        IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION)
                .filter(IDataQualityIndicator::getIsActive)
                .findAny();
    }

    /**
     * Plain paged datasource list. It is the same pipeline as
     * getDatasourcesWithConnectabilityDetails with the connectability flag off, so no permission
     * matrix is built.
     */
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getDatasources")
    public DatasourceListViewModel getDatasources(IAuthenticatedUser user,
                                                  LocalizationInfo localizationInfo,
                                                  @PayloadParameter(value="page", required=false)
                                                  PagingParams pagingParams,
                                                  @PayloadParameter(value="filter", required=false)
                                                  FilterParams filterParams,
                                                  @PayloadParameter(value="order", required=false)
                                                  List<SortOrderClause> sortOrderClauses,
                                                  @PayloadParameter(value="statFields", required=false)
                                                  List<String> statParams)
    {
        // The final false leaves ConnectabilityDetailsViewModel null on every row and skips the
        // service-process permission query.
        return getDatasourceListViewModel(user, localizationInfo, pagingParams, filterParams, sortOrderClauses, statParams, false);
    }

    /**
     * Same list as getDatasources, but each row also carries whether the datasource is connectable
     * and the caller's effective connect and export_xml permissions.
     */
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getDatasourcesWithConnectabilityDetails")
    public DatasourceListViewModel getDatasourcesWithConnectabilityDetails(IAuthenticatedUser user,
                                                  LocalizationInfo localizationInfo,
                                                  @PayloadParameter(value="page", required=false)
                                                  PagingParams pagingParams,
                                                  @PayloadParameter(value="filter", required=false)
                                                  FilterParams filterParams,
                                                  @PayloadParameter(value="order", required=false)
                                                  List<SortOrderClause> sortOrderClauses,
                                                  @PayloadParameter(value="statFields", required=false)
                                                  List<String> statParams)
    {
        // Passing true makes createDatasourceViewModelsFromDatasources fetch one permissions
        // matrix for the whole page.
        return getDatasourceListViewModel(user, localizationInfo, pagingParams, filterParams, sortOrderClauses, statParams, true);
    }

    /**
     * Returns the allowed connection classes from ConnectionInfo. The user is not consulted, so
     * every caller gets the same answer for the same flag.
     */
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getAllowedClasses")
    public AllowedClassesViewModel getAllowedClasses(IAuthenticatedUser user,
                                                     @PayloadParameter(value="federatableOnly", required=true)
                                                     boolean federatableOnly)
    {
        // federatableOnly is passed straight through to ConnectionInfo.getAllowedClasses.
        return new AllowedClassesViewModel(ConnectionInfo.getAllowedClasses(federatableOnly));
    }

    /**
     * Lists the datasources of a workbook that the datasource service permits for NLP. Each entry
     * carries one shared jump-to-exploration flag.
     */
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getNLPPermittedDatasources")
    public List<NLPPermittedDatasourceViewModel> getNLPPermittedDatasources(IAuthenticatedUser user,
                                                                            LocalizationInfo localizationInfo,
                                                                            @PayloadParameter(value="workbookId", required=true)
                                                                            int workbookIdParam)
    {
        // The left element is the permitted datasources and the right element is a single flag for
        // the whole workbook, not one per datasource.
        Pair<List<IDatasource>, Boolean> datasourceInfo =
            m_datasourceService.getNLPPermittedDatasources(user, workbookIdParam);
        // Kept boxed and copied into every view model, so all entries carry the same value.
        Boolean shouldJumpToNLPExploration = datasourceInfo.getRight();
        List<NLPPermittedDatasourceViewModel> permittedDatasources = new ArrayList<>();
        // Output keeps the service's order. An empty left list gives an empty result list.
        for (IDatasource datasource : datasourceInfo.getLeft()) {
            permittedDatasources.add(new NLPPermittedDatasourceViewModel
                                        (datasource.getName(), datasource.getRepositoryUrl(), datasource.getId(),
                                        shouldJumpToNLPExploration));
        }
        // A new mutable list is returned on every call.
        return permittedDatasources;
    }

    /**
     * Returns every datasource of a workbook with its Ask Data availability, adding the unified
     * data connection id only for the available ones.
     */
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webClient.getDataSourcesAndAskDataAvailability")
    public List<AskDataDataSourceViewModel> getDataSourcesAndAskDataAvailability(IAuthenticatedUser user,
                                                                                 LocalizationInfo localizationInfo,
                                                                                 @PayloadParameter(value="workbookId", required=true)
                                                                                 int workbookIdParam)
    {
        // Each pair holds a datasource and whether Ask Data is available for it. Only the
        // available ones are looked up further.
        final List<Pair<IDatasource, Boolean>> dsInfo = m_datasourceService.getDataSourcesAndAskDataAvailability(user, workbookIdParam);

        // Unified ids are fetched only for available datasources, which keeps the mapping query to
        // the ids that will be used.
        final List<Integer> publishedDataSourceIds = dsInfo.stream()
                                                           .filter(Pair::getRight)
                                                           .map(Pair::getLeft)
                                                           .map(ISearchServiceItem::getId)
                                                           .collect(Collectors.toList());

        // The mapping is resolved as the site's service process user instead of the caller, for
        // the caller's site.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // A published datasource can map to several unified data connection ids, so the values are
        // collections.
        final Map<Integer, Collection<Integer>> idMap = m_dataConnectionService
            .getPublishedDatasourceIdToUnifiedDataConnectionIdMap(serviceProcessUser, publishedDataSourceIds);

        // Builds one model per input pair in input order, whether or not Ask Data is available.
        return dsInfo.stream()
                     .map(pair -> {
                         // The model carries the pair's availability flag, which the next line
                         // reads back.
                         final AskDataDataSourceViewModel model = new AskDataDataSourceViewModel(pair.getLeft(), pair.getRight());
                         // Available entries get the smallest mapped unified id. For example,
                         // mapped ids {40, 12} give 12. Entries not available leave the unified id
                         // unset.
                         if (model.getAskDataAvailability()) {
                             // if the datasource is indeed a publishedDataSource as opposed to an embedded connection
                             // it will be the min Id in the map
                             model.setUnifiedDataConnectionId(Collections.min(idMap.get(model.getId())));
                         }
                         return model;
                     })
                     .collect(Collectors.toList());
    }

    /**
     * Returns the caller's allowed actions on one datasource as action-string to flag pairs. The
     * service's permission map is adjusted in place by several steps, and the order of those steps
     * decides the final values.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getDatasourceActions")
    public Map<String, Boolean> getDatasourceActions(IAuthenticatedUser user,
                                                     @PayloadParameter("id")
                                                     String id)
    {
        // The id is the unified data connection id, converted first to an int and then to the
        // published datasource id that the services below expect.
        final int datasourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(UtilMethods.fromString(id));
        // Guava's Maps.newHashMap, so the client-facing map has no defined key order.
        final Map<String, Boolean> actionsMap = Maps.newHashMap();

        // Base permissions from the datasource service. The next three steps mutate this same map.
        final Map<ContentAction, Boolean> permissionMap = m_datasourceService.getDatasourceActions(user, datasourceId);

        // Adjusts the edit-related entries of permissionMap in place for published datasources.
        m_datasourceService.handlePublishedDatasourceEditActions(user, datasourceId, permissionMap);

        // Forced to true after the edit handling, so this action is offered whatever the service
        // returned for it.
        permissionMap.put(ContentAction.CREATE_PREDICTIVE_MODEL, true);

        // Runs last, so any change it makes to the map, including to the entry set just above, is
        // what the client receives.
        m_extractEncryptionApiService.updateDatasourceActionAvailability(datasourceId, permissionMap, user);

        // Converts each ContentAction key to its client string. If two actions produced the same
        // string, the entry iterated last would win.
        for (Map.Entry<ContentAction,Boolean> entry : permissionMap.entrySet()) {
            actionsMap.put(ContentActionsHelper.getContentActionString(entry.getKey()),entry.getValue());
        }

        // One entry per distinct action string, each carrying the boolean computed above.
        return actionsMap;
    }

    /**
     * Moves a batch of datasources into one project and reports the outcome for each id in a
     * batched result.
     */
    @RemotedMethod
    @Instrumented("api.webClient.moveDatasourcesToProject")
    public BatchedVoidActionResultViewModel moveDatasourcesToProject(IAuthenticatedUser user,
                                                                     @PayloadParameter(value="projectId", required=true)
                                                                     String projectId,
                                                                     @PayloadParameter(value="ids", required=true)
                                                                     List<String> ids)
    {
        // The target project id is parsed once, before any item is processed, so the same project
        // applies to every id in the batch.
        final int targetProjectId = UtilMethods.fromString(projectId);
        // ForEachTargetById.execute receives the string ids and a per-id action, and its
        // BatchedVoidActionResultViewModel is returned as is. Each id is resolved to a published
        // datasource id inside the action, so resolution happens item by item.
        return ForEachTargetById.execute(
                (final Integer id) -> m_datasourceService.moveDatasource(user,
                        m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id),
                        targetProjectId),
                ids);
    }

    /**
     * Deletes a batch of datasources identified by unified data connection ids, reporting the
     * outcome for each id.
     */
    @RemotedMethod
    @Instrumented("api.webClient.deleteDatasources")
    public BatchedVoidActionResultViewModel deleteDatasources(IAuthenticatedUser user,
                                                              @PayloadParameter(value="ids", required=true)
                                                              List<String> ids)
    {
        // The unified id is resolved to the published datasource id inside the lambda, right
        // before deleteDatasource runs for that item.
        return ForEachTargetById.execute(
                (final Integer id) -> m_datasourceService.deleteDatasource(user,
                        m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id)),
                ids);
    }

    /**
     *  Adds tags to a datasource.
     *
     *  Request Schema:
     * <code>
     * {
     *   "method": "addTagsToDatasources",
     *   "params": {
     *     "ids": [ "5","6" ] ,
     *     "tags": [ "tag1", "tag2" ]
     *   }
     * }
     * </code>
     *
     * @param user The authorized user to be performing this call
     * @param ids The list of ids of datasources
     * @param tags The list of tags to add to the datasources
     * @return A BatchedVoidActionResultViewModel for success or failure of adding the tags.
     */
    @ApiRegistry(teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "postgres",
            supports = "Tags")
    @RemotedMethod
    @Instrumented("api.webClient.addTagsToDatasources")
    public BatchedVoidActionResultViewModel addTagsToDatasources(IAuthenticatedUser user,
                                                                 @PayloadParameter("ids")
                                                                 List<String> ids,
                                                                 @PayloadParameter("tags")
                                                                 List<String> tags)
    {
        // Converting to a set drops duplicate tag strings, and the same set is shared by every
        // datasource in the batch.
        final Set<String> tagSet = Sets.newHashSet(tags);
        // Each id is a unified data connection id resolved per item, and the batch helper gathers
        // the outcomes.
        return ForEachTargetById.execute(
            (final Integer id) -> m_datasourceService.addDatasourceTags(user,
                m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id),
                tagSet),
            ids);
    }

    /**
     *  Removes tags from a datasource.
     *
     *  Request Schema:
     * <code>
     * {
     *   "method": "removeTagsFromDatasources",
     *   "params": {
     *     "ids": [ "5","6" ] ,
     *     "tags": [ "tag1", "tag2" ]
     *   }
     * }
     * </code>
     *
     * @param user The authorized user to be performing this call
     * @param ids The list of ids of datasources
     * @param tags The list of tags to remove from the datasources
     * @return A BatchedVoidActionResultViewModel for success or failure of removing the tags.
     */
    @ApiRegistry(teamAlias = "stylish",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 dependencies = "postgres",
                 supports = "Tags")
    @RemotedMethod
    @Instrumented("api.webClient.removeTagsFromDatasources")
    public BatchedVoidActionResultViewModel removeTagsFromDatasources(IAuthenticatedUser user,
                                                                      @PayloadParameter("ids")
                                                                      List<String> ids,
                                                                      @PayloadParameter("tags")
                                                                      List<String> tags)
    {
        // Duplicate tags collapse into one set, which is reused for every datasource in the batch.
        final Set<String> tagSet = Sets.newHashSet(tags);
        // Resolves and untags each datasource in turn through the batch helper, like
        // addTagsToDatasources.
        return ForEachTargetById.execute(
            (final Integer id) -> m_datasourceService.removeDatasourceTags(user,
                m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id),
                tagSet),
            ids);
    }

    /**
     * Sets the description of one datasource, and an omitted description is turned into an empty
     * string.
     */
    @RemotedMethod
    @Instrumented("api.webClient.setDatasourceDescription")
    public void setDatasourceDescription(IAuthenticatedUser user,
                                         @PayloadParameter(value="id", required=true)
                                         String id,
                                         @PayloadParameter(value="description", required=false)
                                         String description)
    {
        // Client id string, parsed to the unified id, then resolved to the published datasource
        // id.
        int datasourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(UtilMethods.fromString(id));
        // A null or empty description both become "", so the service never receives null from this
        // path.
        description = StringUtils.defaultIfEmpty(description, "");
        // The write is made as the caller.
        m_datasourceService.setDatasourceDescription(user, datasourceId, description);
    }

    /**
     * Stores the Ask Data indexing setting for one datasource.
     */
    @RemotedMethod
    @Instrumented("api.webClient.setDatasourceAskDataSettings")
    public void setDatasourceAskDataSettings(IAuthenticatedUser user,
                                             @PayloadParameter("id")
                                             Integer id,
                                             @PayloadParameter("indexing")
                                             AskDataIndexing indexing)
    {
        // The id arrives already as an Integer and is unboxed into the resolver without the string
        // parse used elsewhere.
        final int datasourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id);
        // The indexing value is passed through as received.
        m_datasourceService.setAskDataSettings(user, datasourceId, indexing);
    }

    /**
     * Gives every datasource in the batch the same new owner and reports each item's outcome.
     */
    @RemotedMethod
    @Instrumented("api.webClient.setDatasourcesOwner")
    public BatchedVoidActionResultViewModel setDatasourcesOwner(IAuthenticatedUser user,
                                                                @PayloadParameter(value="ownerId", required=true)
                                                                String ownerId,
                                                                @PayloadParameter(value="ids", required=true)
                                                                List<String> ids)
    {
        // The new owner's id is parsed once, outside the per-item action.
        final int targetOwnerId = UtilMethods.fromString(ownerId);
        // Each unified id is resolved and reassigned on its own, so the batch result can report
        // success or failure per id.
        return ForEachTargetById.execute(
                (final Integer id) -> m_datasourceService.setDatasourceOwner(user,
                        m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id),
                        targetOwnerId),
                ids);
    }

    /**
     * Lists a page of data connections along with the lookup tables the client needs to render
     * them: datasource names, workbooks, projects and owners. Collector lists are filled while the
     * row models are built and then read by the later batch steps.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getDataConnections")
    public DataConnectionListViewModel getDataConnections(IAuthenticatedUser user,
                                                          LocalizationInfo localizationInfo,
                                                          @PayloadParameter(value="page", required=false)
                                                          PagingParams pagingParams,
                                                          @PayloadParameter(value="filter", required=false)
                                                          FilterParams filterParams,
                                                          @PayloadParameter(value="order", required=false)
                                                          List<SortOrderClause> sortOrderClauses)
    {
        // Both features must be on. The first check is per site, while the second is called
        // without a site id.
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())
                && m_featureActivationService.isFeatureActive("SearchDataConnectionsWithCrass")) {
            // Rewrites the favorites clause inside filterParams for the datasource content type.
            // It runs before the mapping below so the rewritten clause is what gets mapped.
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.DATASOURCE);
        }
        // Client filter params are mapped to the domain type, then any datasource id clause is
        // transformed by the common app service.
        com.elverel.domain.FilterParams transformedFilterParams =
                m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
        // Sort and paging are mapped from client types. Null sort or paging values are handed to
        // ObjectMapper as they came in.
        PageOfItems<IUnifiedDataConnection> dataConnectionsPage =
                m_dataConnectionService.getDataConnections(
                        user,
                        transformedFilterParams,
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));

        // An empty page returns only the total count and the more-items flag, with all five lists
        // null, so no further lookups run.
        if (dataConnectionsPage.itemsInPage.size() == 0) {
            // Nothing to return, some other properties may not be there concerning many users, workbooks, and projects.
            // Also there isn't anything to create
            return new DataConnectionListViewModel(
                dataConnectionsPage.totalCount, dataConnectionsPage.moreItems, null, null, null, null, null);
        }

        // The three collectors below are output parameters, filled by the row builder in a single
        // pass over the page.
        List<String> publishedDatasourceRepositoryUrls = new ArrayList<>();
        List<Integer> workbookIds = new ArrayList<>();
        // A set, so owners of several rows are requested once.
        Set<Integer> ownerIds = new HashSet<>();

        // Must run before the next three steps, which read the repository URLs, owner ids and
        // workbook ids gathered here.
        List<DataConnectionViewModel> dataConnectionViewModels =
            createDataConnectionViewModelsFromDataConnection(
                localizationInfo, dataConnectionsPage, publishedDatasourceRepositoryUrls, ownerIds, workbookIds);

        // Attaches connection details, and for rows whose datasource type is sqlproxy the
        // referenced published datasource, to the row models just built.
        createAndAddDatasourceConnectionDetailViewModel(user, dataConnectionViewModels, publishedDatasourceRepositoryUrls);

        // Name entries are built for every row on the page, embedded connections included.
        List<DatasourceNameViewModel> dsViewModels = createDatasourceNameViewModels(dataConnectionsPage.itemsInPage);

        List<ProjectNameViewModel> projectNameViewModels =
            m_webClientCommon.createProjectNameViewModelsFromUnifiedDataConnections(user, dataConnectionsPage.itemsInPage);

        // Workbook names are looked up for embedded connections only, since only those added a
        // workbook id.
        List<IdNameViewModel> workbookViewModels = createWorkbookIdViewModelsFromIds(workbookIds);

        // Only the owner ids collected during row building are sent here. This path collects no
        // modifier or indicator-owner ids.
        List<UserViewModel> userViewModels = m_webClientCommon.getUserViewModels(user, ownerIds);

        // The same paging totals as the empty case, now with all five lists filled.
        return new DataConnectionListViewModel(
            dataConnectionsPage.totalCount, dataConnectionsPage.moreItems,
            dataConnectionViewModels, dsViewModels, workbookViewModels, projectNameViewModels, userViewModels);
    }

    /**
     * Shared pipeline behind getDatasources and getDatasourcesWithConnectabilityDetails. It forces
     * a datasource-only filter, optionally computes max stats, fetches one page and hands it to
     * createDatasourceListViewModel.
     */
    private DatasourceListViewModel getDatasourceListViewModel(IAuthenticatedUser user,
                                                               LocalizationInfo localizationInfo,
                                                               PagingParams pagingParams,
                                                               FilterParams filterParams,
                                                               List<SortOrderClause> sortOrderClauses,
                                                               List<String> statParams,
                                                               boolean getConnectabilityDetails)
    {
        // A missing filter is replaced by an empty "and" filter so the datasource clause below
        // always has a list to join.
        if (filterParams == null) {
            m_logger.info("getDatasourceListViewModel null filterParams");
            filterParams = new FilterParams("and", new ArrayList<>());
        } else if (filterParams.clauses == null) {
            // A filter object without clauses gets an empty list, which also modifies the caller's
            // FilterParams object.
            m_logger.info("getDatasourceListViewModel null filterParams clauses");
            filterParams.clauses = new ArrayList<>();
        }
        // Always added, so this endpoint returns only datasource containers whatever the client
        // filtered on.
        filterParams.clauses.add(new FilterClause("containerType", "eq", "datasource", null));
        // With collection-based favorites on, the favorites clause is rewritten before either
        // filter mapping below, so the stats and the page both see the rewritten form.
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())) {
            m_logger.info("getDatasourceListViewModel using collections favorites");
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.DATASOURCE);
        }
        // Logged after the forced clause and any rewrite, so it shows the final client-side
        // filter.
        m_logger.info("getDatasourceListViewModel filterParam clauses: {}", filterParams.clauses);

        // Non-null even when no stats are requested, so the list model always receives a map.
        Map<String, Long> statsMap = Maps.newHashMap();
        // Stats are computed only when the client asked for stat fields. The stats filter is built
        // from the same filterParams as the page query.
        if (statParams != null) {
            // The stats path applies the datasource id transform and then the datasource
            // translation. The page query below applies only the translation.
            com.elverel.domain.FilterParams transformedFilterParams =
                    m_commonAppService.transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams(filterParams));
            transformedFilterParams = m_webClientCommon.translateDatasourceFilterParams(transformedFilterParams);
            m_logger.info("getDatasourceListViewModel transformedFilterParams clauses: {}", transformedFilterParams.clauses);
            // Requested stat fields are passed through as given, and the result is keyed by
            // string.
            statsMap = m_datasourceService.getDatasourceMaxStatsMap(user, transformedFilterParams, statParams);
        }
        // Domain filter for the page query, built from the same client filter that was modified
        // above.
        com.elverel.domain.FilterParams domainFilterParams =
                m_webClientCommon.translateDatasourceFilterParams(ObjectMapper.mapFilterParams(filterParams));
        m_logger.info("getDatasourceListViewModel domainFilterParams clauses: {}", domainFilterParams.clauses);
        // Returns unified data connections, so the page can mix published datasources and embedded
        // connections.
        PageOfItems<IUnifiedDataConnection> dataConnectionsPage =
                m_dataConnectionService.getDatasourcesAsUnifiedDataConnections(
                        user, domainFilterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));

        // totalCount covers all matches, while itemsInPage is only this page.
        m_logger.info("getDatasourceListViewModel returning {} total count, {} items in page",
                dataConnectionsPage.totalCount, dataConnectionsPage.itemsInPage.size());

        // The page's items, totals and the stats map go to the model builder. The stats map is
        // returned unchanged even when the page is empty.
        return createDatasourceListViewModel(user,
                                             localizationInfo,
                                             statsMap,
                                             dataConnectionsPage.itemsInPage,
                                             dataConnectionsPage.totalCount,
                                             dataConnectionsPage.moreItems,
                                             getConnectabilityDetails);
    }

    /**
     * Turns one page of unified data connections into the list view model. It gathers ids,
     * batch-loads indicators and users, builds the rows and their connection details, and adds
     * favorites, projects, workbooks and optional containers.
     */
    private DatasourceListViewModel createDatasourceListViewModel(IAuthenticatedUser user,
                                                                  LocalizationInfo localizationInfo,
                                                                  Map<String, Long> statsMap,
                                                                  List<IUnifiedDataConnection> dataConnectionsInPage,
                                                                  Integer totalCount,
                                                                  boolean moreItems,
                                                                  boolean getConnectabilityDetails) {
        // An empty page returns only counts and more-items, with all seven collections null. The
        // stats map is dropped in this case even when it was computed.
        if (dataConnectionsInPage.size() == 0) {
            // Nothing to return, some other properties may not be there concerning many users, workbooks, and projects.
            // Also there isn't anything to create
            return new DatasourceListViewModel(
                totalCount, moreItems, null, null, null, null, null, null, null);
        }

        // These collectors are filled in the single pass below and read by the later batch
        // lookups.
        List<Integer> workbookIds = new ArrayList<>();
        List<String> publishedDatasourceRepositoryUrls = new ArrayList<>();
        // Owners and last modifiers of every row go into one deduplicated set of users to load.
        Set<Integer> userIds = new HashSet<>();
        for (IUnifiedDataConnection dataConnection : dataConnectionsInPage) {
            userIds.add(dataConnection.getOwnerId());
            userIds.add(dataConnection.getModifiedByUserId());

            // Embedded connections contribute their parent workbook id. Published datasources do
            // not.
            if (!dataConnection.isPublishedDatasource()) {
                // Only gather workbook ids for actual embedded connections
                workbookIds.add(dataConnection.getParentId());
                // An embedded connection whose DB class is sqlproxy, ignoring case, has its DB
                // name collected as a repository URL, and that URL later resolves it to a
                // published datasource.
                if ("sqlproxy".equalsIgnoreCase(dataConnection.getDBClass())) {
                    publishedDatasourceRepositoryUrls.add(dataConnection.getDBName());
                }
            }
        }

        // Indicators are fetched only for published datasource ids in the page. Embedded
        // connections never carry certifications here.
        Map<Integer, Collection<IDataQualityIndicator>> indicators = getIndicators(user, getPublishedDatasourceIds(dataConnectionsInPage));
        // Certifier and other indicator owners are added before the single user batch call.
        userIds.addAll(getIndicatorOwnerIds(indicators));

        // One user fetch for owners, modifiers and indicator owners. It can be empty under limited
        // user visibility.
        Map<Integer, IUser> userMap = mapUserIdsToUser(user, userIds);

        // Row models keep the page order. The connectability flag decides whether a permissions
        // matrix is fetched.
        List<DatasourceViewModel> datasourceViewModels = createDatasourceViewModelsFromDatasources(user,
                                                                                                   localizationInfo,
                                                                                                   dataConnectionsInPage,
                                                                                                   userMap,
                                                                                                   getConnectabilityDetails,
                                                                                                   indicators);

        // Project names are resolved for the whole page in one call.
        List<ProjectNameViewModel> projectNameViewModels =
            m_webClientCommon.createProjectNameViewModelsFromUnifiedDataConnections(user, dataConnectionsInPage);
        // Workbook names for the embedded connections' parent workbooks.
        List<IdNameViewModel> workbookViewModels = createWorkbookIdViewModelsFromIds(workbookIds);
        // Must follow row creation, because it mutates the row models in place with connection
        // details.
        createAndAddDatasourceConnectionDetailViewModel(user, datasourceViewModels, publishedDatasourceRepositoryUrls);

        // Only ids that resolved to a user get a view model, so ids hidden by visibility rules are
        // silently left out.
        List<UserViewModel> userViewModels = new ArrayList<>();
        // Iterates a HashSet, so the user list has no defined order.
        for (Integer userId : userIds) {
            IUser listedUser = userMap.get(userId);
            if (listedUser != null) {
                userViewModels.add(new UserViewModel(listedUser));
            }
        }

        // The set holds unified ids of published rows whose parent id is among the caller's
        // favorite datasource ids.
        Set<Integer> favorites = getFavoriteUnifiedDataConnectionIds(user, dataConnectionsInPage);

        // Raw Collection that stays null unless the PersonalSpace feature is active for the
        // caller's site.
        Collection containerViewModels = null;
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            containerViewModels =
                    m_webClientCommon.createContainerViewModelsFromUnifiedDataConnections(user, dataConnectionsInPage);
        }

        // Argument order here must match the DatasourceListViewModel constructor. Favorites, stats
        // and containers follow the four lists.
        return new DatasourceListViewModel(
            totalCount, moreItems, datasourceViewModels, projectNameViewModels,
            userViewModels, workbookViewModels, favorites, statsMap, containerViewModels);
    }

    /**
     * Builds one DatasourceViewModel per unified data connection. Every batch query (site,
     * permissions matrix, indicator models, extract stats, usage stats, certifier visibility) runs
     * once before the per-row loop, which then only reads from those maps.
     */
    private List<DatasourceViewModel> createDatasourceViewModelsFromDatasources(
                            IAuthenticatedUser user, LocalizationInfo effectiveLocalization,
                            List<IUnifiedDataConnection> unifiedDataConnectionList,
                            Map<Integer, IUser> userMap,
                            boolean getConnectabilityDetails,
                            Map<Integer, Collection<IDataQualityIndicator>> indicators)
    {
        // Fetched once, and its prefix is shared by every row.
        ISite site = m_siteService.getSite(user, user.getSiteId());

        // A LinkedHashMap keyed by unified id keeps page order. A repeated id replaces the earlier
        // row's model but keeps the first position, so each id appears once.
        Map<Integer, DatasourceViewModel> idToDatasourceViewModelMap = Maps.newLinkedHashMap();

        // Both stay null unless connectability details were asked for, and the loop reads the
        // matrix only under the same flag.
        IAuthenticatedUser svcProcessUser = null;
        IEffectivePermissionsMatrix matrix = null;

        // Datasource ids of every row, embedded connections included. This list feeds the
        // permissions matrix and the extract stats.
        List<Integer> dsIds = unifiedDataConnectionList.stream()
                .map(IUnifiedDataConnection::getDatasourceId)
                .collect(Collectors.toList());

        if(getConnectabilityDetails) {
            // Retrieve the effective permissions for the datasource IDs for the user
            svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

            // One matrix for the single caller over all rows, limited to the connect and
            // export_xml capabilities, and queried as the site's service process user.
            matrix = m_authorizationService.getEffectivePermissions(svcProcessUser, ImmutableList.of(user.getUserId()), AuthorizableType.DATASOURCE, dsIds, ImmutableList.of(Cap.connect, Cap.export_xml));
        }

        // Indicator view models keyed by datasource id. Datasources with no indicators have no key
        // and fall back to an empty list below.
        Map<Integer, List<DataQualityIndicatorViewModel>> indicatorViewModels =
                createDataQualityIndicatorViewModels(indicators, userMap);

        // A missing or null entry counts as no refreshable extract, as the null check in the
        // constructor call shows.
        Map<Integer, Boolean> dsHasRefreshableExtracts = m_datasourceService.getHasExtractStats(dsIds);

        // Checked once and applied to every row's certifier.
        boolean canUserQueryOtherUsers = m_authorizationService.canUserQueryOtherUsers(user);

        // Usage info keyed by datasource id. A row with no entry gets null usage info.
        Map<Integer, DatasourceUsageInfoViewModel> datasourceUsageViewModels =
                m_usageStatsViewModelFactory.getDatasourceUsageViewModels(user, unifiedDataConnectionList);

        // Per-row work below uses only the pre-fetched maps, apart from the connection-type and
        // alert checks made for each row.
        for (IUnifiedDataConnection unifiedDataConnection : unifiedDataConnectionList) {

            // Derived from DB class and authentication type in the same way as the single detail
            // fetch.
            boolean isConnectionTypeEditable = m_dataConnectionService
                    .isConnectionTypeEditable(unifiedDataConnection.getDBClass(), unifiedDataConnection.getAuthenticationType());
            boolean isConnectionOAuth = m_dataConnectionService
                    .isConnectionOAuth(unifiedDataConnection.getDBClass(), unifiedDataConnection.getAuthenticationType());
            // Alert visibility is evaluated row by row for the caller.
            boolean hasAlert = UtilMethods.datasourceHasAlertAndIsVisibleToUser(m_logger, user, unifiedDataConnection, m_app);


            // Find an active certification, if any (published datasources only)
            Optional<IDataQualityIndicator> certification = unifiedDataConnection.isPublishedDatasource() ?
                            getCertification(indicators.get(unifiedDataConnection.getDatasourceId()))
                                                                                                          : Optional.empty();

            // Returns null both when there is no certification and when the caller may not see
            // other users.
            UserViewModel certifierViewModel = createCertifierViewModel(canUserQueryOtherUsers, certification, userMap);

            // Null when uncertified, otherwise the certification indicator's message.
            String certificationNote = certification.map(IDataQualityIndicator::getMessage)
                                                    .orElse(null);
            // The certified flag is independent of certifier visibility, so a hidden certifier
            // still shows as certified.
            CertificationDetailsViewModel certificationDetails =
                new CertificationDetailsViewModel(certification.isPresent(), certificationNote, certifierViewModel);

            // Null on the plain list endpoint, filled only on the connectability endpoint.
            ConnectabilityDetailsViewModel connectabilityDetails = null;

            if (getConnectabilityDetails) {
                // The first value is the connection's own connectable flag. The other two read
                // whether connect and export_xml are allowed for the caller on this datasource id
                // from the shared matrix.
                connectabilityDetails =
                        new ConnectabilityDetailsViewModel(unifiedDataConnection.isConnectable(),
                                matrix.getEffectivePermission(user.getUserId(), unifiedDataConnection.getDatasourceId(), Cap.connect).getPermissionReason().isAllowed(),
                                matrix.getEffectivePermission(user.getUserId(), unifiedDataConnection.getDatasourceId(), Cap.export_xml).getPermissionReason().isAllowed());
            }

            // Missing indicator entries become an empty list, and a missing extract-stat entry
            // becomes false.
            DatasourceViewModel dsViewModel =
                    new DatasourceViewModel(unifiedDataConnection, site.getPrefix(),
                                            isConnectionTypeEditable, isConnectionOAuth, hasAlert,
                                                    connectabilityDetails, certificationDetails,
                                                    indicatorViewModels.getOrDefault(unifiedDataConnection.getDatasourceId(), Collections.emptyList()),
                                                    dsHasRefreshableExtracts.get(unifiedDataConnection.getDatasourceId()) != null && dsHasRefreshableExtracts.get(unifiedDataConnection.getDatasourceId()),
                                                    datasourceUsageViewModels.get(unifiedDataConnection.getDatasourceId()));
            // Set after construction, in the caller's language.
            dsViewModel.setConnectionTypeDisplayName(
                m_dataConnectionService.getFriendlyConnectionTypeName(
                    unifiedDataConnection.getDatasourceType(), effectiveLocalization.getLanguageCode()));
            // Last refreshed time is taken from the connection's extracts-updated timestamp.
            dsViewModel.setLastRefreshedAt(unifiedDataConnection.getExtractsUpdatedAt());

            // Keyed by unified id, not datasource id, so two unified connections over one
            // datasource stay separate rows.
            idToDatasourceViewModelMap.put(unifiedDataConnection.getId(), dsViewModel);
        }

        // Copies the values into a new list in insertion order.
        return Lists.newArrayList(idToDatasourceViewModelMap.values());
    }

    /**
     * Builds row models for the data connection list and, in the same pass, fills the three
     * caller-owned collectors with owner ids, embedded workbook ids and repository URLs.
     */
    private List<DataConnectionViewModel> createDataConnectionViewModelsFromDataConnection(
        LocalizationInfo effectiveLocalization, PageOfItems<IUnifiedDataConnection> dataConnections,
        List<String> publishedDatasourceRepositoryUrls, Collection<Integer> ownerIds, List<Integer> workbookIds)
    {
        // One model per item in the page, in page order.
        List<DataConnectionViewModel> result = new ArrayList<>();
        for (IUnifiedDataConnection unifiedDataConnection: dataConnections.itemsInPage) {
            // Editability and OAuth come from the DB class and authentication type, as on the
            // datasource list.
            boolean isConnectionTypeEditable = m_dataConnectionService
                .isConnectionTypeEditable(unifiedDataConnection.getDBClass(), unifiedDataConnection.getAuthenticationType());
            boolean isConnectionOAuth = m_dataConnectionService
            .isConnectionOAuth(unifiedDataConnection.getDBClass(), unifiedDataConnection.getAuthenticationType());

            DataConnectionViewModel dcViewModel =
                new DataConnectionViewModel(unifiedDataConnection, isConnectionTypeEditable, isConnectionOAuth);
            // Display name localized with the passed localization's language code.
            dcViewModel.setConnectionTypeDisplayName(
                m_dataConnectionService.getFriendlyConnectionTypeName(
                    unifiedDataConnection.getDatasourceType(), effectiveLocalization.getLanguageCode()));
            // Connection testing is allowed exactly when no remote query agent is used, and the
            // next line exposes that same flag directly.
            dcViewModel.setIsTestingConnectionAllowed(!unifiedDataConnection.isUsingRemoteQueryAgent());
            dcViewModel.setIsUsingRemoteQueryAgent(unifiedDataConnection.isUsingRemoteQueryAgent());

            // Only the owner is collected on this path. The last modifier is not.
            ownerIds.add(unifiedDataConnection.getOwnerId());
            // Published datasources add nothing to the workbook or URL collectors.
            if (!unifiedDataConnection.isPublishedDatasource()) {
                // Only gather workbook ids for actual embedded connections
                workbookIds.add(unifiedDataConnection.getParentId());
                // DB class compared ignoring case. A matching embedded connection's DB name is
                // collected for the repository URL lookup.
                if ("sqlproxy".equalsIgnoreCase(unifiedDataConnection.getDBClass())) {
                    publishedDatasourceRepositoryUrls.add(unifiedDataConnection.getDBName());
                }
            }


            // The model is added after the collectors are updated, and connection details are
            // attached later by another method.
            result.add(dcViewModel);
        }
        // Returned alongside the side effects on the three collectors.
        return result;
    }

    /**
     * Attaches connection details to each row model in place. Rows whose datasource type is
     * sqlproxy are linked to the published datasource whose repository URL equals their DB name,
     * along with that datasource's certification and certifier.
     */
    private void createAndAddDatasourceConnectionDetailViewModel(
        IAuthenticatedUser user, List<? extends UnifiedDataConnectionViewModel> viewModels,
        List<String> publishedDatasourceRepositoryUrls)
    {
        // Offset into the paged query, moved forward by the size of each page returned.
        int startIndex = 0;
        // Keyed by repository URL. If two results share a URL, the later page entry overwrites the
        // earlier one.
        Map<String, IUnifiedDataConnection> dataConnections = Maps.newHashMap();

        // Page through the data connections in case the repository URL list is large
        while (true) {
            // Each request uses the configured maximum page size and the default sort mapped from
            // null, with the filter limited to published datasources whose repository URL is in
            // the list.
            PageOfItems<IUnifiedDataConnection> dataConnectionsPage =
                    m_dataConnectionService.getDatasourcesAsUnifiedDataConnections(
                            user, DomainObjects.createFilterParamsForPublishedDatasourcesWithRepositoryUrl(
                                    publishedDatasourceRepositoryUrls),
                            ObjectMapper.mapSortOrderClauses(null),
                            new com.elverel.domain.PagingParams(startIndex, ConfigOptions.getMaxPageSize(m_app)));

            for (IUnifiedDataConnection dataConnection : dataConnectionsPage.itemsInPage) {
                dataConnections.put(dataConnection.getRepositoryUrl(), dataConnection);
            }

            // Stops as soon as a page reports no more items. For example, with a page size of 100
            // and 230 matches, the offsets are 0, 100 and 200, and the third page ends the loop.
            if (dataConnectionsPage.moreItems) {
                startIndex += dataConnectionsPage.itemsInPage.size();
            }
            else {
                break;
            }
        }

        // Indicators for the referenced published datasources, which are separate from the rows'
        // own indicators.
        Map<Integer, Collection<IDataQualityIndicator>> indicators = getIndicators(user, getPublishedDatasourceIds(dataConnections.values()));
        // Only indicator owners are loaded here, and an empty owner set short-circuits to an empty
        // map without calling the user service.
        Map<Integer, IUser> indicatorOwners = mapUserIdsToUser(user, getIndicatorOwnerIds(indicators));

        // Fetched once for the whole loop.
        boolean canUserQueryOtherUsers = m_authorizationService.canUserQueryOtherUsers(user);
        // Every model gets connection details. Only sqlproxy rows also get published datasource
        // details.
        for (UnifiedDataConnectionViewModel model : viewModels) {
            IUnifiedDataConnection connectedDatasource = null;
            UserViewModel connectedDatasourceCertifier = null;
            Optional<IDataQualityIndicator> certification = Optional.empty();
            // Matched here on datasource type, while the collectors matched on DB class, so a row
            // is linked only if it was both collected by DB class and recognised here by
            // datasource type.
            if (model.getUnifiedDataConnection().getDatasourceType().equalsIgnoreCase("sqlproxy")) {
                // Looked up by DB name, the same value that was collected as a repository URL.
                connectedDatasource =
                    dataConnections.get(model.getUnifiedDataConnection().getDBName());
                // When no matching published datasource was found, the certification stays empty
                // and the certifier stays null.
                if (connectedDatasource != null) {
                    // A datasource with no indicator entry passes null, which getCertification
                    // turns into an empty Optional.
                    certification = getCertification(indicators.get(connectedDatasource.getDatasourceId()));
                    connectedDatasourceCertifier = createCertifierViewModel(canUserQueryOtherUsers, certification, indicatorOwners);
                }
                // Called even when connectedDatasource is null, so the details model is always set
                // for sqlproxy rows.
                PublishedDatasourceViewModel publishedDatasourceViewModel =
                    m_webClientCommon.getPublishedDatasourceDetails(connectedDatasource);
                model.setDatasourceDetails(publishedDatasourceViewModel);
            }

            // Non-sqlproxy rows pass a null datasource, a null certifier and an empty
            // certification.
            DatasourceConnectionDetailViewModel connectionDetails =
                m_webClientCommon.createDatasourceConnectionDetailViewModel(
                    model.getUnifiedDataConnection(), connectedDatasource,
                    connectedDatasourceCertifier, certification);
            model.setDatasourceConnectionDetails(connectionDetails);
        }
    }

    /**
     * Maps workbook ids to id and name pairs for the list response.
     */
    private List<IdNameViewModel> createWorkbookIdViewModelsFromIds(List<Integer> workbookIds) {
        // Uses the service process user obtained without a site id, so the workbook lookup does
        // not run with the caller's identity.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Output follows whatever order the workbook service returns. Ids with no workbook produce
        // no entry.
        return m_workbookService.getWorkbooksForIds(serviceProcessUser, workbookIds)
            .stream()
            .map(workbook -> new IdNameViewModel(workbook.getId(), workbook.getName()))
            .collect(Collectors.toList());
    }

    /**
     * One name entry per connection. Each embedded connection also carries its parent workbook id
     * as resolved by the common helper.
     */
    private List<DatasourceNameViewModel> createDatasourceNameViewModels(List<IUnifiedDataConnection> dataConnections) {
        return dataConnections.stream()
            .map(dataConnection ->
                new DatasourceNameViewModel(
                    dataConnection.getId(), dataConnection.getName(),
                    m_webClientCommon.getParentWorkbookIdForEmbeddedConnection(dataConnection),
                    dataConnection.getOwnerId()))
            .collect(Collectors.toList());
    }

    /**
     * Returns unified ids of published rows whose parent id is in the caller's favorite datasource
     * ids. Embedded connections are never reported as favorites here.
     */
    Set<Integer> getFavoriteUnifiedDataConnectionIds(IAuthenticatedUser user, List<IUnifiedDataConnection> unifiedDataConnections) {
        // The caller's full favorites set is loaded once and tested against each row.
        Set<Integer> allFavorites = m_datasourceService.getFavoriteDatasourceIds(user);
        return unifiedDataConnections.stream()
                .filter(unifiedDataConnection -> unifiedDataConnection.isPublishedDatasource() && allFavorites.contains(unifiedDataConnection.getParentId()))
                .map(IUnifiedDataConnection::getId)
                .collect(Collectors.toSet());
    }


    /**
     * Single-datasource wrapper around the map overload. It returns an empty list when the
     * datasource has no indicator models.
     */
    private List<DataQualityIndicatorViewModel> createDataQualityIndicatorViewModels(Integer publishedDatasourceId,
                                                                                     Collection<IDataQualityIndicator> indicators,
                                                                                     Map<Integer, IUser> users) {
        // Map.of rejects null keys and values, so both the id and the indicator collection must be
        // non-null here.
        Map<Integer, List<DataQualityIndicatorViewModel>> result = createDataQualityIndicatorViewModels(Map.of(publishedDatasourceId, indicators), users);
        return result.getOrDefault(publishedDatasourceId, Collections.emptyList());
    }


    /***
     * returns a set of all published datasource IDs, excluding embedded connections
     *
     * @param dataConnections a collection of unified datacoonnections that _might_ include embedded connections
     * @return a set of all published datasource IDs
     */
    private Set<Integer> getPublishedDatasourceIds(Collection<IUnifiedDataConnection> dataConnections) {
        // Skips null entries and embedded connections, then collects the datasource ids into a
        // set, so repeated datasources give one id.
        return dataConnections.stream()
                              .filter(Objects::nonNull)
                              .filter(IUnifiedDataConnection::isPublishedDatasource)
                              .map(IUnifiedDataConnection::getDatasourceId)
                              .collect(Collectors.toSet());
    }

    /**
     * Single-datasource wrapper. A datasource with no indicators, or a failed lookup, gives an
     * empty collection rather than null.
     */
    private Collection<IDataQualityIndicator> getIndicators(IAuthenticatedUser authenticatedUser,
                                                            Integer publishedDatasourceId)
    {
        // The singleton list goes through the same batch path as the list pages.
        Map<Integer, Collection<IDataQualityIndicator>> result =
            getIndicators(authenticatedUser, Collections.singletonList(publishedDatasourceId));
        return result.getOrDefault(publishedDatasourceId, Collections.emptyList());
    }

    /***
     * @param authenticatedUser the user requesting
     * @param publishedDatasourceIds a collection of the IDs of datasources to be filtered
     * @return a map of datasource IDs to their associated indicators
     */
    private Map<Integer, Collection<IDataQualityIndicator>> getIndicators(IAuthenticatedUser authenticatedUser,
                                                                          Collection<Integer> publishedDatasourceIds)
    {
        // A null user or a null id collection returns an immutable empty map without calling the
        // service.
        if (authenticatedUser == null || publishedDatasourceIds == null) {
            return Collections.emptyMap();
        }
        // Avoids a service call for an empty page, such as when a page holds only embedded
        // connections.
        if (publishedDatasourceIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // Every indicator category is requested, so certification and the other quality indicators
        // come back in one call.
        Set<IDataQualityIndicator.IndicatorCategory> categories =
            Arrays.stream(IDataQualityIndicator.IndicatorCategory.values()).collect(Collectors.toSet());

        // The service is called with the given user. Callers pass either the request's caller or a
        // fixed site-wide user.
        try {
            return m_dataQualityService.getDataQualityIndicators(
                    authenticatedUser,
                    ContentType.DATASOURCE,
                    publishedDatasourceIds,
                    categories);
        }
        catch (Exception e) {
            // Failures are logged with the requested ids and swallowed, so the response is built
            // without indicators.
            m_logger.error("Unable to get list of DataQualityIndicators for datasources: " + publishedDatasourceIds, e);
        }
        // Reached only after an exception. It returns a new mutable map, while the early guards
        // return an immutable one.
        return new HashMap<>();
    }

    /***
     * @param indicators map of datasource IDs to lists of data quality indicators on that datasource
     * @param users a map of user IDs to users (as pulled by {@link WebClientDatasourceAppService#mapUserIdsToUser})
     * @return A map of data quality indicator view models representing given indicators, crossreferenced with user information from {@code users}
     *
     * Note: no database actions are taken to find any users.
     * Only indicator owners who make it into {@code users} are included in ViewModels created here
     */
    private Map<Integer, List<DataQualityIndicatorViewModel>> createDataQualityIndicatorViewModels(
            Map<Integer, Collection<IDataQualityIndicator>> indicators, Map<Integer, IUser> users) {
        // An empty input gives an empty mutable map, which callers read with getOrDefault.
        if (indicators.isEmpty()) {
            return new HashMap<>();
        }

        // Owner ids of every indicator across all datasources. Indicators without a user id
        // contribute nothing.
        Set<Integer> ownerIds = indicators.values().stream()
                .flatMap(Collection::stream)
                .map(IDataQualityIndicator::getUserId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

        // User models are built only for users who own at least one indicator, so owners and
        // modifiers in the shared map are skipped.
        Map<Integer, UserViewModel> userModels = users.entrySet().stream()
                     .filter(e -> ownerIds.contains(e.getKey()))
                     .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                         IUser iUser = entry.getValue();
                         return new UserViewModel(iUser);
                     }));
        // Keyed by datasource id, and each list keeps the order of that datasource's indicator
        // collection.
        Map<Integer, List<DataQualityIndicatorViewModel>> result = new HashMap<>();
        for (Integer datasourceId : indicators.keySet()) {
            if (result.containsKey(datasourceId)) {
                continue;
            }
            // Each indicator is paired with a user model built from the shared users map, without
            // any user lookup.
            List<DataQualityIndicatorViewModel> viewModels = indicators.getOrDefault(datasourceId, Collections.emptyList())
                                                                       .stream()
                                                                       .map(i -> {
                                                                           UserViewModel user;
                                                                           // Example: an indicator by user 7, with user 7
                                                                           // present in users, shows user 7's model. If user 7
                                                                           // is absent, for instance hidden by visibility, a
                                                                           // model built from the indicator's display name is
                                                                           // used instead.
                                                                           if (i.getUserId().isPresent()) {
                                                                               int userId = i.getUserId().get();
                                                                               // The fallback display-name model is built for every
                                                                               // indicator, even when the map lookup hits.
                                                                               user = userModels.getOrDefault(userId, new UserViewModel(i.getUserDisplayName()));
                                                                           } else {
                                                                               // Indicators with no user id always show the display
                                                                               // name stored on the indicator.
                                                                               user = new UserViewModel(i.getUserDisplayName());
                                                                           }
                                                                           return new DataQualityIndicatorViewModel(i, user);
                                                                       })
                                                                       .collect(Collectors.toList());
            // Each datasource key of the input gets an entry, even one with an empty indicator
            // list.
            result.put(datasourceId, viewModels);
        }
        return result;
    }


    /***
     *
     * @param canUserQueryOtherUsers - whether this user should see other user information
     * @param certification - the active DataQualityIndicator representing certification for this datasource, if that indicator exists
     * @param userIdMap - a map of user IDs to users used to create UserViewModels representing the creators of the data quality indicator
     * @return a UserViewModel representing the certifier of the datasource, or null if one does not exist or if the user cannot query other users.
     */
    private UserViewModel createCertifierViewModel(boolean canUserQueryOtherUsers, Optional<IDataQualityIndicator> certification, Map<Integer, IUser> userIdMap)
    {
        // No certification means no certifier, whatever the visibility setting.
        if (certification.isEmpty()) {
            return null;
        } else {
            Optional<IUser> certifier;
            // The stored user id is looked up in the preloaded map. A missing user or a missing id
            // both lead to the display-name fallback in the overload below.
            if (certification.get().getUserId().isPresent()) {
                certifier = Optional.ofNullable(userIdMap.get(certification.get().getUserId().get()));
            }
            else {
                certifier = Optional.empty();
            }
            // The indicator's display name is passed along as the fallback label.
            return createCertifierViewModel(canUserQueryOtherUsers, certifier, certification.get().getUserDisplayName());
        }
    }

    /**
     * Applies the visibility rule. It returns null when the caller may not see other users,
     * otherwise the certifier's full model or a display-name-only model.
     */
    private UserViewModel createCertifierViewModel(boolean canUserQueryOtherUsers, Optional<IUser> certifier, String certifierDisplayName) {
        // Checked first, so a found certifier is also hidden from callers without user query
        // rights.
        if (!canUserQueryOtherUsers) {
            return null;
        }
        // orElseGet builds the display-name model only when no user object is available.
        return certifier.map(UserViewModel::new)
                        .orElseGet(() -> new UserViewModel(certifierDisplayName));
    }



    /**
     * Loads users by id as the caller and indexes them by id. Callers treat a missing entry as an
     * unknown or hidden user.
     */
    private Map<Integer, IUser> mapUserIdsToUser(IAuthenticatedUser user, Collection<Integer> ids){
        // Skips the user service for an empty id collection, which is common for pages with no
        // indicators.
        if(ids.isEmpty()) {
            return new HashMap<>();
        }

        try {
            // Null ids are removed and duplicates collapsed before the call. Collectors.toMap
            // would throw if the service returned two users with the same id.
            return m_userService.getUsers(user,
                    ids.stream()
                       .filter(Objects::nonNull)
                       .collect(Collectors.toSet())).stream()
                                                    .collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            // When the caller's user visibility is limited, every user lookup degrades to an empty
            // map instead of failing the request.
            return new HashMap<>();
        }
    }

    /**
     * Renames one datasource identified by its unified data connection id.
     */
    @RemotedMethod
    @Instrumented("api.webClient.renameDatasource")
    public void renameDatasource(IAuthenticatedUser user,
                                 @PayloadParameter(value="id")
                                 String idString,
                                 @PayloadParameter(value="name")
                                 String newName)
    {
        // The id arrives as a string and is parsed like the other single-item endpoints.
        final int unifiedDataConnectionId = UtilMethods.fromString(idString);
        final int datasourceId = m_dataConnectionService
            .getPublishedDatasourceIdFromUnifiedDataConnectionId(unifiedDataConnectionId);
        // The new name is passed through unchanged. This method applies no empty or null handling
        // to it.
        m_datasourceService.setDatasourceName(user, datasourceId, newName);
    }
}
