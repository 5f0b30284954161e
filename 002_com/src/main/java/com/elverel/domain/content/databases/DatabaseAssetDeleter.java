/*
 * Deletes database assets together with their tables and columns, removing their permissions, tags
 * and project placement, and announces each removal as a notification. The per-item path runs
 * deleteDatabases, then deleteDatabase, which recurses into grouped child databases and calls
 * deleteTable, which calls deleteColumnInternal; permission checks happen at the database and
 * table level. batchDeleteDatabases is a separate bulk path open only to the service process user:
 * it gathers ids for databases, tables and columns, deletes permissions in bulk, notifies
 * observers and publishes events. All publishing goes through publishWithCrossSiteCheck, and an
 * isGroupUngroup flag of true suppresses the per-item events.
 */
package com.elverel.domain.content.databases;

import com.google.common.collect.ImmutableSet;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.columns.observers.ColumnEventParamsBatch;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.observers.IDatabaseChangeMetadata;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.observers.ITableEvent;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationEventParams;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseAssetDeleter {

    /**
     * Created per instance from the class, not static or final, so subclasses share this logger
     * unless they reassign it.
     */
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseAssetDeleter.class);

    private final DatabaseActionsPermissionsHelper m_databaseActionsPermissionsHelper;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;
    private final IAuthorizationService m_authorizationService;
    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IColumnAssetDao m_columnDao;
    private final ITagService m_tagService;
    private final ISiteService m_siteService;
    private final DatabaseChangeObserverSupport m_observerSupport;
    private final ILocationService m_locationService;
    /**
     * Decides whether deleteDatabase also detaches the database from a project container.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    public DatabaseAssetDeleter(
            DatabaseActionsPermissionsHelper databaseActionsPermissionsHelper,
            IAuthorizationService authorizationService,
            IDatabaseAssetDao databaseDao,
            ITableAssetDao tableDao,
            IVizportalNotificationService vizportalNotificationService,
            IColumnAssetDao columnDao,
            ITagService tagService,
            ISiteService siteService,
            TableActionsPermissionsHelper tableActionsPermissionsHelper,
            DatabaseChangeObserverSupport observerSupport,
            ILocationService locationService,
            IDatabaseServiceFeatures databaseServiceFeatures) {

        this.m_databaseActionsPermissionsHelper = databaseActionsPermissionsHelper;
        this.m_authorizationService = authorizationService;
        this.m_databaseDao = databaseDao;
        this.m_tableDao = tableDao;
        this.m_vizportalNotificationService = vizportalNotificationService;
        this.m_columnDao = columnDao;
        this.m_tagService = tagService;
        this.m_siteService = siteService;
        this.m_tableActionsPermissionsHelper = tableActionsPermissionsHelper;
        this.m_observerSupport = observerSupport;
        this.m_locationService = locationService;
        this.m_databaseServiceFeatures = databaseServiceFeatures;
    }

    /**
     * REQUIRED joins a caller's transaction or opens one, and rollbackFor Exception rolls back on
     * checked exceptions too. So a permission failure on the third of three databases also undoes
     * the first two deletions.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabases(IAuthenticatedUser user, List<DatabaseAsset> databaseAssets) {
        databaseAssets.stream()
                .forEach(
                    databaseAsset -> {
                        // The site is fetched once per asset with no caching, so three databases
                        // on one site cost three lookups; only its LUID is used, for the event
                        // parameters further down.
                        ISite site = m_siteService.getSite(databaseAsset.getSiteId());
                        // All three flags are false here, so tombstoned children of grouped
                        // parents are not followed from this entry point, and deletion events are
                        // published.
                        deleteDatabase(user, databaseAsset, false, false, false, site.getLuid());
                    }
                );
    }

    // Users other than the service process user need delete permission on the database;
    // the cleanup itself runs as the service process user of the database's site.
    void deleteDatabase(IAuthenticatedUser currentUser, DatabaseAsset databaseAsset, boolean deleteTombstoned,
            boolean deleteTombstonedChildren, boolean isGroupUngroup, String siteLuid) {
        // Id, site and name are read before anything is removed so the deletion event can still
        // carry them after the row is gone.
        int databaseId = databaseAsset.getId();
        int siteId = databaseAsset.getSiteId();
        String name = databaseAsset.getName();
        // The check runs before any change is made; the service process user skips it, and anyone
        // else needs DELETE on this specific database.
        if (!currentUser.isServiceProcessUser()
                && !m_databaseActionsPermissionsHelper.canPerformAction(
                        ContentAction.DELETE, currentUser, databaseAsset)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, 
                "User " + currentUser.getName() + " does not have delete permissions for database " + databaseId);
        }

        // Cleanup calls below run as the site's service process user rather than the caller, so
        // the caller's own rights limit only the checks, not the cleanup.
        IAuthenticatedUser svcProcessUser = m_authorizationService
                .getAuthenticatedServiceProcessUser(databaseAsset.getSiteId());

        m_logger.info("Deleting database " + databaseId);

        // Children are handled only when both conditions hold, and before the parent row is
        // deleted. Each child is called with deleteTombstoned set to true and the same
        // deleteTombstonedChildren value, so nested grouped children recurse the same way. Each
        // child also gets its own permission check against currentUser.
        if (databaseAsset.getIsGroupedParent() && deleteTombstonedChildren) {
            List<DatabaseAsset> childrenDatabases = m_databaseDao.findByParentId(siteId, databaseId);
            childrenDatabases.stream().forEach(
                databaseAssetChild -> {
                    deleteDatabase(currentUser, databaseAssetChild, true, deleteTombstonedChildren, isGroupUngroup, siteLuid);
                });
        }

        // When databases in projects are enabled, remove the database from its project
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(currentUser)) {
            // The content key pairs the numeric id with the DATABASE type; the same key is used
            // for both the lookup and the removal.
            ContentParams contentParams = new ContentParams(databaseId, ContentType.DATABASE);
            IContainer sourceProject = m_locationService.getContainerForContent(svcProcessUser, contentParams);
            // A database that sits in no container returns null here and simply skips the removal
            // step.
            if (sourceProject != null) {
                m_locationService.deleteContentFromContainer(svcProcessUser, contentParams);
            }
        }

        // Database permissions and tags are cleared before its tables are processed, so the order
        // is: permissions, tags, tables, database row, event.
        m_authorizationService.deletePermissionsForContent(
                svcProcessUser, AuthorizableType.DATABASE, databaseId);
        m_tagService.removeTaggingByContent(databaseId, ContentType.DATABASE);
        // Every table goes through deleteTable, which repeats a DELETE check on the table itself.
        // A caller allowed to delete the database but not one of its tables therefore fails
        // partway through, and deleteDatabases' transaction rolls the whole call back.
        List<TableAsset> tables = m_tableDao.getByDatabaseId(siteId, databaseId);
        tables.forEach(
                (table) -> {
                    deleteTable(currentUser, table, isGroupUngroup, siteLuid);
                }
        );
        // The database row goes last among the data changes, after all of its tables and their
        // columns have been removed.
        m_databaseDao.deleteById(databaseId, deleteTombstoned);

        // During a group or ungroup operation no DATABASE_DELETED event is sent, matching the
        // table and column steps, which also check this flag.
        if (!isGroupUngroup) {
            publishWithCrossSiteCheck(currentUser, Topic.DATABASE_DELETED,
                new DatabaseEventParams.Builder()
                        .setDatabaseId(databaseId)
                        .setDatabaseLuid(databaseAsset.getLuid())
                        .setSiteId(siteId)
                        .setSiteLuid(siteLuid)
                        .setActorUserId(currentUser.getUserId())
                        .setName(name)
                        .build());
        }

        m_logger.info("Done deleting database " + databaseId);
    }

    /**
     * Follows the same order as deleteDatabase: check, permissions, tags, columns, row, event.
     * Because of that order, every column event is published before the TABLE_DELETED event.
     */
    void deleteTable(IAuthenticatedUser currentUser, TableAsset table, boolean isGroupUngroup, String siteLuid) {
        if (!currentUser.isServiceProcessUser() 
                && !m_tableActionsPermissionsHelper.canPerformAction(
                        ContentAction.DELETE, currentUser, table)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, 
                "User " + currentUser.getName() + " does not have delete permissions for table " + table.getId());
        }
        int tableId = table.getId();
        int siteId = table.getSiteId();
        // As in deleteDatabase, permissions are removed as the service process user of the table's
        // own site.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        m_logger.info("Deleting table " + tableId);
        m_authorizationService.deletePermissionsForContent(
                svcProcessUser, AuthorizableType.TABLE, tableId);

        // Read before deleteById so the event below can still name the removed table.
        String name = table.getName();

        m_tagService.removeTaggingByContent(tableId, ContentType.TABLE);

        // Columns are looked up by site and table id; an empty list just skips straight to
        // deleting the table row.
        List<ColumnAsset> columns = m_columnDao.findBySiteIdAndTableId(siteId, tableId);

        columns.forEach(
            (col) -> {
                deleteColumnInternal(currentUser, col, isGroupUngroup);
            }
        );

        // The table row is removed only after all of its columns, so no column is left pointing at
        // a missing table.
        m_tableDao.deleteById(tableId);

        if (!isGroupUngroup) {
            publishWithCrossSiteCheck(currentUser, Topic.TABLE_DELETED,
                new TableEventParams.Builder()
                        .setTableId(table.getId())
                        .setTableLuid(table.getLuid())
                        .setSiteId(table.getSiteId())
                        .setSiteLuid(siteLuid)
                        .setActorUserId(currentUser.getUserId())
                        .setName(name)
                        .setEventType(ITableEvent.EventType.DELETED)
                        .build());
        }
    }

    /**
     * Performs no permission check of its own: deleteTable has already checked the parent table,
     * and deleteColumn checks it before calling. Unlike the database and table steps, the
     * COLUMN_DELETED event is published before the row is deleted.
     */
    private void deleteColumnInternal(IAuthenticatedUser actor, ColumnAsset column, boolean isGroupUngroup) {
        int columnId = column.getId();

        m_logger.info("Deleting column " + columnId);

        m_tagService.removeTaggingByContent(columnId, ContentType.COLUMN);

        if (!isGroupUngroup) {
            publishWithCrossSiteCheck(actor, Topic.COLUMN_DELETED,
                        new ColumnEventParams.Builder()
                                .setSiteId(column.getSiteId())
                                .setTableId(column.getTableId())
                                .setColumnId(column.getId())
                                .setActorUserId(actor.getUserId())
                                .setName(column.getName())
                                .build());
        }
        
        m_columnDao.deleteById(columnId);
    }

    /**
     * Columns carry no permission check of their own, so the DELETE right is checked on the parent
     * table, which is looked up by the column's site id and table id.
     */
    void deleteColumn(IAuthenticatedUser actor, ColumnAsset column, boolean isGroupUngroup) {
        TableAsset parentTable = m_tableDao.findBySiteIdAndId(column.getSiteId(), column.getTableId());
        if (!actor.isServiceProcessUser() 
                && !m_tableActionsPermissionsHelper.canPerformAction(
                    ContentAction.DELETE, actor, parentTable)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, 
                "User " + actor.getName() + " does not have delete permissions for column " + column.getId());
        }
        // After the column's own COLUMN_DELETED event, the parent table also gets a TABLE_UPDATED
        // event marked CHILD_COLUMN_CHANGED, so listeners see the table as changed. Both events
        // are skipped during group or ungroup.
        deleteColumnInternal(actor, column, isGroupUngroup);

        if (!isGroupUngroup) {
            TableEventParams params = new TableEventParams.Builder()
                    .setTableId(column.getTableId())
                    .setSiteId(column.getSiteId())
                    .setActorUserId(actor.getUserId())
                    .setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CHILD_COLUMN_CHANGED))
                    .build();

            publishWithCrossSiteCheck(actor, Topic.TABLE_UPDATED, params);
        }
    }

    // Batch variant of deleteDatabases for the service process user: deletes permissions and databases
    // in bulk and publishes aggregated notifications.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void batchDeleteDatabases(IAuthenticatedUser svcProcessUser, List<DatabaseAsset> databaseAssets) {
        // Only the service process user may use the bulk path; every other caller is refused
        // before any lookup or deletion.
        if (!svcProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + svcProcessUser.getName() + " user is not not admin or service prcoessor ");
        }

        // distinct() guarantees unique keys, so toMap cannot fail on a duplicate. For example,
        // databases on sites 5, 5 and 7 cost two site lookups and produce the map {5, 7} with
        // their LUIDs.
        Map<Integer, String> siteIdToLuid = databaseAssets.stream()
                .map(DatabaseAsset::getSiteId)
                .distinct()
                .collect(Collectors.toMap(
                        siteId -> siteId,
                        siteId -> m_siteService.getSite(siteId).getLuid()
                ));

        List<Integer> dbIds = databaseAssets.stream().map(DatabaseAsset::getId).collect(Collectors.toList());

        m_logger.info("Deleting databases with ids " + dbIds);

        // The database ids are collected a second time here. Tombstoned tables are included, and
        // their ids drive the permission deletion and observer calls below.
        List<TableAsset> tableAssets = m_tableDao.findByDatabaseIdsIncludeTombstoned(
                databaseAssets.stream()
                        .map(DatabaseAsset::getId)
                        .collect(Collectors.toList())
        );
        List<Integer> tableIds = tableAssets.stream().map(TableAsset::getId).collect(Collectors.toList());

        // Columns of every found table, tombstoned ones included. Their ids are used only for
        // observer and event publishing.
        List<ColumnAsset> columnAssets = m_columnDao.findByTableIdsIncludeTombstoned(tableIds);
        List<Integer> columnIds = columnAssets.stream().map(ColumnAsset::getId).collect(Collectors.toList());

        // Permissions are deleted before the databases themselves
        m_authorizationService.deletePermissionsForContents(
                svcProcessUser, AuthorizableType.DATABASE, dbIds);
        m_authorizationService.deletePermissionsForContents(
                svcProcessUser, AuthorizableType.TABLE, tableIds);

        // The asset list itself, not the id list, is handed to the DAO, as a single bulk delete.
        m_databaseDao.batchDelete(databaseAssets);

        // Observers get one CROSS_SITE_DELETE notice per content type. All three calls are made
        // even when a list is empty.
        notifyDatabaseObservers(svcProcessUser, ContentType.DATABASE, dbIds);
        notifyDatabaseObservers(svcProcessUser, ContentType.TABLE, tableIds);
        notifyDatabaseObservers(svcProcessUser, ContentType.COLUMN, columnIds);

        // Events follow the observer notices: one event per database, one per table, then a single
        // batch event for every column.
        publishDatabaseDeletedNotifications(svcProcessUser, databaseAssets, siteIdToLuid);
        publishTableDeletedNotifications(svcProcessUser, tableAssets, siteIdToLuid);
        publishColumnDeletedNotifications(svcProcessUser, columnAssets);

        m_logger.info("Done deleting database assets with ids " + dbIds);
    }

    /**
     * Each event takes its site LUID from the map built in batchDeleteDatabases, which has a key
     * for every database's site.
     */
    private void publishDatabaseDeletedNotifications(IAuthenticatedUser user, List<DatabaseAsset> databaseAssets,
            Map<Integer, String> siteIdToLuid) {
        databaseAssets.forEach(
                databaseAsset -> {
                    publishWithCrossSiteCheck(user, Topic.DATABASE_DELETED,
                            new DatabaseEventParams.Builder()
                                    .setDatabaseId(databaseAsset.getId())
                                    .setDatabaseLuid(databaseAsset.getLuid())
                                    .setSiteId(databaseAsset.getSiteId())
                                    .setSiteLuid(siteIdToLuid.get(databaseAsset.getSiteId()))
                                    .setActorUserId(user.getUserId())
                                    .setName(databaseAsset.getName())
                                    .build());
                }
            );
    }

    /**
     * Each event is tagged BATCH_DELETE. The site LUID is looked up by the table's own site id, so
     * a table whose site is not among the databases' sites would get null from the map.
     */
    private void publishTableDeletedNotifications(IAuthenticatedUser user, List<TableAsset> tableAssets,
            Map<Integer, String> siteIdToLuid) {
        tableAssets.forEach(
                tableAsset -> {
                    publishWithCrossSiteCheck(user, Topic.TABLE_DELETED,
                            new TableEventParams.Builder()
                                    .setTableId(tableAsset.getId())
                                    .setTableLuid(tableAsset.getLuid())
                                    .setSiteId(tableAsset.getSiteId())
                                    .setSiteLuid(siteIdToLuid.get(tableAsset.getSiteId()))
                                    .setActorUserId(user.getUserId())
                                    .setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.BATCH_DELETE))
                                    .setName(tableAsset.getName())
                                    .build());
                }
        );
    }
    
    /**
     * Every column goes into a single COLUMNS_BATCH_DELETED event. With no columns, the event is
     * still published, carrying an empty collection.
     */
    private void publishColumnDeletedNotifications(IAuthenticatedUser user, List<ColumnAsset> columnAssets) {
        ColumnEventParamsBatch columnEventParamsBatch = new ColumnEventParamsBatch(getColumnEventParamsCollection(columnAssets, user.getUserId()));
        publishWithCrossSiteCheck(user, Topic.COLUMNS_BATCH_DELETED, columnEventParamsBatch);
    }

    /**
     * Despite the parameter name, the ids can be table or column ids; their meaning comes from the
     * type argument.
     */
    private void notifyDatabaseObservers(IAuthenticatedUser user, ContentType type, List<Integer> dbIds) {
        DatabaseChangeMetadata tagsChangeMetadata = new DatabaseChangeMetadata.Builder()
                .setActor(user)
                .setContentIds(dbIds)
                .setContentType(type)
                .setEventType(IDatabaseChangeMetadata.EventType.CROSS_SITE_DELETE)
                .build();
        m_observerSupport.notifyObservers(tagsChangeMetadata);
    }

    /**
     * Builds the same fields as deleteColumnInternal's event, except that the actor is given as a
     * plain user id.
     */
    private Collection<ColumnEventParams> getColumnEventParamsCollection(List<ColumnAsset> columnAssets, int userId) {
        return columnAssets.stream()
                .map(column -> 
                    new ColumnEventParams.Builder()
                            .setSiteId(column.getSiteId())
                            .setTableId(column.getTableId())
                            .setColumnId(column.getId())
                            .setActorUserId(userId)
                            .setName(column.getName())
                            .build()
                ).collect(Collectors.toList());
    }

    /**
     * The service process user publishes cross-site and passes itself along; any other user
     * publishes to the ordinary topic. Since batchDeleteDatabases admits only the service process
     * user, all of its events go cross-site.
     */
    void publishWithCrossSiteCheck(IAuthenticatedUser currentUser, Topic topic, IVizportalNotificationEventParams params) {
        if (currentUser.isServiceProcessUser()) {
            m_vizportalNotificationService.publishCrossSite(currentUser, topic, params);
        } else {
            m_vizportalNotificationService.publish(topic, params);
        }
    }
}
