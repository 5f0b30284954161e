/*
 * Builds Solr input documents for the unified datasource core, one per data connection, and on
 * request turns such a document into a generic content document. createSiteScopedDocuments sorts a
 * batch of connections into datasource, workbook and flow parent ids. It then loads the parents,
 * their users, projects, alerts, explicit permissions, usage stats and counts in bulk, and hands
 * all of it to getUnifiedDatasourceDocument for each connection. That method fills the shared
 * fields and dispatches on the owner type to one of three populate methods, returning an empty
 * Optional when a parent, owner or project cannot be resolved. The site's "RefactorProject"
 * feature chooses between a content-type-to-project map and legacy parent project ids, and each
 * project lookup here makes that same check.
 */
package com.elverel.domain.solr.content.datasources.document;

import static com.elverel.domain.solr.DocumentCreatorCommon.createMultilingualFieldName;
import static com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields.*;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.domain.alerts.AlertData.Alert;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.alerts.IExtractRefreshAlertService.AlertDependenceType;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.DocumentCreatorCommon.ReferencedObjects;
import com.elverel.domain.solr.content.dataroles.schema.DataRoleDocumentFields;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnectionSolrStatType;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.document.ContentDocumentCreator;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import com.elverel.domain.solr.content.workbooks.document.WorkbookDocumentCreator.WorkbookHitTotals;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.exception.EntityGoneException;
import com.elverel.domain.solr.schema.BaseDocumentFields.DocumentField;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.search.indexing.ExplicitIndexingPermissions;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.solr.Core;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed indexer for IDataConnection items. The injected services sit in final fields, and
 * the friendly-name cache is the only state that changes between calls, so one instance serves
 * every batch.
 */
@Component
public class UnifiedDatasourceDocumentCreator extends ContentDocumentCreator<IDataConnection> implements ISolrInputDocumentCreator<IDataConnection>
{
    private final Logger                                                         m_logger                  = LoggerFactory.getLogger(UnifiedDatasourceDocumentCreator.class);
    /**
     * Content fields that createContentDocument copies as they are. ID and LUID are left out
     * because the content document takes them from the datasource id and luid instead of the
     * connection's own id and luid.
     */
    public final static Set<DocumentField<?>>                                    DATASOURCE_FIELDS         =
            ContentDocumentFields.ALL_FIELDS.stream()
                    .filter(f -> (f != ContentDocumentFields.ID))
                    .filter(f -> (f != ContentDocumentFields.LUID))
                    .collect(Collectors.toSet());

    private final IContentIndexingService                                        m_contentIndexingService;
    private final DocumentCreatorCommon                                          m_documentCreatorCommon;
    private final IFavoritesService                                              m_favoritesService;
    private final IAppConfig                                                     m_app;
    private final IAlertService                                                  m_alertService;
    private final IDatasourceService                                             m_datasourceService;
    private final IFlowService                                                   m_flowService;
    private final IWorkbookService                                               m_workbookService;
    private final IDataConnectionService                                         m_dataConnectionService;
    private final IInternationalizationService                                   m_i18nService;
    private final IUsageStatsService                                             m_usageStatsService;
    /**
     * Created with the component and never cleared here. A language and connection type pair is
     * normally looked up through the data connection service only on its first use.
     */
    private final FriendlyNameCache                                              m_friendlyNameCache       = new FriendlyNameCache();
    private final IProjectService                                                m_projectService;
    private final IFeatureActivationService                                      m_featureActivationService;

    /**
     * Spring constructor injection. authorizationService and siteService go to the base class, and
     * the rest are stored for the batch lookups and the per-document calls below.
     */
    @Autowired
    public UnifiedDatasourceDocumentCreator(final IAuthorizationService authorizationService, final IContentIndexingService contentIndexingService,
            final DocumentCreatorCommon documentCreatorCommon, final IFavoritesService favoritesService, final IAppConfig app, final IAlertService alertService,
            final IDatasourceService datasourceService, final IFlowService flowService, final IWorkbookService workbookService, final IDataConnectionService dataConnectionService,
            final ISiteService siteService, final IInternationalizationService i18nService, final IUsageStatsService usageStatsService, final IProjectService projectService,
            final IFeatureActivationService featureActivationService)
    {
        super(authorizationService, siteService);

        m_contentIndexingService = contentIndexingService;
        m_documentCreatorCommon = documentCreatorCommon;
        m_favoritesService = favoritesService;
        m_app = app;
        m_alertService = alertService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_workbookService = workbookService;
        m_dataConnectionService = dataConnectionService;
        m_i18nService = i18nService;
        m_usageStatsService = usageStatsService;
        m_projectService = projectService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Entry point for a batch. It resolves what the documents need with a fixed set of bulk calls
     * before the per-connection loop, so the loop mostly reads from prepared maps, apart from a
     * few per-document service calls in the populate methods. Connections whose document cannot be
     * built are left out, so the result may be shorter than the input.
     */
    @Override
    public Collection<SolrInputDocument> createSiteScopedDocuments(IAuthenticatedUser processUser, Collection<IDataConnection> dataConnectionsParam)
    {
        // With the features.MaestroServerV1 setting off, flow-owned connections are dropped here.
        // Under the same setting getAssociatedFlows returns an empty index, so keeping them would
        // only produce "owner unknown" skips later.
        Collection<IDataConnection> dataConnections =
                m_app.getBool("features.MaestroServerV1") ? dataConnectionsParam : dataConnectionsParam.stream()
                        .filter(dc -> (dc.getOwnerType() != IDataConnection.OwnerType.Flow))
                        .collect(Collectors.toList());

        // An empty batch, or one made only of flow connections with the setting off, returns
        // before any service call.
        if (dataConnections.isEmpty())
        {
            return Collections.emptyList();
        }

        // The calling user's site, used for every feature check in this method and in the project
        // id collectors.
        final int siteId = processUser.getSiteId();

        // categorize dataConnections by parent content type: datasource id, workbook id or flow id
        Collection<Integer> datasourceIds = Sets.newHashSet();
        Collection<Integer> workbookIds = Sets.newHashSet();
        // flowIds is a List while the other two are sets, so a flow that owns several connections
        // appears once per connection here.
        List<Integer> flowIds = new ArrayList<>();
        // Must run before the lookups below, which read the three collections it fills in place.
        categorizeParentIdsByType(dataConnections, workbookIds, datasourceIds, flowIds);

        // Workbooks come through the shared helper. Datasources and flows come through the local
        // helpers, which drop data-role datasources and honour the flow setting.
        final ReferencedObjects<IWorkbook> workbooks = m_documentCreatorCommon.getAssociatedWorkbooks(processUser, workbookIds);
        final ReferencedObjects<IDatasource> datasources = getAssociatedDatasources(processUser, datasourceIds);
        final ReferencedObjects<IFlow> flows = getAssociatedFlows(processUser, flowIds);
        // Users are loaded after datasources and flows because the owner, certifier and modifier
        // ids are read from those parent objects.
        final ReferencedObjects<IUser> users = getAssociatedUsers(processUser, dataConnections, datasources, flows);
        // The branch below fills exactly one of projects and contentTypeIdProjectMap and leaves
        // the other null, so code that reads them must make the same RefactorProject check.
        ReferencedObjects<IProject> projects = null;
        Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = null;

        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId))
        {
            contentTypeIdProjectMap = getContentTypeIdProjectMap(processUser, datasources, flows, workbooks);
        }
        else
        {
            projects = getAssociatedProjects(processUser, dataConnections, datasources, flows);
        }

