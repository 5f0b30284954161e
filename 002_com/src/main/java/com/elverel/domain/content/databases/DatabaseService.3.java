package com.elverel.domain.content.databases;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableImpl;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseService implements IDatabaseService,
        IContentPermissionProvider, IContentProvider {

    private final IAppConfig m_app;
private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    private final IAuthorizationService m_authorizationService;

    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IServerContentService m_serverContentService;

    private final ITableAssetSourceDao m_tableSourceDao;
    private final ITagService m_tagService;

    /**
     * A table together with whether it was newly created or an existing one was found.
     */
    public static class CreatedOrFetchedTable {
        private final boolean m_isNew;
        private final TableAsset m_tableAsset;

        CreatedOrFetchedTable(TableAsset tableAsset, boolean isNew) {
            m_isNew = isNew;
            m_tableAsset = tableAsset;
        }

        boolean isNew() {
            return m_isNew;
        }

        TableAsset getTableAsset() {
            return m_tableAsset;
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    IDatabase updateDatabase(IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams params,
            boolean isGroupUngroupOperation, boolean isTombstoned) {
        // The feature-flag and cataloging checks run before the lookup, so a disabled feature
        // fails even for an unknown luid.
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        // isTombstoned selects which set of databases the lookup searches.
        DatabaseAsset database = m_databaseDao.findByLuid(user.getSiteId(), databaseLuid, isTombstoned);
        throwNotFoundIfNull(database, ContentType.DATABASE, databaseLuid);
        return createDatabaseImpl(updateDatabase(user, database, params, isGroupUngroupOperation));
    }

    @Override
    public ITable getTable(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        // The lookup runs before the read check, so a missing table fails before any permission is
        // evaluated.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE, tableId, Cap.read);
        return createTableImpl(table);
    }

    @Instrumented("service.databaseservice.getTablesByParams")
    public List<ITable> getTablesByParams(IAuthenticatedUser user, List<TableParams> tableParamsList) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        // Params that match no table are dropped, so the result can be shorter than the input and
        // its positions need not line up with it.
        return tableParamsList.stream()
                .map(this::getTableEntity)
                .filter(Objects::nonNull)
                .map(this::createTableImpl)
                .collect(Collectors.toList());
    }

    public Map<Integer, ITable> getTablesByIds(IAuthenticatedUser user, List<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        Map<Integer, ITable> idToTableMap = new HashMap<>();
        // A null or empty id list returns an empty map without querying tags or tables.
        if (tableIds != null && !tableIds.isEmpty()) {
            Map<Integer, Set<String>> tagsById = m_tagService.getTagsForContent(tableIds, ContentType.TABLE);
            idToTableMap = m_tableDao.findBySiteIdAndIds(user.getSiteId(), tableIds).stream()
                    .filter(t -> !t.getIsTombstoned())
                    .map(t -> createTableImpl(t, tagsById.get(t.getId())))
                    .collect(Collectors.toMap(TableImpl::getId, Function.identity()));
            return idToTableMap;
        }
        return idToTableMap;
    }

    @Override
    public List<ITable> getTablesForIds(IAuthenticatedUser user, List<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        // A null or empty id list returns an empty list. Tombstoned tables are always excluded.
        if (tableIds != null && !tableIds.isEmpty()) {
            return m_tableDao.findByIds(tableIds).stream()
                    .filter(d -> !d.getIsTombstoned())
                    .map(this::createTableImpl)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public PageOfItems<ITable> getTablesForUser(IAuthenticatedUser authenticatedUser, List<Cap> capabilities,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        checkExternalContentFeatureFlag();
        pagingParams = setPagingParams(pagingParams);
        filterParams = getSiteScopedFilterParams(authenticatedUser, filterParams);
        // All matching tables are loaded with no paging. Paging is applied only after the
        // permission filter, so totals and page boundaries count only tables the user may see.
        List<TableAsset> unfilteredTables = m_tableDao.getTables(filterParams, sortOrderClauses, null);
        List<Integer> unfilteredTableIds = unfilteredTables.stream()
                .map(TableAsset::getId)
                .collect(Collectors.toList());
        // An empty result returns before the authorization call, with a total of 0.
        if (unfilteredTables.isEmpty()) {
            return new PageOfItems<>(Collections.emptyList(), 0, false);
        }
        Set<Integer> tableIdsWithCapability = m_authorizationService.filterResourceIdsByCapsForUser(authenticatedUser,
                authenticatedUser.getUserId(), AuthorizableType.TABLE, unfilteredTableIds, capabilities);
        // Paging runs only when the start index falls inside the permitted set. For example, with
        // startIndex 20, maxItems 10 and 25 permitted tables, endIndex is min(30, 25) = 25, so the
        // page holds 5 tables and hasMore is false.
        if (!tableIdsWithCapability.isEmpty() && tableIdsWithCapability.size() > pagingParams.startIndex) {
            List<TableAsset> allTables = unfilteredTables.stream()
                    .filter(table -> tableIdsWithCapability.contains(table.getId()))
                    .collect(Collectors.toList());
            int endIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, allTables.size());
            List<TableAsset> tablesForPage = allTables.subList(pagingParams.startIndex, endIndex);
            return new PageOfItems<>(wrapTables(tablesForPage), allTables.size(), endIndex < allTables.size());
        }
        // When the start index is past the end, the page is empty but the total still counts every
        // permitted table, so callers can tell paging overshot.
        return new PageOfItems<>(Collections.emptyList(), tableIdsWithCapability.size(), false);
    }

    private List<ITable> wrapTables(List<TableAsset> tables) {
        return tables.stream().map(this::createTableImpl).collect(Collectors.toList());
    }

    private TableAsset getTableEntity(TableParams tableParams) {
        // Safe find defaults to true when the property is not set.
        final boolean safeFindEnabled = m_app.getProperty("databaseservice.safe_find_enabled", Boolean.class)
                .orElse(true);
        return m_tableDao.findByProperties(safeFindEnabled, tableParams.getSiteId(), tableParams.getFullName(),
                tableParams.getSchema(), tableParams.getDatabaseId());
    }

    private TableAsset persistTableWithProperties(TableAsset table, TableParams params, int siteId,
            List<ColumnParams> columnParamsList, IContentItem source, boolean isGroupOperation,
            TableAssetMetadata metadata) {
        // A table is new exactly when the lookup found nothing.
        boolean isNewTable = table == null;
        Topic eventTopicToRaise = null;
        if (isNewTable) {
            table = new TableAsset();
            // New tables get a random UUID as their luid. Site, database, schema and names come
            // from the params, and the table starts untombstoned.
            table.setLuid(UUID.randomUUID().toString());
            table.setSiteId(siteId);
            table.setDatabaseId(params.getDatabaseId());
            table.setSchema(params.getSchema());
            table.setName(params.getName());
            table.setFullName(params.getFullName());
            table.setIsTombstoned(false);
            // Metadata is copied only on creation. Existing tables are not updated from it here.
            if (metadata != null) {
                copyTableAssetMetadata(metadata, table);
            }
            m_tableDao.persist(table);
            eventTopicToRaise = Topic.TABLE_CREATED;
        }
        // Group and ungroup operations stop once the table row exists. Columns, source mappings
        // and events are skipped, even for a newly created table.
        if (isGroupOperation) {
            return table;
        }
        boolean columnChanged = persistColumnsForTable(siteId, table, isNewTable, columnParamsList, isGroupOperation);
        // A new table keeps TABLE_CREATED. Column changes upgrade the topic to TABLE_UPDATED only
        // for an existing table.
        if (columnChanged && !isNewTable) {
            eventTopicToRaise = Topic.TABLE_UPDATED;
        }
        if (createMappings(table, source, params.getSourceType())) {
            // The permission-set change is published for the table's database, not the table
            // itself, with an empty set.
            m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
                    new PermissionSetEventParams(table.getDatabaseId(),
                            com.elverel.domain.content.AuthorizableType.Database, siteId, new HashSet<>()));
            // A new source mapping keeps any topic already chosen. Otherwise, a mapping-only
            // change still raises TABLE_UPDATED.
            eventTopicToRaise = (eventTopicToRaise != null) ? eventTopicToRaise : Topic.TABLE_UPDATED;
        }
        // At most one table event is published per call. Its change type is always
        // CHILD_COLUMN_CHANGED, even for a creation or a mapping-only change.
        if (eventTopicToRaise != null) {
            m_vizportalNotificationService.publish(eventTopicToRaise,
                    new TableEventParams.Builder()
                            .setTableId(table.getId())
                            .setSiteId(table.getSiteId())
                            .setName(table.getName())
                            .setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CHILD_COLUMN_CHANGED))
                            .build());
        }
        return table;
    }

    public ITable createOrUpdateTable(IAuthenticatedUser user, TableParams params) {
        return createOrUpdateTable(user, params, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Instrumented("service.databaseservice.createOrUpdateTable")
    public ITable createOrUpdateTable(IAuthenticatedUser user, TableParams params, boolean isGroupUngroupOperation) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        // The source is resolved as the site's service process user, not as the caller.
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IContentItem source = getSourceOrFail(serviceProcessUser, params.getSourceType(), params.getSourceId());
        // No metadata is passed, so a table created through this path gets no description or
        // contact.
        CreatedOrFetchedTable result = createOrUpdateWithGroupOption(user, params, isGroupUngroupOperation,
                source, params.getColumns(), null);
        return createTableImpl(result.getTableAsset());
    }

    // Un-tombstones the table unless its database is tombstoned for a reason other than republishing.
    private void checkCreateOrUpdateTombstonedTable(TableAsset table) {
        if (table.getIsTombstoned()) {
            DatabaseAsset database = m_databaseDao.findById(table.getDatabaseId(), table.getSiteId());
            if (!database.getIsTombstoned() || database.getTombstonedReason() != null
                    && database.getTombstonedReason().equals(DatabaseAsset.TombstoneReason.contentRepublished)) {
                table.setIsTombstoned(false);
            }
        }
    }

    CreatedOrFetchedTable createOrUpdateWithGroupOption(
            IAuthenticatedUser user,
            TableParams tableParams,
            boolean isGroupUngroupOperation,
            IContentItem source,
            List<ColumnParams> columnParamsList,
            TableAssetMetadata sourceMetadata) {

        TableAsset table = getTableEntity(tableParams);

        boolean isNewTable = table == null;
        int siteId = user.getSiteId();
        table = persistTableWithProperties(table, tableParams, siteId, columnParamsList, source,
                isGroupUngroupOperation, sourceMetadata);
        // This runs for group operations too, so a table created by a group operation still
        // receives default permissions.
        applyPermissionsToTable(isNewTable, siteId, table.getId());

        return new CreatedOrFetchedTable(table, isNewTable);
    }

    /**
     * Returns true if any field differed. Objects.equals makes the comparison null-safe, and a
     * null in the source overwrites a non-null value in the destination.
     */
    boolean copyTableAssetMetadata(TableAssetMetadata source, TableAsset destination) {
        boolean changed = false;
        if (!Objects.equals(destination.getDescription(), source.getDescription())) {
            destination.setDescription(source.getDescription());
            changed = true;
        }
        if (!Objects.equals(destination.getContactId(), source.getContactId())) {
            destination.setContactId(source.getContactId());
            changed = true;
        }
        if (!Objects.equals(destination.getContactType(), source.getContactType())) {
            destination.setContactType(source.getContactType());
            changed = true;
        }
        return changed;
    }

    private void applyPermissionsToTable(
            boolean isNewTable, int siteId, int tableId) {
        // Existing tables keep whatever permissions they already have. Defaults are applied only
        // on creation.
        if (!isNewTable) {
            return;
        }

        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        m_authorizationService.setDefaultPermissions(
                serviceProcessUser, siteId, AuthorizableType.TABLE, tableId);
    }

    private boolean createMappings(
            TableAsset table,
            IContentItem source,
            SourceType sourceType) {


        TableSource tableSource =
                m_tableSourceDao.findBySiteIdTableIdAndSourceId(
                        table.getSiteId(),
                        table.getId(),
                        sourceType,
                        source.getId());

        // An existing table-to-source link is never duplicated. Returning false here suppresses
        // the permission-set notification.
        if (tableSource != null) {
            return false;
        }

        tableSource = new TableSource();
        tableSource.setTableId(table.getId());
        tableSource.setSourceId(source.getId());
        tableSource.setSourceType(sourceType);
        tableSource.setSiteId(table.getSiteId());
        m_tableSourceDao.persist(tableSource);
        return true;
    }

    private IContentItem getSourceOrFail(
            IAuthenticatedUser serviceAccount, SourceType sourceType, int sourceId) {
        ContentType contentType = SourceType.convertToContentType(sourceType);
        return m_serverContentService.getItemById(serviceAccount, contentType, sourceId);

    }

    boolean persistColumnsForTable(int siteId, TableAsset table, boolean isNewTable,
            List<ColumnParams> columnParamsList, boolean isGroupUngroupOperation) {
        boolean columnChanged = false;
        // A new table always reports a change, even when the column list is empty.
        if (isNewTable) {
            for (ColumnParams columnParams : columnParamsList) {
                persistColumnWithProperties(siteId, table, null, columnParams, isGroupUngroupOperation);
            }
            columnChanged = true;
        } else {
            List<ColumnAsset> existingColumns = m_columnDao.findBySiteIdAndTableId(siteId, table.getId());
            Map<String, ColumnAsset> propertiesToColumn = new HashMap<>();
            // Existing columns are keyed by name only. If two columns share a name, the later one
            // wins. Existing columns absent from the params are left untouched here.
            for (ColumnAsset columnAsset : existingColumns) {
                propertiesToColumn.put(columnAsset.getName(), columnAsset);
            }
            for (ColumnParams columnParams : columnParamsList) {
                ColumnAsset existingColumn = propertiesToColumn.get(columnParams.getName());
                columnChanged |= persistColumnWithProperties(siteId, table, existingColumn, columnParams,
                        isGroupUngroupOperation);
            }
        }
        return columnChanged;
    }

    void tombstoneColumns(IAuthenticatedUser authenticatedUser, Collection<ColumnAsset> columns, boolean tombstone,
            boolean detach) {
        m_columnDao.tombstoneTableColumns(authenticatedUser.getSiteId(), columns, tombstone, detach);
    }

    void tombstoneColumns(IAuthenticatedUser authenticatedUser, Integer tableId, boolean tombstone) {
        m_columnDao.tombstoneTableColumns(authenticatedUser.getSiteId(), tableId.intValue(), tombstone);
    }

    void tombstoneTables(IAuthenticatedUser authenticatedUser, Collection<TableAsset> tables, boolean tombstone,
            boolean detach) {
        m_tableDao.tombstoneDatabaseTables(authenticatedUser.getSiteId(), tables, tombstone, detach);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ITable updateTable(IAuthenticatedUser user, String tableLuid, TableUpdateParams params) {
        // The public entry point always uses a non-group operation and searches only untombstoned
        // tables.
        return updateTable(user, tableLuid, params, false, false);
    }

    ITable updateTable(IAuthenticatedUser user, String tableLuid, TableUpdateParams params,
            boolean isGroupUngroupOperation, boolean isTombstoned) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        TableAsset table = m_tableDao.findByLuid(user.getSiteId(), tableLuid, isTombstoned);
        throwNotFoundIfNull(table, ContentType.TABLE, tableLuid);
        return createTableImpl(updateTable(user, table, params, isGroupUngroupOperation));
    }

}
