package com.elverel.domain.content.databases;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Serves databases, tables and columns as content items. Nearly every entry point first checks the
 * ExternalContent flag, then either requires a service process user or checks read capability.
 */
@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {
    private final IAppConfig m_app;

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;

    private final IAuthorizationService m_authorizationService;

    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final ISiteSettingsService m_siteSettingService;
    private final CanonicalizationHelper m_canonicalizationHelper;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final IProjectService m_projectService;

    /**
     * Column reads are authorized on their parent tables, so read access to every table behind the
     * found columns is required. Luids that match no column on the user's site are dropped, so the
     * result can be shorter than the input.
     */
    @Override
    public List<Integer> getColumnIdsByLuids(final IAuthenticatedUser user, final List<String> luids)
    {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "column luids cannot be null or empty");
        }
        checkExternalContentFeatureFlag();

        // Find all column ids for given luids
        FilterParams filterParams = new FilterParams(ImmutableList.of(
                new FilterClause("luid", FilterClause.Operator.IN, luids),
                new FilterClause("siteId", FilterClause.Operator.EQUALS, Integer.toString(user.getSiteId()))));
        List<ColumnAsset> columns = m_columnDao.getColumns(filterParams, null, null);
        List<Integer> columnIds = new ArrayList<>();
        Set<Integer> tableIds = new HashSet<>();
        for (ColumnAsset column : columns) {
            columnIds.add(column.getId());
            tableIds.add(column.getTableId());
        }

        // Check permission to see the relevant tables.
        if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContents(Integer.valueOf(user.getUserId()), AuthorizableType.TABLE, new ArrayList<>(tableIds), Cap.read))
        {
            // A denied read is reported as column not found, the same as a missing column.
            throw new UserCannotSeeException(CommonErrorCode.COLUMN_NOT_FOUND,
                    String.format("User [%s] does not have permission to see column with luids [%s].", user.getUserId(), luids));
        }

        return columnIds;
    }

    @Override
    public Map<Integer, Boolean> getTableIdToIsEmbedded(final IAuthenticatedUser svcProcess, final List<Integer> tableIds)
    {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

        final List<TableAsset> tableEntities = m_tableDao.findByIds(tableIds);

        final List<Integer> databaseIds = tableEntities.stream().map(TableAsset::getDatabaseId).collect(Collectors.toList());

        // Tables whose database is not returned here are left out of the result. Collectors.toMap
        // throws on a duplicate database id or a null isEmbedded value.
        final Map<Integer, Boolean> databaseIdToIsEmbedded = m_databaseDao.findByIds(databaseIds)
                .stream()
                .collect(Collectors.toMap(DatabaseAsset::getId, DatabaseAsset::getIsEmbedded));

        // Keyed by table id, so each table appears at most once.
        return tableEntities.stream()
                .filter(table -> databaseIdToIsEmbedded.containsKey(table.getDatabaseId()))
                .collect(Collectors.toMap(TableAsset::getId, table -> databaseIdToIsEmbedded.get(table.getDatabaseId())));
    }

    @Override
    public List<IColumn> getColumnsForTable(IAuthenticatedUser svcProcess, int tableId)
    {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

        // Both lookups are scoped to the caller's site, so ids from another site find nothing.
        List<ColumnAsset> columnEntities = m_columnDao.findBySiteIdAndTableId(
                svcProcess.getSiteId(), tableId);

        TableAsset table = m_tableDao.findBySiteIdAndId(svcProcess.getSiteId(), tableId);

        return wrapColumns(columnEntities, table);
    }

    @Override
    public List<Pair<String, String>> getColumnNamesAndDescriptionsForTable(IAuthenticatedUser svcProcess,
                                                                            int tableId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

        // The pairs follow the order the DAO returns the columns in. This path skips the table
        // lookup that getColumnsForTable does.
        List<ColumnAsset> columnEntities = m_columnDao.findBySiteIdAndTableId(
                svcProcess.getSiteId(), tableId);

        // Map to a list of pairs.
        return columnEntities.stream()
                .map(c -> Pair.of(c.getName(), c.getDescription()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the column entities of a table asset, tombstoned columns included.
     *
     * Does *not* check the feature flag or any permissions.
     *
     * @param svcProcess - the user whose site the columns are looked up on.
     * @param table - the table to get columns for
     * @return a list of columns on the table.
     */
    List<ColumnAsset> getColumnEntitiesForTableAsset(IAuthenticatedUser svcProcess, TableAsset table)
    {
        return m_columnDao.findBySiteIdAndTableIdIncludeTombstoned(svcProcess.getSiteId(), table.getId());
    }

    /**
     * Check the external content feature flag
     */
    private void checkExternalContentFeatureFlag()
    {
        // The flag is read from app config on every call, so a change takes effect without
        // restarting this bean.
        if (!m_app.getBool("features.ExternalContent"))
        {
            throw new FeatureNotEnabledException("External content feature disabled on site");
        }
    }

    /**
     * Checks the feature flag for group db dedupe
     */
    private void checkGroupDatabaseFeatureFlag()
    {
        checkExternalContentFeatureFlag();
        if (!m_app.getBool("features.MergeDedupeDatabases"))
        {
            throw new FeatureNotEnabledException("Merge dedupe disabled on site");
        }
    }

    /**
     * Check if cataloging is enabled on the site
     */
    private void checkCatalogingEnabled(final IAuthenticatedUser user)
    {
        if (!m_siteSettingService.isCatalogingEnabled(user, user.getSiteId()))
        {
            throw new ForbiddenOperationException(DatabaseErrorCode.CATALOGING_NOT_ENABLED,
                    "Cataloging disabled on site.");
        }
    }

    /**
     * Check if user is an admin
     */
    private void checkIsAdmin(final IAuthenticatedUser user)
    {
        // Either site or system admin passes. A service process user alone does not.
        if (!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to act on this database.");
        }
    }

    /**
     * Null-safe. Unlike checkIsAdmin, it also counts a service process user as an admin.
     */
    private boolean isAdmin(final IAuthenticatedUser user) {
        if (user == null)
        {
            return false;
        }
        return (user.isSiteAdmin()
                || user.isSystemAdmin()
                || user.isServiceProcessUser());
    }

    @Override
    public ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForDatabases(IAuthenticatedUser svcProcess,
                                                                                           Set<Integer> databaseIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);
        return m_databaseServiceHelper.getDownstreamSourcesAndProjectsForDatabases(svcProcess, databaseIds);
    }

    @Override
    public ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjectsForTables(final IAuthenticatedUser svcProcess,
                                                                                        final Set<Integer> tableIds)
    {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);
        return m_databaseServiceHelper.getDownstreamSourcesAndProjectsForTables(svcProcess, tableIds);
    }

    @Override
    public IColumn getColumn(final IAuthenticatedUser user, final int columnId)
    {
        checkExternalContentFeatureFlag();

        ColumnAsset column = m_columnDao.findBySiteIdAndId(user.getSiteId(), columnId);
        throwNotFoundIfNull(column, ContentType.COLUMN, columnId);

        // The not-found check comes first, so column is non-null here. The read check is on the
        // owning table, not on the column itself.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE, column.getTableId(), Cap.read);

        TableAsset table = m_tableDao.findBySiteIdAndId(user.getSiteId(), column.getTableId());

        return createColumnImpl(column, table);
    }

    @Override
    public void executeCanonicalizationChange(final IAuthenticatedUser svcProcessUser,
                                              final CanonicalizationChangeType changeType) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcessUser);

        m_canonicalizationHelper.executeCanonicalizationChange(svcProcessUser, changeType);
    }

    /**
     * Rolls back on checked exceptions as well as unchecked ones. REQUIRED joins the caller's
     * transaction if there is one.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addDatabaseTags(final IAuthenticatedUser user, final int databaseId, final Set<String> tags)
    {
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addTableTags(final IAuthenticatedUser user, final int tableId, final Set<String> tags)
    {
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addColumnTags(final IAuthenticatedUser user, final int columnId, final Set<String> tags)
    {
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeDatabaseTags(final IAuthenticatedUser user, final int databaseId, final Set<String> tags)
    {
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeTableTags(final IAuthenticatedUser user, final int tableId, final Set<String> tags)
    {
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeColumnTags(final IAuthenticatedUser user, final int columnId, final Set<String> tags)
    {
    }

    /**
     * getItemById accepts only the types listed here.
     */
    @Override
    public List<ContentType> handledContentTypes() {
        return ImmutableList.of(
                ContentType.DATABASE,
                ContentType.TABLE,
                ContentType.COLUMN
        );
    }

    /**
     * The type is validated up front, so the switch's default branch is never reached. A null
     * lookup result becomes a not-found error rather than a null return.
     */
    @Override
    public IContentItem getItemById(final IAuthenticatedUser authUser, final ContentType contentType, final int contentId) {
        if (!handledContentTypes().contains(contentType)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Database Service does not handle content type " + contentType);
        }
        Object o = null;
        switch (contentType) {
            case DATABASE:
                o = findById(authUser, contentId);
                break;
            case TABLE:
                o = getTable(authUser, contentId);
                break;
            case COLUMN:
                o = getColumn(authUser, contentId);
                break;
            default:
                break;
        }
        throwNotFoundIfNull(o, contentType, contentId);
        return (IContentItem) o;
    }

    @Override
    public IContentItem getByLuid(final IAuthenticatedUser authUser, final ContentType contentType, final UUID luid) {
        // Returns null when nothing matches the luid or the match is not on the user's site.
        return this.getContentItems(authUser, contentType, Set.of(luid)).stream().findAny().orElse(null);
    }

    @Override
    public IContentItem createContent(
            final IAuthenticatedUser authUser,
            final String name,
            final IContentItem container,
            final UUID luid
    ) {
        throw new NotImplementedException("createContent not implemented");
    }

    public Collection<IContentItem> getContentItems(final IAuthenticatedUser user,
                                                    final ContentType contentType,
                                                    final Collection<UUID> luids) {
        // The feature flag is checked before the luids, so a disabled feature is reported even
        // when the luids are invalid.
        checkExternalContentFeatureFlag();
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS,
                    "content luids cannot be null or empty");
        }
        // Results are gathered into a set, so input order is not kept. Luids with no match on the
        // user's site are silently omitted.
        switch (contentType) {
            case DATABASE:
                return getDatabases(user, luids);
            case TABLE:
                return getTables(user, luids);
            case COLUMN:
                return getColumns(user, luids);
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
    }

    private Collection<IContentItem> getDatabases(final IAuthenticatedUser user, final Collection<UUID> luids) {
        List<DatabaseAsset> databases = m_databaseDao.findByLuids(user.getSiteId(), new ArrayList<>(luids));
        List<Integer> databaseIds = databases.stream()
                .map(DatabaseAsset::getId)
                .collect(Collectors.toList());
        // Service process users bypass the read check. Everyone else needs read on every database
        // found.
        if (!user.isServiceProcessUser()
                && !m_authorizationService
                .userHasCapabilityForContents(user, AuthorizableType.DATABASE, databaseIds, Cap.read)
        ) {
            throw new UserCannotSeeException(CommonErrorCode.DATABASE_NOT_FOUND);
        }
        return databases.stream().map(this::createDatabaseImpl).collect(Collectors.toSet());
    }

    private Collection<IContentItem> getTables(final IAuthenticatedUser user, final Collection<UUID> luids) {
        List<TableAsset> tables = m_tableDao.findByLuids(user.getSiteId(), new ArrayList<>(luids));
        List<Integer> tableIds = tables.stream().map(TableAsset::getId).collect(Collectors.toList());
        // Service process users bypass the read check. Everyone else needs read on every table
        // found.
        if (!user.isServiceProcessUser()
                && !m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.TABLE, tableIds, Cap.read)
        ) {
            throw new UserCannotSeeException(CommonErrorCode.TABLE_NOT_FOUND);
        }
        return tables.stream().map(this::createTableImpl).collect(Collectors.toSet());
    }

    private Collection<IContentItem> getColumns(final IAuthenticatedUser user, final Collection<UUID> luids) {
        List<ColumnAsset> columns = m_columnDao.findByLuids(user.getSiteId(), new ArrayList<>(luids));
        // Duplicate table ids are removed, so each table is authorized and loaded once.
        List<Integer> tableIds = columns.stream()
                .map(ColumnAsset::getTableId)
                .distinct()
                .collect(Collectors.toList());
        if (!user.isServiceProcessUser()
                && !m_authorizationService
                .userHasCapabilityForContents(user, AuthorizableType.TABLE, tableIds, Cap.read)
        ) {
            throw new UserCannotSeeException(CommonErrorCode.COLUMN_NOT_FOUND);
        }
        // A column whose table is not found here is wrapped with a null table.
        Map<Integer, TableAsset> tablesById = m_tableDao.findByIds(tableIds, false).stream()
                .collect(Collectors.toMap(TableAsset::getId, Function.identity()));
        return columns.stream().map(c -> createColumnImpl(c, tablesById.get(c.getTableId()))).collect(Collectors.toSet());
    }

    public void deleteContent(final IAuthenticatedUser authUser, final UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    /**
     * Only service process users may call this. The result holds database content ids only.
     */
    @Override
    public List<Integer> getContentIdsForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds, final int siteId, final int startId, final int maxItems) {
        // This method does not account for startId or maxItems, it will load all content at once.

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }
        // When the databases-in-projects feature is off, this returns an empty list instead of
        // throwing. Ids are concatenated per project without de-duplication.
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            return projectIds.stream().flatMap(projectId -> m_projectService.getProjectContentIds(
                    user,
                    projectId,
                    ContentType.DATABASE).stream()).collect(Collectors.toList());
        } else {
            return ImmutableList.of();
        }
    }
}