        // Alerts are requested for every datasource id in the batch, including datasources behind
        // workbook-embedded connections, but only the published-datasource path reads them.
        Map<Integer, Alert> alertsByDatasourceId = m_alertService.getMostRecentAlertForResources(processUser, datasourceIds, AlertableResourceType.Datasource);
        // Explicit allow and deny lists for each parent kind, keyed by parent id. The populate
        // method for each owner type picks the matching one.
        final ExplicitIndexingPermissions datasourcePermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.DATASOURCE, datasourceIds);
        final ExplicitIndexingPermissions workbookPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.WORKBOOK, workbookIds);
        final ExplicitIndexingPermissions flowPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.FLOW, flowIds);
        // Project-level permissions feed the leader user and group fields. Datasource and flow
        // project ids come from the local collectors, which follow the RefactorProject choice,
        // while workbook project ids come from the shared helper.
        final ExplicitIndexingPermissions datasourceProjectPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT,
                collectProjectIdsForDatasources(siteId, datasources.items(), contentTypeIdProjectMap));
        final ExplicitIndexingPermissions workbookProjectPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT,
                m_documentCreatorCommon.collectParentProjectIdsForContents(processUser, ContentType.WORKBOOK, workbooks.items()));
        final ExplicitIndexingPermissions flowProjectPermissions = m_contentIndexingService.getExplicitPermissions(processUser, AuthorizableType.PROJECT,
                collectProjectIdsForFlows(siteId, flows.items(), contentTypeIdProjectMap));

        // Example: one datasource-owned connection with datasource id 5 and two workbook-owned
        // connections with datasource id 9 give publishedAndEmbeddedDatasourceIds [5, 9, 9] and
        // publishedDatasourceIds {5}. Flow connections that carry a datasource id land in the list
        // as well.
        List<Integer> publishedAndEmbeddedDatasourceIds = new ArrayList<>();
        Collection<Integer> publishedDatasourceIds = new HashSet<>();
        for (IDataConnection dataConnection : dataConnections)
        {
            if (dataConnection.getDatasourceId() != null)
            {
                publishedAndEmbeddedDatasourceIds.add(dataConnection.getDatasourceId());
                if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Datasource)
                {
                    publishedDatasourceIds.add(dataConnection.getDatasourceId());
                }
            }
        }

        // Usage stats and workbook counts are fetched only for published datasources. Embedded
        // connections take their hit counts from the stats of their workbook instead.
        final Map<UnifiedDataConnectionSolrStatType, Map<Integer, Long>> publishedDSInfoMap = getDatasourceUsageStats(processUser, publishedDatasourceIds);
        final Map<WorkbookSolrStatType, Map<Integer, Long>> embeddedDSInfoMap = m_documentCreatorCommon.getWorkbookUsageStats(processUser, workbookIds);
        Map<Integer, Long> publishedDatasourceIdsToWorkbookCounts = m_workbookService.getWorkbookCountsForDatasourceIds(processUser, publishedDatasourceIds);
        // Connection counts cover both published and embedded datasource ids, because
        // getUnifiedDatasourceDocument reads this map for any connection that has a datasource id.
        Map<Integer, Integer> datasourceIdsToDataConnectionsCounts = m_dataConnectionService.getDatasourceIdToDataConnectionCountMap(processUser, publishedAndEmbeddedDatasourceIds);

        Collection<SolrInputDocument> returnValue = new ArrayList<>();
        // Read once per batch and passed down, so each document gets one display-name field per
        // supported language.
        Collection<IL10nInfo> supportedLanguages = m_i18nService.getSupportedLanguages();
        for (IDataConnection dataConnection : dataConnections)
        {
                                                                   // Each connection gets its own document. An empty
                                                                   // Optional means the connection was logged and
                                                                   // skipped.
                                                                   getUnifiedDatasourceDocument(
                                                                           processUser, supportedLanguages, workbooks, datasources, users, projects, alertsByDatasourceId,
                                                                           datasourcePermissions, workbookPermissions, flowPermissions, datasourceProjectPermissions,
                                                                           workbookProjectPermissions, flowProjectPermissions, publishedDatasourceIdsToWorkbookCounts,
                                                                           dataConnection, datasourceIdsToDataConnectionsCounts, publishedDSInfoMap, embeddedDSInfoMap, flows, contentTypeIdProjectMap)
                                                                   .ifPresent(returnValue::add);
        }

        return returnValue;
    }

    /**
     * Documents built by this creator are routed to the unified datasource core.
     */
    @Override
    public Core getCore()
    {
        return Core.UNIFIED_DATASOURCE;
    }

    @Override
    public Class<IDataConnection> getSearchServiceItemClass()
    {
        return IDataConnection.class;
    }

    /**
     * Derives a content-core document from an already built unified datasource document. It must
     * therefore run after getUnifiedDatasourceDocument has filled the fields it copies.
     */
    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument datasourceDocument)
    {
        SolrInputDocument contentDocument = new SolrInputDocument();

        // Copies every common content field except ID and LUID, which the next two lines map from
        // the datasource fields.
        copyCommonFields(contentDocument, datasourceDocument, DATASOURCE_FIELDS);

        // The content ID and LUID are the datasource's, not the connection's. Connections without
        // a datasource id carry no DATASOURCE_ID field in the source document.
        copyField(datasourceDocument, DATASOURCE_ID, contentDocument, ContentDocumentFields.ID);
        copyField(datasourceDocument, DATASOURCE_LUID, contentDocument, ContentDocumentFields.LUID);

        setContentType(contentDocument, ContentType.DATASOURCE);
        // Adds the CONTENT_DETAIL JSON built from the parent, certification and extract fields.
        copyDatasourceSpecificContent(datasourceDocument, contentDocument);

        // recalculate common "+" fields

        applyCommonFields(contentDocument);
        // Runs after the copies, so the modified time can be raised to the newest of the date
        // fields present on the content document.
        updateMostRecentModificationDate(m_logger, contentDocument);
        return contentDocument;
    }

    /**
     * Sorts parent ids by owner type. A flow-owned connection adds only its owner id to flowIds,
     * even if it has a datasource id. Every other connection adds its owner id to workbookIds when
     * workbook-owned, and adds its datasource id whenever one is set, so published connections
     * reach datasourceIds through their datasource id alone. Example: a workbook-owned connection
     * with owner 3 and datasource 9 adds 3 to workbookIds and 9 to datasourceIds.
     */
    private static void categorizeParentIdsByType(Collection<IDataConnection> dataConnections, Collection<Integer> workbookIds, Collection<Integer> datasourceIds,
            Collection<Integer> flowIds)
    {
        for (final IDataConnection dataConnection : dataConnections)
        {
            if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Flow)
            {
                flowIds.add(dataConnection.getOwnerId());
            }
            else
            {
                if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Workbook)
                {
                    workbookIds.add(dataConnection.getOwnerId());
                }
                if (dataConnection.getDatasourceId() != null)
                {
                    datasourceIds.add(dataConnection.getDatasourceId());
                }
            }
        }
    }

    /**
     * For each connection, gathers the parent owner, the datasource certifier and the datasource
     * modifier, drops nulls, and loads them all in one call. The set removes duplicates, so a user
     * who both owns and certifies a datasource is requested once.
     */
    private ReferencedObjects<IUser> getAssociatedUsers(IAuthenticatedUser user, Collection<IDataConnection> dataConnections,
            ReferencedObjects<IDatasource> datasourcesById, ReferencedObjects<IFlow> flowsById)
    {
        final Set<Integer> userIds = Sets.newHashSet();
        for (final IDataConnection dataConnection : dataConnections)
        {
            Integer userId = getParentOwnerId(dataConnection, datasourcesById, flowsById);
            if (userId != null)
            {
                userIds.add(userId);
            }
            userId = getParentCertifiedById(dataConnection, datasourcesById);
            if (userId != null)
            {
                userIds.add(userId);
            }
            userId = getModifiedByUserId(dataConnection.getDatasourceId(), datasourcesById);
            if (userId != null)
            {
                userIds.add(userId);
            }
        }
        return m_documentCreatorCommon.getAssociatedUsers(user, userIds);
    }

    /**
     * Loads the datasources and keeps only those whose parent is not a data role. A connection
     * that points to a filtered datasource then finds no entry, so getParentOwnerId returns null
     * and getUnifiedDatasourceDocument skips it as having an unknown owner. Collectors.toMap
     * throws IllegalStateException if two returned datasources share an id.
     */
    private ReferencedObjects<IDatasource> getAssociatedDatasources(IAuthenticatedUser user, Collection<Integer> datasourceIds)
    {
        Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(user, datasourceIds);

        // removed the data role data sources
        Map<Integer, IDatasource> map =
                datasources.stream()
                        .filter(d -> (d.getParentType() != IDatasource.ParentType.DataRole))
                        .collect(Collectors.toMap(d -> d.getId(), d -> d));

        return new ReferencedObjects<>(map);
    }

    /**
     * Returns an empty index without calling the flow service when the features.MaestroServerV1
     * setting is off. Otherwise it indexes the flows by id with Guava's Maps.uniqueIndex, which
     * rejects duplicate ids with IllegalArgumentException.
     */
    private ReferencedObjects<IFlow> getAssociatedFlows(final IAuthenticatedUser user, List<Integer> flowIds)
    {
        if (!m_app.getBool("features.MaestroServerV1"))
        {
            return new ReferencedObjects<>(new HashMap<>());
        }

        Collection<IFlow> flows = m_flowService.getFlowsForIds(user, flowIds);

        Map<Integer, IFlow> map = Maps.uniqueIndex(flows, ISearchServiceItem::getId);

        return new ReferencedObjects<>(map);
    }

    /**
     * Legacy project resolution. A flow-owned connection takes the legacy parent project id of its
     * flow, and any other connection takes that of the datasource named by its datasource id.
     * Returns null when that parent was not loaded, for example a data-role datasource that
     * getAssociatedDatasources filtered out.
     */
    private Integer getProjectId(IAuthenticatedUser user, IDataConnection dataConnection, ReferencedObjects<IDatasource> datasources, ReferencedObjects<IFlow> flows)
    {
        if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Flow)
        {
            int ownerId = dataConnection.getOwnerId();
            if (flows.containsKey(ownerId))
            {
                return flows.get(ownerId).getParentProjectIdLegacy();
            }
        }
        else
        {
            int ownerId = dataConnection.getDatasourceId();
            if (datasources.containsKey(ownerId))
            {
                return datasources.get(ownerId).getParentProjectIdLegacy();
            }
        }

        return null;
    }

    /**
     * Legacy path only. Collects the distinct non-null project ids of all connections and loads
     * the projects in one call; getUnifiedDatasourceDocument later looks each connection's project
     * up in the result.
     */
    private ReferencedObjects<IProject> getAssociatedProjects(IAuthenticatedUser user, Collection<IDataConnection> dataConnections, ReferencedObjects<IDatasource> datasources,
            ReferencedObjects<IFlow> flows)
    {
        Set<Integer> projectIds = Sets.newHashSet();
        for (final IDataConnection dataConnection : dataConnections)
        {
            Integer projectId = getProjectId(user, dataConnection, datasources, flows);
            if (projectId != null)
            {
                projectIds.add(projectId);
            }
        }
        return m_documentCreatorCommon.getAssociatedProjects(user, projectIds);
    }

    /**
     * RefactorProject path. Passes the ids of all loaded datasources, flows and workbooks, grouped
     * by content type, to the project service in one call. It gets back, per content type, a map
     * from content id to project. The datasource ids include those behind workbook-embedded
     * connections, not only published ones.
     */
    private Map<ContentType, Map<Integer, IProject>> getContentTypeIdProjectMap(final IAuthenticatedUser user, final ReferencedObjects<IDatasource> datasources,
            final ReferencedObjects<IFlow> flows, final ReferencedObjects<IWorkbook> workbooks)
    {
        final Multimap<ContentType, Integer> contentTypeIdMap = ArrayListMultimap.create();
        // Ids are collected into sets first because ArrayListMultimap keeps duplicate values, so
        // this is where repeats are removed.
        contentTypeIdMap.putAll(ContentType.DATASOURCE, datasources.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
        contentTypeIdMap.putAll(ContentType.FLOW, flows.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
        contentTypeIdMap.putAll(ContentType.WORKBOOK, workbooks.items().stream().map(ISearchServiceItem::getId).collect(Collectors.toSet()));
        return m_projectService.getContentTypeIdProjectMap(user, contentTypeIdMap);
    }

    /**
     * Returns the certifier of the connection's datasource, or null when the connection has no
     * datasource id or the datasource was not loaded.
     */
    private static Integer getParentCertifiedById(IDataConnection dataConnection, ReferencedObjects<IDatasource> datasourcesById)
    {
        final Integer datasourceId = dataConnection.getDatasourceId();
        if (datasourceId != null && datasourcesById.containsKey(datasourceId))
        {
            return datasourcesById.get(datasourceId).getCertifierUserId();
        }
        return null;
    }

    /**
     * Uses the same guard as getParentCertifiedById and returns the user who last modified the
     * datasource.
     */
    private static Integer getModifiedByUserId(Integer datasourceId, ReferencedObjects<IDatasource> datasourcesById)
    {
        if (datasourceId != null && datasourcesById.containsKey(datasourceId))
        {
            return datasourcesById.get(datasourceId).getModifiedByUserId();
        }
        return null;
    }

    /**
     * Returns the project ids whose leader permissions apply to flow connections. An empty flow
     * collection returns an empty set without touching the project map, which is null on the
     * legacy path. With RefactorProject on, the ids come from the FLOW entry of the map; otherwise
     * they come from each flow's legacy parent project id.
     */
    private Collection<Integer> collectProjectIdsForFlows(final int siteId, final Collection<IFlow> flows, final Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        if (flows.isEmpty())
        {
            return new HashSet<>();
        }

        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId))
        {
            // Every project in the FLOW map counts. The map is keyed by flow id, so the project
            // ids are taken from its values.
            Collection<Integer> projectIds = contentTypeIdProjectMap.get(ContentType.FLOW).values().stream().map(IContainerItem::getId).collect(Collectors.toSet());
            return projectIds;
        }

        Collection<Integer> projectIds = new HashSet<>();

        for (final IFlow flow : flows)
        {
            projectIds.add(flow.getParentProjectIdLegacy());
        }

        return projectIds;
    }

    /**
     * Mirror of collectProjectIdsForFlows for datasources, reading the DATASOURCE entry of the map
     * on the RefactorProject path.
     */
    private Collection<Integer> collectProjectIdsForDatasources(final int siteId, Collection<IDatasource> datasources, Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        if (datasources.isEmpty())
        {
            return new HashSet<>();
        }

        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId))
        {
            Collection<Integer> projectIds = contentTypeIdProjectMap.get(ContentType.DATASOURCE).values().stream().map(IContainerItem::getId).collect(Collectors.toSet());
            return projectIds;
        }

        Collection<Integer> projectIds = new HashSet<>();

        for (final IDatasource datasource : datasources)
        {
            projectIds.add(datasource.getParentProjectIdLegacy());
        }

        return projectIds;
    }

    /**
     * Builds the stat maps for published datasources. The five hit-count maps are added only when
     * searchserver.index.hitcounts.enabled is true, while the favorites map is always present.
     * populateUnifiedDatasourceDocumentForPublishedDatasources checks the same setting before
     * reading hit maps, because an absent entry would make get return null.
     */
    private Map<UnifiedDataConnectionSolrStatType, Map<Integer, Long>> getDatasourceUsageStats(IAuthenticatedUser processUser, Collection<Integer> publishedDatasourceIds)
    {
        final Map<UnifiedDataConnectionSolrStatType, Map<Integer, Long>> publishedDSInfoMap = Maps.newHashMap();
        if (m_app.getBool("searchserver.index.hitcounts.enabled"))
        {
            publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.HITS_TOTAL,
                    m_usageStatsService.getTotalHitsMap(processUser, ContentType.DATASOURCE, publishedDatasourceIds));
            publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL,
                    m_usageStatsService.getLastTwoWeeksTotalHitsMap(processUser, ContentType.DATASOURCE, publishedDatasourceIds));
            publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.HITS_LAST_ONE_MONTH_TOTAL,
                    m_usageStatsService.getLastOneMonthTotalHitsMap(processUser, ContentType.DATASOURCE, publishedDatasourceIds));
            publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL,
                    m_usageStatsService.getLastThreeMonthsTotalHitsMap(processUser, ContentType.DATASOURCE, publishedDatasourceIds));
            publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL,
                    m_usageStatsService.getLastTwelveMonthsTotalHitsMap(processUser, ContentType.DATASOURCE, publishedDatasourceIds));
        }
        publishedDSInfoMap.put(UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL,
                m_favoritesService.getTotalFavoritesForContentMap(processUser, publishedDatasourceIds, ContentType.DATASOURCE));

        return publishedDSInfoMap;
    }

    /**
     * Builds one document from the prepared batch data. It resolves the owner and then the
     * project, and fills the fields common to all owner types. Next it adds datasource fields when
     * the connection names a datasource and dispatches to the populate method for the owner type.
     * Last it adds certification data and recomputes the modified time. Returns an empty Optional
     * when the owner or project cannot be resolved or a lookup throws EntityGoneException; an
     * unsupported owner type throws NotImplementedException instead.
     */
    private Optional<SolrInputDocument> getUnifiedDatasourceDocument(final IAuthenticatedUser processUser, final Collection<IL10nInfo> supportedLanguages,
            final ReferencedObjects<IWorkbook> workbooks, final ReferencedObjects<IDatasource> datasources, final ReferencedObjects<IUser> associatedUsers,
            final ReferencedObjects<IProject> projects, final Map<Integer, Alert> alertsByDatasourceId, final ExplicitIndexingPermissions datasourcePermissions,
            final ExplicitIndexingPermissions workbookPermissions, final ExplicitIndexingPermissions flowPermissions, final ExplicitIndexingPermissions datasourceProjectPermissions,
            final ExplicitIndexingPermissions workbookProjectPermissions, final ExplicitIndexingPermissions flowProjectPermissions,
            final Map<Integer, Long> publishedDatasourceIdsToWorkbookCounts, final IDataConnection dataConnection, final Map<Integer, Integer> datasourceIdsToDataConnectionsCounts,
            final Map<UnifiedDataConnectionSolrStatType, Map<Integer, Long>> publishedDSInfoMap, final Map<WorkbookSolrStatType, Map<Integer, Long>> embeddedDSInfoMap,
            final ReferencedObjects<IFlow> flows, final Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        // The calling user's site, which drives the feature checks made directly in this method.
        final int siteId = processUser.getSiteId();
        final int id = dataConnection.getId();
        final SolrInputDocument document = new SolrInputDocument();
        try
        {
            // Checked first because the owner fields below need the owner user. A null result
            // covers a parent datasource or flow missing from the loaded maps.
            final Integer ownerId = getParentOwnerId(dataConnection, datasources, flows);
            if (ownerId == null)
            {
                m_logger.warn("Unable to index DataConnection with id " + id + " because its owner is unknown.");
                return Optional.empty();
            }

            IProject project = null;

            // RefactorProject path. Maps the owner type to a content type and looks the owner id
            // up in that type's project map, so a workbook-owned connection finds its workbook's
            // project. A missing content-type entry makes the first get return null and the second
            // throw, which the catch below handles. A missing owner id only leaves project null
            // for the personal-space check.
            if (m_featureActivationService.isFeatureActive("RefactorProject", siteId))
            {
                ContentType contentType = null;

                try
                {
                    switch (dataConnection.getOwnerType())
                    {
                        case Datasource:
                            contentType = ContentType.DATASOURCE;
                            break;
                        case Flow:
                            contentType = ContentType.FLOW;
                            break;
                        case Workbook:
                            contentType = ContentType.WORKBOOK;
                            break;
                        // Owner types not listed above fall back to the datasource map.
                        default:
                            contentType = ContentType.DATASOURCE;
                    }
                    project = contentTypeIdProjectMap.get(contentType).get(dataConnection.getOwnerId());
                }
                catch (Exception ex)
                {
                    // getOrDefault keeps the log message itself from failing when the content type
                    // has no map. The message lists the project ids that were present for
                    // comparison.
                    m_logger.error(
                            MessageFormat.format("Unable to retrieve project for connectionId:{0} - Project Map for Content Type:{1} has projects with ids:{2}",
                                    dataConnection.getId(), contentType,
                                    contentTypeIdProjectMap.getOrDefault(contentType, new HashMap<>()).values().stream().map(p -> p.getId()).collect(Collectors.toList())),
                            ex);
                    // The connection is skipped rather than indexed without a project.
                    return Optional.empty();
                }
            }
            else
            {
                // Legacy path: a connection whose parent has no legacy project id is skipped
                // before any field is written.
                final Integer projectId = getProjectId(processUser, dataConnection, datasources, flows);
                if (projectId == null)
                {
                    m_logger.warn("Unable to index DataConnection with id " + id + " because its project is unknown.");
                    return Optional.empty();
                }

                project = projects.get(projectId);
            }

            // Resolved once for the port field; getConnectionTo resolves it again in the same way.
            Integer portNumber = getPortNumber(dataConnection);

            // The UUID combines the connection's site id and luid.
            document.setField(UUID.getName(), IMixedContentSearchService.getUuid(dataConnection.getSiteId(), dataConnection.getLuid()));
            document.setField(ID.getName(), id);
            document.setField(LUID.getName(), dataConnection.getLuid());
            document.setField(SITE_ID.getName(), dataConnection.getSiteId());
            document.setField(SITE_LUID.getName(), processUser.getSiteLuid());
            // OWNER_ID is the user who owns the parent datasource or flow, while PARENT_ID and
            // PARENT_TYPE identify the parent content itself.
            document.setField(OWNER_ID.getName(), ownerId);
            document.setField(PARENT_ID.getName(), dataConnection.getOwnerId());
            document.setField(PARENT_TYPE.getName(), dataConnection.getOwnerType().getStrIdentifier());
            // getParentLuid throws NotImplementedException for owner types other than datasource,
            // workbook and flow.
            String parentLuid = getParentLuid(dataConnection.getOwnerId(), dataConnection.getOwnerType(), datasources, workbooks, flows);
            document.setField(PARENT_LUID.getName(), parentLuid);
            document.setField(CONNECTION_TYPE.getName(), dataConnection.getDBClass());

            // Adds one localized connection-type display name per supported language.
            addConnectionTypeDisplayNameFields(supportedLanguages, dataConnection.getDBClass(), document);

            // several fields are read from the connection keychain attributes
            final Map<String, String> keychainAttributes = dataConnection.getKeychainConnectionAttributes();
            // When present, the keychain attributes supply authentication, instance URL and role.
            // The WDC channel is written only for connection types that the service reports as
            // WDC-based.
            if (keychainAttributes != null)
            {
                document.setField(AUTHENTICATION_TYPE.getName(), keychainAttributes.get("authentication"));
                document.setField(INSTANCE_URL.getName(), keychainAttributes.get("instanceurl"));
                document.setField(ROLE.getName(), keychainAttributes.get("role"));

                if (m_dataConnectionService.isConnectionTypeWdcBased(dataConnection.getDBClass()))
                {
                    document.setField(UnifiedDatasourceDocumentFields.WDC_CONNECTION_CHANNEL.getName(), keychainAttributes.get("channel"));
                }
            }

            // if the authentication was not found in the keychain, take it from the dataConnection
            if (AUTHENTICATION_TYPE.getFieldValueFromDocument(document) == null)
            {
                document.setField(AUTHENTICATION_TYPE.getName(), dataConnection.getAuthentication());
            }
            // The owner's friendly name, alias, email and domain all come from this one user
            // object.
            IUser owner = associatedUsers.get(ownerId);
            document.setField(DATABASE_SERVER.getName(), dataConnection.getServer());

            // The username passes through the service's formatting for the connection's db class.
            String userName = m_dataConnectionService.formatUsernameIfNeeded(dataConnection.getDBClass(), dataConnection.getUsername());
            document.setField(DATABASE_USERNAME.getName(), userName);
            document.setField(OWNER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(owner, null));
            document.setField(OWNER_ALIAS.getName(), owner.getSystemUser().getName());
            document.setField(DATABASE_NAME.getName(), dataConnection.getDBName());
            document.setField(CREATED_TIME.getName(), dataConnection.getCreatedAt());
            document.setField(MODIFIED_TIME.getName(), dataConnection.getUpdatedAt());
            document.setField(OWNER_EMAIL.getName(), owner.getEmail());
            document.setField(OWNER_DOMAIN.getName(), owner.getSystemUser().getDomain().getName());
            document.setField(DATABASE_SERVER_PORT.getName(), portNumber);
            // True when the connection has no explicit port, even though DATABASE_SERVER_PORT may
            // then hold the service's default port for the db class.
            document.setField(IS_DEFAULT_DATABASE_SERVER_PORT.getName(), dataConnection.getPort() == null);
            document.setField(HAS_EMBEDDED_PASSWORD.getName(), dataConnection.hasPassword());
            document.setField(TABLE_NAME.getName(), dataConnection.getTablename());
            // Server and port joined as built by getConnectionTo.
            document.setField(CONNECTION_TO.getName(), getConnectionTo(dataConnection));
            // The datasource's name when the connection has a datasource id, otherwise the
            // connection's own name.
            document.setField(NAME.getName(), getName(dataConnection, datasources));

            // With PersonalSpace active, a connection without a project is indexed under the
            // personal space container and gets no project fields.
            if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId) && project == null)
            {
                final String personalSpaceName = m_documentCreatorCommon.getPersonalSpaceName();
                document.setField(CONTAINER_NAME.getName(), personalSpaceName);
                document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PERSONAL_SPACE.name());
            }
            else
            {
                if (project == null)
                {
                    m_logger.warn("Unable to index DataConnection with id " + id + " because its project is unknown.");
                    // Reached when the project is null and PersonalSpace is not active, including
                    // the RefactorProject case where the owner id had no project in the map.
                    return Optional.empty();
                }
                // The project name fills both PROJECT_NAME and CONTAINER_NAME.
                final String parentProjectName = project.getName();
                document.setField(PROJECT_ID.getName(), project.getId());
                document.setField(PROJECT_OWNER_ID.getName(), project.getOwnerId());
                document.setField(PROJECT_NAME.getName(), parentProjectName);
                document.setField(CONTAINER_NAME.getName(), parentProjectName);
                document.setField(DataRoleDocumentFields.CONTAINER_TYPE.getName(), ContainerType.PROJECT.name());
            }

            // DATASOURCE
            IDatasource datasource = null;
            String dataConnectionCaption;
            // Connections without a datasource id get only their caption here, and the datasource
            // id, luid, times and connection count stay unset.
            if (dataConnection.getDatasourceId() == null)
            {
                dataConnectionCaption = dataConnection.getCaption();
            }
            else
            {
                // For datasource- and workbook-owned connections, the earlier owner lookup already
                // found this datasource in the map.
                datasource = datasources.get(dataConnection.getDatasourceId());

                final int datasourceId = datasource.getId();
                final String datasourceLuid = datasource.getLuid();
                final Date dsCreatedAt = datasource.getCreatedAt();
                final Date dsUpdatedAt = datasource.getUpdatedAt();

                // The number of connections that use this datasource, read from the batch count
                // map requested for every datasource id in the batch.
                final int dataConnectionCnt = datasourceIdsToDataConnectionsCounts.get(datasource.getId());
                dataConnectionCaption = dataConnection.getCaption();
                document.setField(DATASOURCE_ID.getName(), datasourceId);
                document.setField(DATASOURCE_LUID.getName(), datasourceLuid);
                document.setField(DATASOURCE_CREATED_TIME.getName(), dsCreatedAt);
                document.setField(DATASOURCE_MODIFIED_TIME.getName(), dsUpdatedAt);
                document.setField(DATACONNECTIONS_COUNT.getName(), dataConnectionCnt);
            }

            // Written for every connection, with or without a datasource.
            document.setField(DATA_CONNECTION_NAME.getName(), dataConnectionCaption);

            // Adds the owner-type-specific fields: permissions, parent details, extract flags,
            // stats and project leader permissions.
            switch (dataConnection.getOwnerType())
            {
                case Datasource:
                {
                    populateUnifiedDatasourceDocumentForPublishedDatasources(document, dataConnection, datasources, alertsByDatasourceId, datasourcePermissions,
                            datasourceProjectPermissions, publishedDatasourceIdsToWorkbookCounts, publishedDSInfoMap, associatedUsers, contentTypeIdProjectMap);
                    break;
                }
                case Flow:
                {
                    populateUnifiedDatasourceDocumentForFlowConnections(document, dataConnection, flows, flowPermissions, flowProjectPermissions, contentTypeIdProjectMap);
                    break;
                }
                case Workbook:
                {
                    populateUnifiedDatasourceDocumentForEmbeddedDatasources(document, dataConnection, workbooks, datasources, workbookPermissions, workbookProjectPermissions,
                            embeddedDSInfoMap, associatedUsers, contentTypeIdProjectMap);
                    break;
                }
                default:
                {
                    throw new NotImplementedException("OwnerType " + dataConnection.getOwnerType() + " is not supported.");
                }
            }

            // Runs after the populate methods and only for connections with a datasource id.
            if (dataConnection.getDatasourceId() != null)
            {
                // The connection's remote query agent flag wins when set, and null falls back to
                // the datasource's flag.
                document.setField(USING_REMOTE_QUERY_AGENT.getName(),
                        dataConnection.isUsingRemoteQueryAgent() == null ? datasource.isUsingRemoteQueryAgent() : dataConnection.isUsingRemoteQueryAgent());

                // Certification fields are copied from the datasource even when it is not
                // certified, so the certifier id may be null.
                final Integer certifierId = datasource.getCertifierUserId();
                document.setField(IS_CERTIFIED.getName(), datasource.getIsCertified());
                document.setField(CERTIFICATION_NOTE.getName(), datasource.getCertificationNote());
                document.setField(CERTIFIER_USER_ID.getName(), certifierId);
                document.setField(CERTIFIER_DISPLAY_NAME.getName(), datasource.getCertifierDisplayName());

                // The certifier is looked up through getOptionalUser, so a missing user only logs
                // a warning and leaves the certifier name and domain unset.
                if (certifierId != null)
                {
                    Optional<IUser> optionalCertifier = getOptionalUser(associatedUsers, certifierId);
                    if (optionalCertifier.isPresent())
                    {
                        IUser certifier = optionalCertifier.get();
                        document.setField(CERTIFIER_USER_NAME.getName(), certifier.getSystemUser().getName());
                        document.setField(CERTIFIER_DOMAIN_NAME.getName(), certifier.getSystemUser().getDomain().getName());
                    }
                    else
                    {
                        m_logger.warn("Datasource (" + datasource.getId() + ") specified a certifier (" + certifierId + ") but the certifier user object wasn't found.");
                    }
                }
            }

            // Runs last so every date field is in place, and MODIFIED_TIME becomes the newest of
            // the connection, datasource and extract dates.
            updateMostRecentModificationDate(m_logger, document);
        }
        catch (EntityGoneException ex)
        {
            // An EntityGoneException from any lookup for this document ends here. The connection
            // is skipped with an info-level log instead of failing the whole batch.
            m_logger.info("Referenced entity not found for dataConnection [" + id + "]. It is possible that dataConnection is being deleted.", ex);
            // nothing else to do
            return Optional.empty();
        }
        // Reserved fields are set only on documents that were completed.
        return Optional.of(DocumentCreatorCommon.setReservedFields(document));
    }

    /**
     * Takes the luid from the loaded map for the owner type. The parent id passed in is the
     * connection's owner id.
     */
    private String getParentLuid(int parentId, IDataConnection.OwnerType parentType, ReferencedObjects<IDatasource> datasources, ReferencedObjects<IWorkbook> workbooks,
            ReferencedObjects<IFlow> flows)
    {
        String luid;
        switch (parentType)
        {
            case Datasource:
                luid = datasources.get(parentId).getLuid();
                break;
            case Workbook:
                luid = workbooks.get(parentId).getLuid();
                break;
            case Flow:
                luid = flows.get(parentId).getLuid();
                break;
            default:
                throw new NotImplementedException("Unable to determine parent luid. OwnerType " + parentType + " is not supported.");
        }
        return luid;
    }

    /**
     * Wraps a user lookup so that EntityGoneException becomes an empty Optional instead of ending
     * the document.
     */
    private Optional<IUser> getOptionalUser(ReferencedObjects<IUser> usersById, int userId)
    {
        try
        {
            IUser user = usersById.get(userId);
            return Optional.of(user);
        }
        catch (EntityGoneException eg)
        {
            return Optional.empty();
        }
    }

    /**
     * Returns the owner user of the connection's parent: the flow's owner for flow-owned
     * connections, otherwise the owner of the datasource named by the datasource id. Returns null
     * when that parent is not in the loaded map.
     */
    private static Integer getParentOwnerId(IDataConnection dataConnection, ReferencedObjects<IDatasource> datasourcesById, ReferencedObjects<IFlow> flowsById)
    {
        if (dataConnection.getOwnerType() == IDataConnection.OwnerType.Flow)
        {
            int ownerId = dataConnection.getOwnerId();
            if (flowsById.containsKey(ownerId))
            {
                return flowsById.get(ownerId).getOwnerId();
            }
        }
        else
        {
            int ownerId = dataConnection.getDatasourceId();
            if (datasourcesById.containsKey(ownerId))
            {
                return datasourcesById.get(ownerId).getOwnerId();
            }
        }

        return null;

    }

    // dataConnection has OwnerType = Datasource
    private void populateUnifiedDatasourceDocumentForPublishedDatasources(final SolrInputDocument document, final IDataConnection dataConnection,
            final ReferencedObjects<IDatasource> datasources, final Map<Integer, Alert> alertsByDatasourceId, final ExplicitIndexingPermissions datasourcePermissions,
            final ExplicitIndexingPermissions datasourceProjectPermissions, final Map<Integer, Long> publishedDatasourceIdsToWorkbookCounts,
            final Map<UnifiedDataConnectionSolrStatType, Map<Integer, Long>> publishedDSInfoMap, final ReferencedObjects<IUser> associatedUsers,
            final Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        // Published case. The explicit permissions, parent details, extract flags, alert, usage
        // stats and project-leader permissions all come from the datasource that the connection's
        // owner id names.
        document.setField(DATASOURCE_IS_PUBLISHED.getName(), true);
        // Permissions are keyed by the owner id, which here is the datasource itself.
        document.setField(DENIED_USER_IDS.getName(), datasourcePermissions.getDeniedUserIds(dataConnection.getOwnerId()));

        document.setField(ALLOWED_USER_IDS.getName(), datasourcePermissions.getAllowedUserIds(dataConnection.getOwnerId()));
        document.setField(DENIED_GROUP_IDS.getName(), datasourcePermissions.getDeniedGroupIds(dataConnection.getOwnerId()));
        document.setField(ALLOWED_GROUP_IDS.getName(), datasourcePermissions.getAllowedGroupIds(dataConnection.getOwnerId()));

        IDatasource datasource = datasources.get(dataConnection.getOwnerId());
        document.setField(PARENT_NAME.getName(), datasource.getName());
        document.setField(IS_CONNECTABLE.getName(), datasource.isConnectable());
        document.setField(IS_HIERARCHICAL.getName(), datasource.isHierarchical());
        document.setField(REPOSITORY_URL.getName(), datasource.getRepositoryUrl());
        document.setField(REVISION.getName(), datasource.getRevision());
        document.setField(MODIFIED_BY_USER_ID.getName(), datasource.getModifiedByUserId());
        // The modifier was loaded in batch by getAssociatedUsers.
        document.setField(MODIFIED_BY_USER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(associatedUsers.get(datasource.getModifiedByUserId()), null));

        // Extract flags and encryption state come straight from the datasource.
        document.setField(HAS_EXTRACTS.getName(), datasource.hasRefreshableExtract());
        document.setField(HAS_ENCRYPTABLE_EXTRACTS.getName(), datasource.hasEncryptableExtracts());
        document.setField(EXTRACT_ENCRYPTION_STATE.getName(), datasource.getExtractEncryptionState().value());
        document.setField(EXTRACT_CREATION_PENDING.getName(), datasource.isExtractCreationPending());
        // The most recent alert for the datasource, fetched in batch. ALERT_CREATED_AT is written
        // only when an alert exists.
        final Alert alert = alertsByDatasourceId.get(datasource.getId());
        document.setField(HAS_ALERT_DATASOURCE.getName(), getAlertDependenceTypeForDatasourceAlert(alert));
        if (alert != null)
        {
            document.setField(UnifiedDatasourceDocumentFields.ALERT_CREATED_AT.getName(), alert.failureTimestampInternal);
        }

        // Hit counts stay zero when hit counting is disabled, while favorites are always read.
        long connectedWorkbooksCount = 0;
        long hitsTotal = 0;
        long hitsLastTwoWeeksTotal = 0;
        long hitsLastOneMonthTotal = 0;
        long hitsLastThreeMonthsTotal = 0;
        long hitsLastTwelveMonthsTotal = 0;
        long favoritesTotal = 0;
        final int publishedDatasourceId = datasource.getId();

        // counts and stats were fetched in batch for all published datasources

        connectedWorkbooksCount = publishedDatasourceIdsToWorkbookCounts.get(publishedDatasourceId);
        // Same setting as in getDatasourceUsageStats, which adds the hit maps only when it is
        // true.
        if (m_app.getBool("searchserver.index.hitcounts.enabled"))
        {
            hitsTotal = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.HITS_TOTAL).get(publishedDatasourceId);
            hitsLastTwoWeeksTotal = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL).get(publishedDatasourceId);
            hitsLastOneMonthTotal = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.HITS_LAST_ONE_MONTH_TOTAL).get(publishedDatasourceId);
            hitsLastThreeMonthsTotal = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL).get(publishedDatasourceId);
            hitsLastTwelveMonthsTotal = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL).get(publishedDatasourceId);
        }

        final Map<Integer, Long> favoritesTotalMap = publishedDSInfoMap.get(UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL);
        // The favorites map is present regardless of settings.
        favoritesTotal = favoritesTotalMap.get(publishedDatasourceId);

        document.setField(CONNECTED_WORKBOOKS_COUNT.getName(), connectedWorkbooksCount);
        // Stat fields use the stat type's Solr names rather than schema document fields.
        document.setField(UnifiedDataConnectionSolrStatType.HITS_TOTAL.toSolrName(), hitsTotal);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL.toSolrName(), hitsLastTwoWeeksTotal);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_ONE_MONTH_TOTAL.toSolrName(), hitsLastOneMonthTotal);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL.toSolrName(), hitsLastThreeMonthsTotal);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL.toSolrName(), hitsLastTwelveMonthsTotal);
        document.setField(UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

        document.setField(EXTRACT_UPDATED_AT.getName(), datasource.getExtractsUpdatedAt());
        document.setField(EXTRACT_REFRESHED_AT.getName(), datasource.getExtractsRefreshedAt());
        document.setField(EXTRACT_INCREMENTED_AT.getName(), datasource.getExtractsIncrementedAt());
        document.setField(SIZE.getName(), datasource.getSize());
        document.setField(HAS_INCREMENTAL_EXTRACT.getName(), datasource.hasIncrementalExtract());

        // These two calls run once per document rather than in batch.
        document.setField(IS_EXTRACT_ONLY.getName(), m_datasourceService.isExtractOnlyDatasource(datasource.getSiteId(), datasource.getId()));
        document.setField(IS_FILE_BASED.getName(), m_dataConnectionService.isConnectionTypeFileBased(datasource.getDBClass()));

        document.setField(DESCRIPTION.getName(), datasource.getDescription());
        document.setField(TAGS.getName(), datasource.getTags());

        // The project for leader permissions follows the RefactorProject choice, checked against
        // the datasource's site. The leader fields are written only when a project id is found.
        Integer projectId;
        if (m_featureActivationService.isFeatureActive("RefactorProject", datasource.getSiteId()))
        {
            IProject project = null;
            project = contentTypeIdProjectMap.get(ContentType.DATASOURCE).get(datasource.getId());
            projectId = (project == null) ? null : project.getId();
        }
        else
        {
            projectId = datasource.getParentProjectIdLegacy();
        }

        if (projectId != null)
        {
            document.setField(DENIED_LEADER_USER_IDS.getName(), datasourceProjectPermissions.getDeniedLeaderUserIds(projectId));
            document.setField(ALLOWED_LEADER_USER_IDS.getName(), datasourceProjectPermissions.getAllowedLeaderUserIds(projectId));
            document.setField(DENIED_LEADER_GROUP_IDS.getName(), datasourceProjectPermissions.getDeniedLeaderGroupIds(projectId));
            document.setField(ALLOWED_LEADER_GROUP_IDS.getName(), datasourceProjectPermissions.getAllowedLeaderGroupIds(projectId));
        }
    }

    /**
     * Workbook-embedded case. The permissions, parent name, URL, revision, size and encryption
     * state come from the owning workbook. The modifier, extract timestamps and the extract-only
     * and file-based flags come from the datasource named by the connection's datasource id.
     */
    private void populateUnifiedDatasourceDocumentForEmbeddedDatasources(final SolrInputDocument document, final IDataConnection dataConnection,
            final ReferencedObjects<IWorkbook> workbooks, final ReferencedObjects<IDatasource> datasources, final ExplicitIndexingPermissions workbookPermissions,
            final ExplicitIndexingPermissions workbookProjectPermissions, final Map<WorkbookSolrStatType, Map<Integer, Long>> embeddedDSInfoMap,
            final ReferencedObjects<IUser> associatedUsers, final Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        // dataConnection has OwnerType = Workbook
        document.setField(DATASOURCE_IS_PUBLISHED.getName(), false);
        // Permissions come from the owning workbook, not from the datasource.
        document.setField(DENIED_USER_IDS.getName(), workbookPermissions.getDeniedUserIds(dataConnection.getOwnerId()));
        document.setField(ALLOWED_USER_IDS.getName(), workbookPermissions.getAllowedUserIds(dataConnection.getOwnerId()));
        document.setField(DENIED_GROUP_IDS.getName(), workbookPermissions.getDeniedGroupIds(dataConnection.getOwnerId()));
        document.setField(ALLOWED_GROUP_IDS.getName(), workbookPermissions.getAllowedGroupIds(dataConnection.getOwnerId()));

        // The workbook is keyed by the connection's owner id.
        IWorkbook workbook = workbooks.get(dataConnection.getOwnerId());
        document.setField(PARENT_NAME.getName(), workbook.getName());
        document.setField(IS_CONNECTABLE.getName(), false);
        document.setField(REPOSITORY_URL.getName(), workbook.getRepositoryUrl());
        document.setField(REVISION.getName(), workbook.getRevision());

        // The extract timestamps stay null and the incremental flag stays false unless the
        // connection itself has an extract.
        Date dataSourceExtractRefreshedAt = null;
        Date dataSourceExtractIncrementedAt = null;
        Date dataSourceExtractUpdatedAt = null;
        boolean dataSourceHasIncrementalExtract = false;

        boolean dataSourceHasExtract = dataConnection.hasExtract();
        // Looked up by datasource id, not by owner id as in the published case.
        IDatasource datasource = datasources.get(dataConnection.getDatasourceId());
        document.setField(MODIFIED_BY_USER_ID.getName(), datasource.getModifiedByUserId());
        document.setField(MODIFIED_BY_USER_NAME.getName(), m_documentCreatorCommon.getUserFriendlyName(associatedUsers.get(datasource.getModifiedByUserId()), null));

        if (dataSourceHasExtract)
        {
            dataSourceExtractRefreshedAt = datasource.getExtractsRefreshedAt();
            dataSourceExtractIncrementedAt = datasource.getExtractsIncrementedAt();
            dataSourceExtractUpdatedAt = datasource.getExtractsUpdatedAt();
            dataSourceHasIncrementalExtract = datasource.hasIncrementalExtract();
        }

        // An embedded datasource belongs to exactly one workbook, so the connected-workbook count
        // is fixed at one and favorites stay zero.
        long connectedWorkbooksCount = 0;
        long favoritesTotal = 0;
        int workbookId = workbook.getId();
        // Hit totals come from the owning workbook's stats in embeddedDSInfoMap rather than from
        // datasource stats.
        WorkbookHitTotals hitTotals = new WorkbookHitTotals(m_app, embeddedDSInfoMap, workbookId);
        connectedWorkbooksCount = 1;

        hitTotals.calculateHitTotals();

        document.setField(CONNECTED_WORKBOOKS_COUNT.getName(), connectedWorkbooksCount);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_TOTAL.toSolrName(), hitTotals.m_total);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_TWO_WEEKS_TOTAL.toSolrName(), hitTotals.m_lastTwoWeeks);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_ONE_MONTH_TOTAL.toSolrName(), hitTotals.m_lastOneMonth);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_THREE_MONTHS_TOTAL.toSolrName(), hitTotals.m_lastThreeMonths);
        document.setField(UnifiedDataConnectionSolrStatType.HITS_LAST_TWELVE_MONTHS_TOTAL.toSolrName(), hitTotals.m_lastTwelveMonths);
        document.setField(UnifiedDataConnectionSolrStatType.FAVORITES_TOTAL.toSolrName(), favoritesTotal);

        // Reflects the connection's own extract flag, not the datasource's refreshable-extract
        // flag used in the published case.
        document.setField(HAS_EXTRACTS.getName(), dataSourceHasExtract);
        // HAS_ALERT only applies to published datasource
        document.setField(HAS_ALERT_DATASOURCE.getName(), AlertDependenceType.NONE.toString());

        document.setField(EXTRACT_REFRESHED_AT.getName(), dataSourceExtractRefreshedAt);
        document.setField(EXTRACT_INCREMENTED_AT.getName(), dataSourceExtractIncrementedAt);
        document.setField(EXTRACT_UPDATED_AT.getName(), dataSourceExtractUpdatedAt);

        // The size is the workbook's size.
        document.setField(SIZE.getName(), workbook.getSize());
        document.setField(HAS_INCREMENTAL_EXTRACT.getName(), dataSourceHasIncrementalExtract);

        // Leader permissions follow the workbook's project, resolved the same way as for published
        // datasources.
        Integer projectId;
        if (m_featureActivationService.isFeatureActive("RefactorProject", workbook.getSiteId()))
        {
            IProject project = null;
            project = contentTypeIdProjectMap.get(ContentType.WORKBOOK).get(workbook.getId());
            projectId = (project == null) ? null : project.getId();
        }
        else
        {
            projectId = workbook.getParentProjectIdLegacy();
        }

        if (projectId != null)
        {
            document.setField(DENIED_LEADER_USER_IDS.getName(), workbookProjectPermissions.getDeniedLeaderUserIds(projectId));
            document.setField(ALLOWED_LEADER_USER_IDS.getName(), workbookProjectPermissions.getAllowedLeaderUserIds(projectId));
            document.setField(DENIED_LEADER_GROUP_IDS.getName(), workbookProjectPermissions.getDeniedLeaderGroupIds(projectId));
            document.setField(ALLOWED_LEADER_GROUP_IDS.getName(), workbookProjectPermissions.getAllowedLeaderGroupIds(projectId));
        }

        // Example: a connection without an extract but with db class "hyper" is encryptable and
        // takes the workbook's encryption state. A connection with neither an extract nor one of
        // those two classes reports Unencrypted.
        final boolean hasEncryptableExtracts =
                dataSourceHasExtract || "dataengine".equals(dataConnection.getDBClass()) || "hyper".equals(dataConnection.getDBClass());
        document.setField(HAS_ENCRYPTABLE_EXTRACTS.getName(), hasEncryptableExtracts);
        final ExtractEncryptionState extractEncryptionState =
                hasEncryptableExtracts ? workbook.getExtractEncryptionState() : ExtractEncryptionState.Unencrypted;
        document.setField(EXTRACT_ENCRYPTION_STATE.getName(), extractEncryptionState.value());
        // Extract creation pending and extract-only come from the datasource, while size and
        // encryption come from the workbook.
        document.setField(EXTRACT_CREATION_PENDING.getName(), datasource.isExtractCreationPending());

        document.setField(IS_EXTRACT_ONLY.getName(), m_datasourceService.isExtractOnlyDatasource(datasource.getSiteId(), datasource.getId()));
        document.setField(IS_FILE_BASED.getName(), m_dataConnectionService.isConnectionTypeFileBased(datasource.getDBClass()));
    }

    /**
     * Flow case. The parent name, URL, revision, size and permissions come from the owning flow.
     * The incremental extract flag is false, there is no alert, and no usage counts or modifier
     * fields are written.
     */
    private void populateUnifiedDatasourceDocumentForFlowConnections(SolrInputDocument document, IDataConnection dataConnection, ReferencedObjects<IFlow> flows,
            final ExplicitIndexingPermissions flowPermissions, final ExplicitIndexingPermissions flowProjectPermissions, final Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap)
    {
        IFlow flow = flows.get(dataConnection.getOwnerId());

        document.setField(DATASOURCE_IS_PUBLISHED.getName(), false);
        document.setField(PARENT_NAME.getName(), flow.getName());
        document.setField(IS_CONNECTABLE.getName(), false);
        document.setField(REPOSITORY_URL.getName(), flow.getRepositoryUrl());
        // The revision is the flow's content version turned into text, whereas datasources and
        // workbooks supply their revision directly.
        document.setField(REVISION.getName(), String.valueOf(flow.getContentVersion()));

        // The extract flag comes from the connection.
        document.setField(HAS_EXTRACTS.getName(), dataConnection.hasExtract());
        // HAS_ALERT only applies to published datasource
        document.setField(HAS_ALERT_DATASOURCE.getName(), AlertDependenceType.NONE.toString());

        document.setField(SIZE.getName(), flow.getSize());
        document.setField(HAS_INCREMENTAL_EXTRACT.getName(), false);

        document.setField(DENIED_USER_IDS.getName(), flowPermissions.getDeniedUserIds(dataConnection.getOwnerId()));
        document.setField(ALLOWED_USER_IDS.getName(), flowPermissions.getAllowedUserIds(dataConnection.getOwnerId()));
        document.setField(DENIED_GROUP_IDS.getName(), flowPermissions.getDeniedGroupIds(dataConnection.getOwnerId()));
        document.setField(ALLOWED_GROUP_IDS.getName(), flowPermissions.getAllowedGroupIds(dataConnection.getOwnerId()));

        // Leader permissions follow the flow's project, resolved as in the other populate methods.
        Integer projectId;
        if (m_featureActivationService.isFeatureActive("RefactorProject", flow.getSiteId()))
        {
            IProject project = null;
            project = contentTypeIdProjectMap.get(ContentType.FLOW).get(flow.getId());
            projectId = (project == null) ? null : project.getId();
        }
        else
        {
            projectId = flow.getParentProjectIdLegacy();
        }

        if (projectId != null)
        {
            document.setField(DENIED_LEADER_USER_IDS.getName(), flowProjectPermissions.getDeniedLeaderUserIds(projectId));
            document.setField(ALLOWED_LEADER_USER_IDS.getName(), flowProjectPermissions.getAllowedLeaderUserIds(projectId));
            document.setField(DENIED_LEADER_GROUP_IDS.getName(), flowProjectPermissions.getDeniedLeaderGroupIds(projectId));
            document.setField(ALLOWED_LEADER_GROUP_IDS.getName(), flowProjectPermissions.getAllowedLeaderGroupIds(projectId));
        }
    }

    /**
     * Converts the most recent alert, which may be null, into the name of its alert dependence
     * type.
     */
    private String getAlertDependenceTypeForDatasourceAlert(Alert alert)
    {
        return AlertDependenceType.getAlertTypeForDatasourceAlert(alert).toString();
    }

    /**
     * For each language, the display name is fetched through the cache and stored under a field
     * name that createMultilingualFieldName builds from the base field name and the language id.
     */
    private void addConnectionTypeDisplayNameFields(Collection<IL10nInfo> supportedLanguages, String dbClass, SolrInputDocument document)
    {
        // need to construct language-specific display names of the connection type
        for (IL10nInfo language : supportedLanguages)
        {
            String connectionTypeDisplayName = m_friendlyNameCache.getFriendlyName(language, dbClass);

            document.setField(createMultilingualFieldName(CONNECTION_TYPE_DISPLAY_NAME.getName(), language.getLanguageId()), connectionTypeDisplayName);
        }
    }

    /**
     * Inner class, so it can use m_dataConnectionService. Its map is wrapped by
     * Collections.synchronizedMap, so each single call on it is synchronized.
     */
    private class FriendlyNameCache
    {
        Map<String, String> m_friendlyNamesByIdAndLanguage = Collections.synchronizedMap(new HashMap<>());

        /**
         * On a miss it stores the service's friendly name and then returns the stored value. A
         * null name from the service is stored too, and containsKey then reports it as present.
         */
        public String getFriendlyName(IL10nInfo language, String dbClass)
        {
            String key = createCacheKey(language.getLanguageId(), dbClass);

            if (!m_friendlyNamesByIdAndLanguage.containsKey(key))
            {
                m_friendlyNamesByIdAndLanguage.put(key, m_dataConnectionService.getFriendlyConnectionTypeName(dbClass, language.getLanguageId()));
            }
            return m_friendlyNamesByIdAndLanguage.get(key);
        }

        private String createCacheKey(String languageId, String dbClass)
        {
            // Example: language id "de" with db class "mysql" gives the key "de_mysql".
            String key = languageId + "_" + dbClass;
            return key;
        }

    }

    /**
     * Whenever the connection has a datasource id, that datasource must be in the map.
     */
    private String getName(IDataConnection dataConnection, ReferencedObjects<IDatasource> datasources)
    {
        return dataConnection.getDatasourceId() == null ? dataConnection.getName() : datasources.get(dataConnection.getDatasourceId()).getName();
    }

    /**
     * Example: server "db1" with port 5432 gives "db1:5432". With no port and no default it gives
     * "db1", and with no server it gives null.
     */
    public String getConnectionTo(IDataConnection dataConnection)
    {
        if (dataConnection.getServer() == null)
        {
            return null;
        }
        Integer port = getPortNumber(dataConnection);
        if (port == null)
        {
            return dataConnection.getServer();
        }
        return String.format("%s:%s", dataConnection.getServer(), port.toString());
    }

    /**
     * An explicit port wins. Otherwise the service's default for the db class is used, and a null
     * or empty db class gives null without calling the service.
     */
    public Integer getPortNumber(IDataConnection dataConnection)
    {
        Integer portNumber = dataConnection.getPort();
        if (portNumber == null)
        {
            String dbClass = dataConnection.getDBClass();
            if (Strings.isNullOrEmpty(dbClass))
            {
                return null;
            }
            portNumber = m_dataConnectionService.getDefaultDatasourcePort(dbClass);
        }
        return portNumber;
    }

    /**
     * Raises MODIFIED_TIME to the newest of itself and the four extract and datasource dates; it
     * is static and package-visible and also runs on content documents. Example: MODIFIED_TIME t1,
     * DATASOURCE_MODIFIED_TIME t2 and EXTRACT_REFRESHED_AT t3, with t1 < t2 < t3, gives t3. When
     * MODIFIED_TIME is absent, CREATED_TIME is the starting point and is written to MODIFIED_TIME
     * even if no other date is newer.
     */
    static void updateMostRecentModificationDate(Logger logger, SolrInputDocument document)
    {
        List<DocumentField<Date>> dateFields = Arrays
                .asList(UnifiedDatasourceDocumentFields.EXTRACT_REFRESHED_AT, UnifiedDatasourceDocumentFields.EXTRACT_INCREMENTED_AT, UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT,
                        UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME);
        Date mostRecent = UnifiedDatasourceDocumentFields.MODIFIED_TIME.getFieldValueFromDocument(document);
        // value before any update, used to skip rewriting an unchanged field
        final Date lastModified = mostRecent;

        // if modifiedTime is not present, use createdTime
        if (mostRecent == null)
        {
            mostRecent = UnifiedDatasourceDocumentFields.CREATED_TIME.getFieldValueFromDocument(document);
        }
        final String docLuid = (String) document.getFieldValue(UnifiedDatasourceDocumentFields.LUID.getName());
        String fieldName = null;
        // The list order only decides the logged field name on ties, because a date equal to the
        // current best does not replace it.
        for (DocumentField<Date> dateField : dateFields)
        {
            Date date = dateField.getFieldValueFromDocument(document);
            if (date == null)
            {
                // nothing to do
                continue;
            }
            logger.debug("field " + dateField.getName() + " shows " + date.toString());

            // With no starting date, the first non-null date in the list becomes the candidate.
            if (mostRecent == null || date.after(mostRecent))
            {
                mostRecent = date;
                fieldName = dateField.getName();
            }
        }

        // Nothing is written when the document holds none of these dates.
        if (mostRecent == null)
        {
            return;
        }
        // avoid re-updating a field back to the same value
        if (mostRecent.equals(lastModified))
        {
            return;
        }

        logger.debug("Set modified_time for {} to {} from field {}", new Object[] { docLuid, mostRecent.toString(), fieldName });
        // The only write in this method; every early return leaves the document untouched.
        document.setField(UnifiedDatasourceDocumentFields.MODIFIED_TIME.getName(), mostRecent);
    }

    /**
     * Builds the CONTENT_DETAIL JSON string from the datasource document. It holds the parent name
     * and id, the certification details, hasExtracts, lastRefreshedAt taken from
     * EXTRACT_UPDATED_AT, and the web-client name of the extract encryption state.
     */
    private void copyDatasourceSpecificContent(SolrInputDocument datasourceDocument, SolrInputDocument contentDocument)
    {
        String parentName = UnifiedDatasourceDocumentFields.PARENT_NAME.getFieldValueFromDocument(datasourceDocument);
        Integer parentId = UnifiedDatasourceDocumentFields.PARENT_ID.getFieldValueFromDocument(datasourceDocument);

        JsonObject parentJson = new JsonObject();
        parentJson.add("name", createJsonElement(parentName));
        parentJson.add("id", createJsonElement(parentId));

        // An absent certification field counts as not certified.
        boolean isCertified = Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.IS_CERTIFIED.getFieldValueFromDocument(datasourceDocument));

        JsonObject certifiedJson = new JsonObject();
        certifiedJson.add("isCertified", createJsonElement(isCertified));
        if (isCertified)
        {
            JsonObject certifierJson = new JsonObject();
            certifierJson.add("id", createJsonElement(UnifiedDatasourceDocumentFields.CERTIFIER_USER_ID.getFieldValueFromDocument(datasourceDocument)));
            certifierJson.add("username", createJsonElement(UnifiedDatasourceDocumentFields.CERTIFIER_USER_NAME.getFieldValueFromDocument(datasourceDocument)));
            certifierJson.add("displayName", createJsonElement(UnifiedDatasourceDocumentFields.CERTIFIER_DISPLAY_NAME.getFieldValueFromDocument(datasourceDocument)));
            certifierJson.add("domainName", createJsonElement(UnifiedDatasourceDocumentFields.CERTIFIER_DOMAIN_NAME.getFieldValueFromDocument(datasourceDocument)));
            certifiedJson.add("certifier", certifierJson);
            certifiedJson.add("certificationNote", createJsonElement(UnifiedDatasourceDocumentFields.CERTIFICATION_NOTE.getFieldValueFromDocument(datasourceDocument)));
        }
        else
        {
            // Uncertified entries still carry a certifier key, which Gson stores as a JSON null.
            certifiedJson.add("certifier", null);
        }

        JsonObject contentJson = new JsonObject();
        contentJson.add("parent", parentJson);
        contentJson.add("certificationDetails", certifiedJson);
        contentJson.add("hasExtracts", createJsonElement(UnifiedDatasourceDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(datasourceDocument)));
        contentJson.add("lastRefreshedAt", createJsonElement(UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT.getFieldValueFromDocument(datasourceDocument)));
        contentJson.add("extractEncryptionState", createJsonElement(getExtractEncryptionStateString(datasourceDocument)));

        // addField appends to any value already present under CONTENT_DETAIL rather than replacing
        // it.
        contentDocument.addField(ContentDocumentFields.CONTENT_DETAIL.getName(), contentJson.toString());
    }

    /**
     * Converts field values to Gson primitives. Strings, numbers and booleans go in directly and
     * dates become UTC ISO-8601 text. Null and any other type give null, which JsonObject.add
     * records as JsonNull.
     */
    private JsonPrimitive createJsonElement(Object value)
    {
        if (value == null)
        {
            return null;
        }

        if (value instanceof String)
        {
            return new JsonPrimitive((String) value);
        }
        else if (value instanceof Number)
        {
            return new JsonPrimitive((Number) value);
        }
        else if (value instanceof Boolean)
        {
            return new JsonPrimitive((Boolean) value);
        }
        else if (value instanceof Date)
        {
            return new JsonPrimitive(formatDate((Date) value));
        }
        else
        {
            return null;
        }
    }

    /* returns date based on ISO_8601 format like: 2017-10-09T16:38:26.640Z */
    private String formatDate(Date date)
    {
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe. In
        // UTC the XXX pattern prints the offset as Z.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * Maps the stored integer back to ExtractEncryptionState and returns its web client name, so
     * the JSON shows the name rather than the stored number.
     */
    private String getExtractEncryptionStateString(SolrInputDocument datasourceDocument)
    {
        Integer value = UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE.getFieldValueFromDocument(datasourceDocument);
        return ExtractEncryptionState.fromValue(value).getWebClientName();
    }
}
