/*
 * Finds the content that reads database and table assets, builds the permission and owner data
 * used to authorize access to those assets, and queues "updated" events for that content.
 * Table-source rows are grouped by source type, loaded in bulk through the DAOs, and mapped back
 * to table ids as content items. The parent projects of those items are then added for permission
 * params, owner ids or downstream listings. Database ids are first narrowed to table ids and
 * table-source rows, then go through the same path. The per-site "RefactorProject" feature flag
 * chooses one of two ways to resolve projects, and each event-raising method ends in a single
 * batched queue call.
 */
package com.elverel.domain.content.databases;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Table;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.datasources.Datasource;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceEvent;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.flows.FlowImpl;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowEvent;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.observers.IPublishedConnectionEvent;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookEvent;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.Workbook;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.IVizportalQueueService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper component that encapsulates the logic for managing
 *   permissions associated with a database asset.
 */
@Component
public class DatabaseServiceHelper {
    /**
     * Used for info and error logs when content, projects or source types cannot be matched, so
     * lookups carry on instead of failing.
     */
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseServiceHelper.class);

    /**
     * These services take a user argument on each call here, while the DAOs further down are
     * queried by ids alone.
     */
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final IProjectService m_projectService;

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    /**
     * Reads table-source rows by table id, which link each table asset to the datasource, flow,
     * workbook or published connection that uses it.
     */
    private final ITableAssetSourceDao m_tableSourceDao;

    private final IFlowDao m_flowDao;
    private final IDatasourceDao m_datasourceDao;
    private final IWorkbookDao m_workbookDao;

    private final IVizportalNotificationService m_vizportalNotificationService;
    /**
     * Receives one batched sendMessages call from each sendMessagesForUpdatedSources overload,
     * with a list of event params for each of four event types.
     */
    private final IVizportalQueueService m_vizportalQueueService;

    /**
     * Resolves batches of permission set params to permission set ids, and supplies the site's
     * service process user that the event-raising methods use for their lookups.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Checked for the "RefactorProject" flag on the user's site, which decides how parent projects
     * are found for content.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Used both per item, to load a database's source, and in bulk through findByIds when mapping
     * table sources to content.
     */
    private final IPublishedConnectionService m_pconnService;

    /**
     * Spring injects all fifteen collaborators; the constructor only stores them and does no other
     * work.
     */
    @Autowired
    public DatabaseServiceHelper(IWorkbookService workbookService,
                                 IDatasourceService datasourceService,
                                 IFlowService flowService,
                                 IProjectService projectService,
                                 IDatabaseAssetDao databaseDao,
                                 ITableAssetDao tableDao,
                                 ITableAssetSourceDao tableAssetSourceDao,
                                 IVizportalNotificationService vizportalNotificationService,
                                 IVizportalQueueService vizportalQueueService,
                                 IAuthorizationService authorizationService,
                                 IFlowDao flowDao,
                                 IDatasourceDao datasourceDao,
                                 IWorkbookDao workbookDao,
                                 IFeatureActivationService featureActivationService,
                                 IPublishedConnectionService publishedConnectionService) {
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_projectService = projectService;
        m_databaseDao = databaseDao;
        m_tableDao = tableDao;
        m_tableSourceDao = tableAssetSourceDao;
        m_vizportalNotificationService = vizportalNotificationService;
        m_vizportalQueueService = vizportalQueueService;
        m_authorizationService = authorizationService;
        m_flowDao = flowDao;
        m_datasourceDao = datasourceDao;
        m_workbookDao = workbookDao;
        m_featureActivationService = featureActivationService;
        m_pconnService = publishedConnectionService;
    }

    /*
    Returns a map of database id to the permission set ids of its parent content and that content's project.
     This is intended to batch check permissions to read database assets.
     */
    Multimap<Integer, Integer> getPermissionSetIdsForParentContentMapped(IAuthenticatedUser user, Collection<IDatabase> databases) {
        // Each database gets a VIEW param for its source content, plus two project leader params
        // when that content has a parent project.
        Multimap<Integer, PermissionSetParams> permissionsSetParamsByDatabaseId = buildPermissionSetParamsByDatabaseId(user, databases);

        // All databases are resolved in one batched call, and the lookup below finds each id by
        // the same params objects that were sent.
        Map<PermissionSetParams, Integer> permissionsSets = m_authorizationService.getPermissionSetIdsMapped(user, permissionsSetParamsByDatabaseId.values());

        // Set-valued, so params that resolve to the same id collapse: database 7 with params
        // resolving to 11, 12 and 12 ends up with {11, 12}. A params missing from the returned map
        // adds a null id, which this multimap accepts.
        final Multimap<Integer, Integer> permissionSetIdsByDatabaseId = MultimapBuilder.hashKeys().hashSetValues().build();

        permissionsSetParamsByDatabaseId.forEach((databaseId, params) -> {
            permissionSetIdsByDatabaseId.put(databaseId, permissionsSets.get(params));
        });
        return permissionSetIdsByDatabaseId;
    }

    /**
     * Costs one source lookup per database, or two for a datasource embedded in a workbook, plus
     * one project lookup; no batching happens inside the loop.
     */
    private Multimap<Integer, PermissionSetParams> buildPermissionSetParamsByDatabaseId(IAuthenticatedUser user, Collection<IDatabase> databases) {
        Multimap<Integer, PermissionSetParams> permissionsSetParamsByDatabaseId = MultimapBuilder.hashKeys().hashSetValues().build();

        // For each database, get the upstream source content for it and add permission set params for them to a multimap
        databases.forEach(database -> {
            // Every case of the switch assigns all three locals, or the default throws, which
            // keeps them definitely assigned before the puts below.
            AuthorizableType sourceContentType;
            Integer sourceContentId;
            Integer sourceContentProjectId;

            // A datasource embedded in a workbook is authorized through its parent workbook.
            switch (database.getSourceType()) {
                case Workbook:
                    IWorkbook upstreamWorkbook = m_workbookService.getWorkbook(user, database.getSourceId());
                    sourceContentType = AuthorizableType.WORKBOOK;
                    sourceContentId = upstreamWorkbook.getId();
                    IProject workbookProject = m_projectService.getParentProjectForContentItem(user, upstreamWorkbook);
                    // A null project leaves the id null, so only the VIEW param is added for this
                    // database.
                    sourceContentProjectId = workbookProject == null ? null : workbookProject.getId();
                    break;
                case Datasource:
                    IDatasource upstreamDatasource = m_datasourceService.getDatasource(user, database.getSourceId());
                    // For an embedded datasource the parent workbook fully replaces the
                    // datasource, so no DATASOURCE params are emitted for it; its project comes
                    // from the workbook.
                    if (upstreamDatasource.getParentWorkbookId() != null) {
                        IWorkbook upstreamDatasourceWorkbook = m_workbookService.getWorkbook(user, upstreamDatasource.getParentWorkbookId());
                        sourceContentType = AuthorizableType.WORKBOOK;
                        sourceContentId = upstreamDatasourceWorkbook.getId();
                        IProject upstreamDatasourceProject = m_projectService.getParentProjectForContentItem(user, upstreamDatasourceWorkbook);
                        sourceContentProjectId = upstreamDatasourceProject == null ? null : upstreamDatasourceProject.getId();
                    } else {
                        sourceContentType = AuthorizableType.DATASOURCE;
                        sourceContentId = upstreamDatasource.getId();
                        IProject upstreamDatasourceProject = m_projectService.getParentProjectForContentItem(user, upstreamDatasource);
                        sourceContentProjectId = upstreamDatasourceProject == null ? null : upstreamDatasourceProject.getId();
                    }
                    break;
                case Flow:
                    IFlow upstreamFlow = m_flowService.getFlow(user, database.getSourceId());
                    sourceContentType = AuthorizableType.FLOW;
                    sourceContentId = upstreamFlow.getId();
                    IProject flowProject = m_projectService.getParentProjectForContentItem(user, upstreamFlow);
                    sourceContentProjectId = flowProject == null ? null : flowProject.getId();
                    break;
                case PublishedConnection:
                    IPublishedConnection upstreamPublishedConnection = m_pconnService.getPublishedConnectionById(user, database.getSourceId());
                    // Published connections are authorized under the VIRTUALCONNECTION
                    // authorizable type.
                    sourceContentType = AuthorizableType.VIRTUALCONNECTION;
                    sourceContentId = upstreamPublishedConnection.getId();
                    IProject pconnProject = m_projectService.getParentProjectForContentItem(user, upstreamPublishedConnection);
                    sourceContentProjectId = pconnProject == null ? null : pconnProject.getId();
                    break;
                default:
                    // Any other source type stops the whole batch with a runtime exception, so no
                    // partial map is returned.
                    throw new TableauRuntimeException("Source type " + database.getSourceType() + " not handled.",
                            new ServerStatusInfo(new TableauErrorCode(1915259206), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            // View permission on the source content, plus project leader permissions on the source content's project
            permissionsSetParamsByDatabaseId.put(database.getId(), new PermissionSetParams(sourceContentType, sourceContentId, PermissionSetClass.VIEW));
            // Example: database 5 sourced from workbook 20 in project 3 maps to (WORKBOOK, 20,
            // VIEW), (PROJECT, 3, PROJECT_LEADER) and (PROJECT, 3, INHERITED_PROJECT_LEADER).
            if (sourceContentProjectId != null) {
                permissionsSetParamsByDatabaseId.put(database.getId(), new PermissionSetParams(AuthorizableType.PROJECT, sourceContentProjectId, PermissionSetClass.PROJECT_LEADER));
                permissionsSetParamsByDatabaseId.put(database.getId(), new PermissionSetParams(AuthorizableType.PROJECT, sourceContentProjectId, PermissionSetClass.INHERITED_PROJECT_LEADER));
            }
        });
        return permissionsSetParamsByDatabaseId;
    }

    /**
     * Given a database object, returns the permission set ids of its parent source content, by permission set class.
     */
    Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForParentContent(final IAuthenticatedUser user, final IDatabase databaseAsset) {
        // Unlike the batched path, each case hands the source id straight to that content type's
        // service and returns its result unchanged; the datasource case does no parent-workbook
        // check here.
        final Integer parentSourceId = databaseAsset.getSourceId();


        switch (databaseAsset.getSourceType()) {
            case Workbook:
                return m_workbookService.getPermissionSetIdsForWorkbook(user, parentSourceId);
            case Datasource:
                return m_datasourceService.getPermissionSetIdsForDatasource(user, parentSourceId);
            case Flow:
                return m_flowService.getPermissionSetIdsForFlow(user, parentSourceId);
            case PublishedConnection:
                return m_pconnService.getPermissionSetIdsForPublishedConnection(user, parentSourceId);
            default:
                // Uses the same error code as the batched path, so an unsupported source type
                // fails in the same way whether one database is checked or many.
                throw new TableauRuntimeException("Source type " + databaseAsset.getSourceType() + " not handled.",
                        new ServerStatusInfo(new TableauErrorCode(1915259206), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns a set of permission set params mapped by table asset IDs with the project leader permission set for the content where they're used
     */
    Multimap<Integer, PermissionSetParams> getPermissionSetParamsForTableSourcesMappedByTableAssetId(Collection<TableSource> tableSources) {
        // Source content comes from the bulk DAO lookup, which takes no user, so no per-user
        // filtering happens at this step.
        final Multimap<Integer, IContentItem> sourceItemsByTableId = getContentItemsForTableSourcesMappedByTableId(tableSources);

        final Multimap<Integer, PermissionSetParams> result = MultimapBuilder.hashKeys().hashSetValues().build();

        // Iterate through source items mapped by table id and generate permission set params for each source's parent project
        sourceItemsByTableId.forEach((tableId, sourceItem) -> {
            // Sources without a parent project add nothing, so a table whose sources all lack one
            // is absent from the result. Equal params from sources in the same project collapse in
            // the set-valued multimap: table 9 used by two sources in project 4 still gets just
            // two params.
            if (sourceItem.getParentProjectId() != null) {
                result.put(tableId, new PermissionSetParams(AuthorizableType.PROJECT, sourceItem.getParentProjectId(), PermissionSetClass.PROJECT_LEADER));
                result.put(tableId, new PermissionSetParams(AuthorizableType.PROJECT, sourceItem.getParentProjectId(), PermissionSetClass.INHERITED_PROJECT_LEADER));
            }
        });
        return result;
    }

    /**
     * Returns project leader and inherited project leader permission set params, by class, for the projects of the content where the tables are used
     */
    Map<PermissionSetClass, List<PermissionSetParams>> getPermissionSetParamsForTableSources(IAuthenticatedUser user, List<TableSource> tableSources) {
        final List<IContentItem> sourceContent = getContentItemsForTableSources(user, tableSources);

        // Projects come from getProjects, so the feature flag decides whether they are found by
        // content type and id or by parent project id.
        final Collection<IProject> projects =  getProjects(user, sourceContent);

        // Collecting into a set means each project yields exactly one param per class, however
        // many sources share it.
        final Set<Integer> projectIds = projects
                .stream()
                .map(IContainerItem::getId)
                .collect(Collectors.toSet());

        final Map<PermissionSetClass, List<PermissionSetParams>> permissionSetsByClass = new HashMap<>();

        // With no projects the map is returned empty, with no keys, rather than with empty lists,
        // so callers must handle a missing class key.
        if (!projectIds.isEmpty()) {
            // Both lists are created before the loop because the loop calls get() on each class
            // and appends to the result.
            permissionSetsByClass.putIfAbsent(PermissionSetClass.INHERITED_PROJECT_LEADER, new ArrayList<>());
            permissionSetsByClass.putIfAbsent(PermissionSetClass.PROJECT_LEADER, new ArrayList<>());
            projectIds.forEach(projectId -> {
                permissionSetsByClass.get(PermissionSetClass.INHERITED_PROJECT_LEADER).add(new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.INHERITED_PROJECT_LEADER));
                // Example: projects {3, 8} give both classes a list with params for projects 3 and
                // 8, in the set's iteration order.
                permissionSetsByClass.get(PermissionSetClass.PROJECT_LEADER).add(new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.PROJECT_LEADER));
            });
        }

        return permissionSetsByClass;
    }

    /**
     * Returns the owners of all sources of a bunch of table sources, and of their parent projects, mapped by table id
     */
    Multimap<Integer, Integer> getOwnerIdsMappedByTableAssetIds(IAuthenticatedUser user, List<TableSource> tableSources) {
        // Table ids map to their loaded source content, with no user involved, before any project
        // lookup.
        final Multimap<Integer, IContentItem> sourceItemMapByTableAssetId = getContentItemsForTableSourcesMappedByTableId(tableSources);
        Collection<IProject> containerItemsList = getProjects(user, sourceItemMapByTableAssetId.values());
        // Keys projects by id so each source can find its project owner without another query;
        // Collectors.toMap throws if two projects share an id.
        Map<Integer, Integer> projectIdToOwnerIdMap =
                containerItemsList
                        .stream()
                        .filter(cit -> cit != null)
                        .collect(Collectors.toMap(IContainerItem::getId, IContentItem::getOwnerId));

        Multimap<Integer, Integer> result = MultimapBuilder.hashKeys().hashSetValues().build();
        sourceItemMapByTableAssetId.forEach((tableId, sourceItem) -> {
            // The source's own owner is always added; the set-valued multimap drops duplicates
            // within a table.
            result.put(tableId, sourceItem.getOwnerId());

            if (sourceItem.getParentProjectId() != null
                    && projectIdToOwnerIdMap.containsKey(sourceItem.getParentProjectId())
                    && projectIdToOwnerIdMap.get(sourceItem.getParentProjectId()) != null) {
                // Example: table 9 used by workbook 20 (owner 40) and datasource 30 (owner 40),
                // both in project 3 (owner 41), yields {40, 41}.
                result.put(tableId, projectIdToOwnerIdMap.get(sourceItem.getParentProjectId()));
            } else {
                // Logged at info only; the table still keeps its source owner, so a missing
                // project just leaves out that project's owner.
                m_logger.info("Table id {} has source content {} {} that does not have parent project",
                        tableId, sourceItem.getType(), sourceItem.getId());
            }
        });
        return result;
    }

    /**
     * Returns a set of all owner ids for a given input list of table sources
     */
    Set<Integer> getAllOwnerIdsForTableSources(IAuthenticatedUser user, List<TableSource> tableSources) {
        // Flattens all tables' owners into one set, so an owner of several sources or projects
        // appears once.
        return new HashSet<>(getOwnerIdsMappedByTableAssetIds(user, tableSources).values());
    }

    /**
     * Yields a mapping of tableId to a collection of IContentItems for the sources that use the table and their parent project.
     */
    @VisibleForTesting
    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForTableSources(IAuthenticatedUser user,
                                                                                       final List<TableSource> tableSources) {
        // Get the sources that use the tables
        final List<IContentItem> downstreamSourcesAndProjects = getContentItemsForTableSources(user, tableSources);
        // Map content to projects
        Map<ContentType, Map<Integer, IProject>> contentIdProjectMap = null;
        // With the flag on, projects are kept in a separate map by content type and source id;
        // with it off, they are appended to the same list so the Table below also indexes them
        // under the PROJECT type.
        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
            final Multimap<ContentType, Integer> sourceTypeIdMap = ArrayListMultimap.create();
            for (IContentItem content : downstreamSourcesAndProjects) {
                // Null items are skipped only on this path; the other path and the Table loop
                // below call methods on every item.
                if (content != null) {
                    sourceTypeIdMap.put(content.getType(), content.getId());
                }
            }
            contentIdProjectMap = m_projectService.getContentTypeIdProjectMap(user, sourceTypeIdMap);
        } else {
            // Add the parent projects of the sources to the list
            final Set<Integer> downstreamProjectIds = new HashSet<>();
            for (IContentItem source : downstreamSourcesAndProjects) {
                // Every source must implement IContentItemWithProjectId here, or the cast throws a
                // ClassCastException.
                downstreamProjectIds.add(((IContentItemWithProjectId) source).getParentProjectIdLegacy());
            }
            // The list is a new ArrayList built from the multimap's values, so appending projects
            // does not change that multimap.
            downstreamSourcesAndProjects.addAll(m_projectService.getProjectsForIds(user, downstreamProjectIds));
        }

        // Instead of using a multimap, a Table makes it easier to get the items using the source type & id values from the tableSources we have.
        final Table<ContentType, Integer, IContentItem> contentIdAndTypeToSource = HashBasedTable.create();
        // Cells are keyed by type and id, so a source used by several tables, or a project shared
        // by several sources, ends up in one cell; a later put with the same key replaces the
        // earlier one.
        for (IContentItem source : downstreamSourcesAndProjects) {
            contentIdAndTypeToSource.put(source.getType(), source.getId(), source);
        }

        // Get & Build map of Table Ids -> Content: one table (asset) may be used by multiple sources.
        final ListMultimap<Integer, IContentItem> tableSourcesAndProjects = ArrayListMultimap.create();
        for (TableSource ts : tableSources) {
            final int tableId = ts.getTableId();
            // Table-source rows carry a SourceType while content items carry a ContentType, so the
            // type must be converted before the Table lookup.
            final ContentType type = SourceType.convertToContentType(ts.getSourceType());
            IContentItem source = contentIdAndTypeToSource.get(type, ts.getSourceId());
            if (source != null) {
                tableSourcesAndProjects.put(tableId, source);

                // Get the project for the source, and add it to the multimap too.
                IContentItem project = null;
                // The flag is read again for each row; the null checks below cover the case where
                // it was off during the first check, which leaves the project map null.
                if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
                    if (contentIdProjectMap != null) {
                        Map<Integer, IProject> projectIdsToProjectsForType = contentIdProjectMap.get(type);
                        if (projectIdsToProjectsForType != null) {
                            project = projectIdsToProjectsForType.get(source.getId());
                        }
                    }
                } else {
                    // Projects were added to the Table under the PROJECT type on the legacy path,
                    // so the source's parent id finds its project there.
                    int projectId = ((IContentItemWithProjectId) source).getParentProjectIdLegacy();
                    project = contentIdAndTypeToSource.get(ContentType.PROJECT, projectId);
                }
                if (project != null) {
                    // get() returns a live view of the multimap's list, so the project is stored
                    // right after its source. Example: table 9 with workbook 20 and datasource 30,
                    // both in project 3, gives [W20, P3, D30, P3], because list values keep
                    // duplicates.
                    tableSourcesAndProjects.get(tableId).add(project);
                } else {
                    // The source stays in the result even when its project cannot be found; only
                    // the project is left out.
                    m_logger.error("Missing project for tableSource " + ts.getId());
                }
            } else {
                // A table source whose content was not loaded is skipped completely, with neither
                // source nor project added.
                m_logger.error("Missing content for tableSource " + ts.getId());
            }
        }
        return tableSourcesAndProjects;
    }

    /**
     * Runs the four bulk lookups in one read-only transaction, joining the caller's if one exists;
     * noRollbackFor on Exception keeps a thrown exception from marking that transaction for
     * rollback.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("ThrowableNotThrown")
    @VisibleForTesting
    Multimap<Integer, IContentItem> getContentItemsForTableSourcesMappedByTableId(Collection<TableSource> tableSources) {
        // Separate out the ids of items that each table tracks
        final Multimap<Integer, Integer> datasourceIdsByTableId = MultimapBuilder.hashKeys().hashSetValues().build();
        // One multimap per source type lets each type be loaded in a single bulk query; the
        // set-valued multimaps drop a repeated source id within the same table.
        final Multimap<Integer, Integer> flowIdsByTableId = MultimapBuilder.hashKeys().hashSetValues().build();
        final Multimap<Integer, Integer> workbookIdsByTableId = MultimapBuilder.hashKeys().hashSetValues().build();
        final Multimap<Integer, Integer> pconnIdsByTableId = MultimapBuilder.hashKeys().hashSetValues().build();
        // An unhandled source type throws during this grouping, before any DAO call is made.
        tableSources.forEach(tableSource -> {
            switch (tableSource.getSourceType()) {
                case Datasource:
                    datasourceIdsByTableId.put(tableSource.getTableId(), tableSource.getSourceId());
                    break;
                case Flow:
                    flowIdsByTableId.put(tableSource.getTableId(), tableSource.getSourceId());
                    break;
                case Workbook:
                    workbookIdsByTableId.put(tableSource.getTableId(), tableSource.getSourceId());
                    break;
                case PublishedConnection:
                    pconnIdsByTableId.put(tableSource.getTableId(), tableSource.getSourceId());
                    break;
                default:
                    throw new TableauRuntimeException("Encountered unhandled source type " + tableSource.getSourceType(),
                            new ServerStatusInfo(new TableauErrorCode(1143781495), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        });

        // DAO rows are wrapped in their domain types and keyed by id; Collectors.toMap throws if
        // the DAO returns the same id twice.
        final Map<Integer, IContentItem> datasourcesById = m_datasourceDao.findByIds(datasourceIdsByTableId.values()).stream()
                .map(Datasource::new)
                .collect(Collectors.toMap(Datasource::getId, Function.identity()));
        final Map<Integer, IContentItem> flowsById = m_flowDao.findByIds(flowIdsByTableId.values()).stream()
                .map(FlowImpl::new)
                .collect(Collectors.toMap(FlowImpl::getId, Function.identity()));
        final Map<Integer, IContentItem> workbooksById = m_workbookDao.findByIds(workbookIdsByTableId.values()).stream()
                .map(Workbook::new)
                .collect(Collectors.toMap(Workbook::getId, Function.identity()));
        // The published connection service returns content already keyed by id, so no wrapping is
        // needed.
        final Map<Integer, IContentItem> pconnsById = m_pconnService.findByIds(pconnIdsByTableId.values());

        // List-valued, so each table keeps all of its sources; per table they come in datasource,
        // flow, workbook, then published connection order, because of the order of the putAll
        // calls.
        final Multimap<Integer, IContentItem> contentByTableId = MultimapBuilder.hashKeys().arrayListValues().build();
        // Calls the three-argument private overload, which drops and logs source ids the bulk
        // lookups did not return.
        contentByTableId.putAll(getContentItemsForTableSourcesMappedByTableId(datasourceIdsByTableId, datasourcesById, ContentType.DATASOURCE));
        contentByTableId.putAll(getContentItemsForTableSourcesMappedByTableId(flowIdsByTableId, flowsById, ContentType.FLOW));
        contentByTableId.putAll(getContentItemsForTableSourcesMappedByTableId(workbookIdsByTableId, workbooksById, ContentType.WORKBOOK));
        contentByTableId.putAll(getContentItemsForTableSourcesMappedByTableId(pconnIdsByTableId, pconnsById, ContentType.VIRTUALCONNECTION));

        return contentByTableId;
    }

    /**
     * Helper to aggregate content items for a given type. Logs when table id has a source that is missing
     * @param contentIdsByTableId map of table ids to source ids
     * @param contentById map of content id to content item
     * @param contentType source type for the given contentIdsByTableIds
     * @return map of table id to source content item
     */
    private Multimap<Integer, IContentItem> getContentItemsForTableSourcesMappedByTableId(Multimap<Integer, Integer> contentIdsByTableId,
                                                                                          Map<Integer, IContentItem> contentById,
                                                                                          ContentType contentType) {
        final Multimap<Integer, IContentItem> contentsByTableId = MultimapBuilder.hashKeys().arrayListValues().build();

        // Example: table 9 with datasource ids {30, 31}, where only 30 was loaded, maps to [D30]
        // and logs datasource 31 as not found.
        contentIdsByTableId.forEach((tableId, sourceId) -> {
            final IContentItem item = contentById.get(sourceId);
            if (item != null) {
                contentsByTableId.put(tableId, item);
            } else {
                m_logger.info("Downstream {} with id {} not found for table id {}", contentType.toString(), sourceId, tableId);
            }
        });

        return contentsByTableId;
    }

    /**
     * Finds the source items corresponding to the provided table sources
     */
    private List<IContentItem> getContentItemsForTableSources(IAuthenticatedUser user, Collection<TableSource> tableSources) {
        // Flattening keeps one entry per table and source pair, so a source used by two tables
        // appears twice in the list.
        Multimap<Integer, IContentItem> sourceByTableId = getContentItemsForTableSourcesMappedByTableId(tableSources);
        return new ArrayList<>(sourceByTableId.values());
    }

    /**
     * Helper to generate a collection of projects for any given content
     * @param user authenticated user
     * @param contents input collection of content
     * @return collection of projects
     */
    private Collection<IProject> getProjects(IAuthenticatedUser user, Collection<IContentItem> contents) {
        Collection<IProject> projects;

        // With the flag on, projects are found from each content item's type and id; with it off,
        // they are fetched by the parent project ids stored on the items.
        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {
            Multimap<ContentType, Integer> contentTypeIdMap = ArrayListMultimap.create();
            for (IContentItem content : contents) {
                contentTypeIdMap.put(content.getType(), content.getId());
            }
            projects = m_projectService.getParentProjectsForContentIdsAndTypes(user, contentTypeIdMap);
        } else {
            final Set<Integer> sourceParentProjectIds = new HashSet<>();
            for (IContentItem content : contents) {
                sourceParentProjectIds.add(content.getParentProjectId());
            }
            // The id set removes duplicates, so sources sharing a project cause one fetch of that
            // project.
            projects = m_projectService.getProjectsForIds(user, sourceParentProjectIds);
        }
        return projects;
    }

    /**
     * Yields a mapping of databaseId to a collection of IContentItems for the sources that use databases and their parent project.
     */
    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForDatabases(IAuthenticatedUser user, final Set<Integer> databaseIds) {
        // Leaves out tombstoned tables by passing false for includeTombstones.
        return getDownstreamSourcesAndProjectsForDatabases(user, databaseIds, false);
    }

    /**
     * Yields a mapping of databaseId to a collection of IContentItems for the sources that use databases and their parent project.
     */
    @Instrumented("service.databaseservice.getDownstreamSourcesAndProjectsForDatabases")
    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForDatabases(IAuthenticatedUser user,
                                                                                    final Set<Integer> databaseIds,
                                                                                    final boolean includeTombstones) {
        // Table ids are found per database, optionally including tombstoned tables; the HashSet
        // drops duplicate ids before the row lookup.
        final Set<Integer> tableIds = new HashSet<>((includeTombstones) ?
                m_tableDao.findIdsByDatabaseIdsIncludeTombstoned(databaseIds) :
                m_tableDao.findIdsByDatabaseIds(databaseIds));
        // Full table rows are needed because each row's database id is used below to group content
        // back by database.
        final List<TableAsset> tableAssets = (includeTombstones) ?
                m_tableDao.findByIdsIncludeTombstoned(tableIds) :
                m_tableDao.findByIds(tableIds);

        // Table-source rows for these ids are fetched the same way whatever includeTombstones is.
        final ListMultimap<Integer, IContentItem> tableSourcesAndProjects = getDownstreamSourcesAndProjectsForTables(user, tableIds);

        ListMultimap<Integer, IContentItem> sourcesAndProjectsByDatabaseId = ArrayListMultimap.create();
        for (TableAsset tableAsset : tableAssets) {
            int databaseId = tableAsset.getDatabaseId();
            // get() returns an empty list for a table with no sources, so putAll adds nothing for
            // it. Example: database 5 with tables 9 → [W20, P3] and 10 → [D30, P3] gives 5 → [W20,
            // P3, D30, P3].
            List<IContentItem> mappedSources = tableSourcesAndProjects.get(tableAsset.getId());

            sourcesAndProjectsByDatabaseId.putAll(databaseId, mappedSources);
        }

        return sourcesAndProjectsByDatabaseId;
    }

    ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForTables(IAuthenticatedUser user, final Set<Integer> tableIds) {
        // Every table-source row for the given tables is loaded, then handed to the shared mapping
        // that adds content and projects.
        final List<TableSource> tableSources = m_tableSourceDao.findByTableIds(tableIds);
        return getDownstreamSourcesAndProjectsForTableSources(user, tableSources);
    }

    /**
     * Generates update events for all downstream sources given the DatabaseAsset's id.
     */
    public void raiseSourceEventsForDatabaseIds(IAuthenticatedUser user, Set<Integer> databaseIds) {
        // Leaves out tombstoned tables by passing false for includeTombstones.
        raiseSourceEventsForDatabaseIds(user, databaseIds, false);
    }

    /**
     * Generates update events for all downstream sources given the DatabaseAsset's id.
     * This method is instrumented to measure how long sending the update messages takes.
     */
    @SuppressWarnings("unchecked")
    @Instrumented("service.databaseservice.raiseSourceEventsForDatabaseIds")
    public void raiseSourceEventsForDatabaseIds(IAuthenticatedUser user, Set<Integer> databaseIds, boolean includeTombstones) {
        // Content is resolved as the site's service process user rather than as the caller; the
        // caller supplies only its site id.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final ListMultimap<Integer, IContentItem> tableSourceAndProjects = getDownstreamSourcesAndProjectsForDatabases(svcProcessUser, databaseIds, includeTombstones);
        // The values include parent projects as well as sources; sendMessagesForUpdatedSources
        // skips the PROJECT entries.
        sendMessagesForUpdatedSources(tableSourceAndProjects.values());
    }

    /**
     * Generates update events for all downstream sources given tableId(s).
     */
    public void raiseSourceEventsForTableIds(IAuthenticatedUser user, Set<Integer> tableIds) {
        // As with database ids, lookups run as the site's service process user, and only the
        // caller's site id is used.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final ListMultimap<Integer, IContentItem> tableSourceAndProjects = getDownstreamSourcesAndProjectsForTables(svcProcessUser, tableIds);
        sendMessagesForUpdatedSources(tableSourceAndProjects.values());
    }

    /**
     * Sends messages to VizPortal to create workbook, datasource, flow and published connection updated events
     * for the content items provided.
     * @param sourcesAndProjects Iterable containing the sources, as well as the parent projects of
     *                           all sources.
     */
    public void sendMessagesForUpdatedSources(Collection<IContentItem> sourcesAndProjects) {
        // One list of event params per content type, plus an id set per type, so each source
        // produces at most one event however often it appears.
        final List<WorkbookEventParams> workbookEvents = new LinkedList<>();
        final List<DatasourceEventParams> datasourceEvents = new LinkedList<>();
        final List<FlowEventParams> flowEvents = new LinkedList<>();
        final List<PublishedConnectionEventParams> pconnEvents = new LinkedList<>();
        final Set<Integer> workbookIds = new HashSet<>();
        final Set<Integer> datasourceIds = new HashSet<>();
        final Set<Integer> flowIds = new HashSet<>();
        final Set<Integer> pcionIds = new HashSet<>();

        // Example: [W20, P3, W20, D30] yields one workbook event for 20 and one datasource event
        // for 30; the project entry adds nothing, and the first occurrence's site id is the one
        // used.
        for (IContentItem source : sourcesAndProjects) {
            final ContentType type = source.getType();
            final int sourceId = source.getId();
            final int siteId = source.getSiteId();
            switch (type) {
                case WORKBOOK:
                    if (!workbookIds.contains(sourceId)) {
                        WorkbookEventParams params = new WorkbookEventParams(sourceId, siteId, IWorkbookEvent.EventType.UPDATED);
                        workbookEvents.add(params);
                        workbookIds.add(sourceId);
                    }
                    break;
                case DATASOURCE:
                    if (!datasourceIds.contains(sourceId)) {
                        DatasourceEventParams params = new DatasourceEventParams(sourceId, siteId, IDatasourceEvent.EventType.UPDATE);
                        datasourceEvents.add(params);
                        datasourceIds.add(sourceId);
                    }
                    break;
                case FLOW:
                    if (!flowIds.contains(sourceId)) {
                        FlowEventParams params = new FlowEventParams(sourceId, siteId, IFlowEvent.EventType.UPDATED);
                        flowEvents.add(params);
                        flowIds.add(sourceId);
                    }
                    break;
                case PROJECT:
                    break;
                case VIRTUALCONNECTION:
                    if (!pcionIds.contains(sourceId)) {
                        PublishedConnectionEventParams params = new PublishedConnectionEventParams.Builder()
                                .setPublishedConnectionId(sourceId)
                                .setSiteId(siteId)
                                .setEventType(IPublishedConnectionEvent.EventType.UPDATED)
                                .build();
                        pconnEvents.add(params);
                        pcionIds.add(sourceId);
                    }
                    break;
                default:
                    // Unknown types are logged rather than thrown, so events for the other items
                    // are still sent.
                    m_logger.error("Received request to raise notification for unrecognized source type: " + type);
            }
        }
        // The log lists workbook, datasource and flow ids only; published connection ids are not
        // included.
        m_logger.info("Sending messages for to trigger update events for: workbooks: {}, datasources: {}, flows: {}", workbookIds, datasourceIds, flowIds);
        // The raw Map cast lets the four differently typed lists go in one map; a single
        // sendMessages call carries all four types, with empty lists for types that had no items.
        m_vizportalQueueService.sendMessages((Map) ImmutableMap.of(
                IWorkbookEvent.class, workbookEvents,
                IDatasourceEvent.class, datasourceEvents,
                IFlowEvent.class, flowEvents,
                IPublishedConnectionEvent.class, pconnEvents));
    }

    /**
     * Generates update events from a set of table sources
     */
    public void sendMessagesForUpdatedSources(Set<TableSource> tableSources) {
        // Works from table-source rows directly, with no content or project lookup, taking the
        // site id from each row.
        final List<WorkbookEventParams> workbookEvents = new LinkedList<>();
        final List<DatasourceEventParams> datasourceEvents = new LinkedList<>();
        final List<FlowEventParams> flowEvents = new LinkedList<>();
        final List<PublishedConnectionEventParams> pconnEvents = new LinkedList<>();
        final Set<Integer> workbookIds = new HashSet<>();
        final Set<Integer> datasourceIds = new HashSet<>();
        final Set<Integer> flowIds = new HashSet<>();
        final Set<Integer> pconnIds = new HashSet<>();

        for (TableSource source : tableSources) {
            final SourceType type = source.getSourceType();
            final int sourceId = source.getSourceId();
            final int siteId = source.getSiteId();
            // SourceType has no project case, so each row maps to a content event or to the logged
            // default.
            switch (type) {
                case Datasource:
                    if (!datasourceIds.contains(sourceId)) {
                        DatasourceEventParams params = new DatasourceEventParams(sourceId, siteId, IDatasourceEvent.EventType.UPDATE);
                        datasourceEvents.add(params);
                        datasourceIds.add(sourceId);
                    }
                    break;
                case Flow:
                    if (!flowIds.contains(sourceId)) {
                        FlowEventParams params = new FlowEventParams(sourceId, siteId, IFlowEvent.EventType.UPDATED);
                        flowEvents.add(params);
                        flowIds.add(sourceId);
                    }
                    break;
                case Workbook:
                    if (!workbookIds.contains(sourceId)) {
                        WorkbookEventParams params = new WorkbookEventParams(sourceId, siteId, IWorkbookEvent.EventType.UPDATED);
                        workbookEvents.add(params);
                        workbookIds.add(sourceId);
                    }
                    break;
                case PublishedConnection:
                    if (!pconnIds.contains(sourceId)) {
                        PublishedConnectionEventParams params = new PublishedConnectionEventParams.Builder()
                                .setPublishedConnectionId(sourceId)
                                .setSiteId(siteId)
                                .setEventType(IPublishedConnectionEvent.EventType.UPDATED)
                                .build();
                        pconnEvents.add(params);
                        pconnIds.add(sourceId);
                    }
                    break;
                default:
                    // An unrecognized type is only logged, and the loop moves on to the remaining
                    // rows.
                    m_logger.error("Received request to raise notification for unrecognized source type: " + type);
            }
        }
        m_logger.info("Sending messages for to trigger update events for: workbooks: {}, datasources: {}, flows: {}", workbookIds, datasourceIds, flowIds);
        // Sent just as in the other overload, as one batched call that includes an empty list for
        // any type without rows.
        m_vizportalQueueService.sendMessages((Map) ImmutableMap.of(
                IWorkbookEvent.class, workbookEvents,
                IDatasourceEvent.class, datasourceEvents,
                IFlowEvent.class, flowEvents,
                IPublishedConnectionEvent.class, pconnEvents));
    }
}
