package com.elverel.domain.content.databases;

import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.FeatureFlags;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.columns.ColumnImpl;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.content.databases.search.IDatabaseSearchService;
import com.elverel.domain.content.flows.dao.IFlowRuntimeOwnerDao;
import com.elverel.domain.content.flows.entity.FlowRuntimeOwner;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableImpl;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.tables.permissions.TableActionsPermissionsHelper;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {

    private final IAppConfig m_app;
    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IColumnAssetDao m_columnDao;
    private final DatabaseActionsPermissionsHelper m_databaseActionsPermissionsHelper;
    private final TableActionsPermissionsHelper m_tableActionsPermissionsHelper;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IServerContentService m_serverContentService;
    private final ITableAssetSourceDao m_tableSourceDao;
    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final ISiteSettingsService m_siteSettingService;
    private final ISiteService m_siteService;
    private final ILockService m_lockService;
    private final CanonicalizationHelper m_canonicalizationHelper;
    private final DatabaseTypeHelper m_databaseTypeHelper;
    private final IFlowRuntimeOwnerDao m_flowRuntimeOwnerDao;
    private final ITagService m_tagService;
    private final ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> m_contactSetterDatabaseAsset;
    private final ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> m_contactSetterTableAsset;
    private final GroupDatabase m_groupDatabase;
    private final GroupDatabaseTables m_groupDatabaseTables;
    private final IDatabaseSearchService m_databaseSearchService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final DatabaseAssetDeleter m_databaseAssetDeleter;
    private final TombstoneAsset m_tombstoneAsset;
    private final IProjectService m_projectService;
    private final IFeatureFlagService m_featureFlagService;


    @Override
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return false;
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    @Override
    public SetMultimap<Integer, Integer> getContentIdToUpstreamOwnerIds(
        IAuthenticatedUser svcProcessUser,
        com.elverel.domain.content.AuthorizableType contentType,
        Collection<Integer> contentIds) {

        // Without flow output derived permissions there are no upstream owners
        if (!FeatureFlags.isFeatureFlagSet(m_app, "FlowOutputDerivedPermissions")) {
            // When the flow-output flag is off this returns an empty, mutable multimap before any
            // other check runs. So a non-table contentType does not throw in that case, and no
            // permission or site lookup happens.
            return MultimapBuilder.hashKeys().hashSetValues().build();
        }

        checkExternalContentFeatureFlag();
        // Only tables have upstream owners. Any other authorizable type is rejected, but only
        // after both feature-flag checks have passed.
        if (contentType != com.elverel.domain.content.AuthorizableType.Table) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "getUpstreamOwnerIds can only be called for tables.");
        }

        checkServiceProcessUserPermissions(svcProcessUser);

        // The lookup is scoped to the site of the service process user, not to any site implied by
        // the content ids. Ids from another site yield no entries.
        final int siteId = svcProcessUser.getSiteId();

        final List<FlowRuntimeOwner> upstreamOwners =
            m_flowRuntimeOwnerDao.getFlowRuntimeOwnersForTableIds(siteId, contentIds);

        // Set values mean duplicate (table, owner) rows collapse to one. Rows (7,3), (7,3), (7,5)
        // give 7 -> {3, 5}. Tables with no owner rows are absent as keys, so callers see an empty
        // set for them rather than a stored entry.
        final SetMultimap<Integer, Integer> tableIdToUpstreamOwnerIds
            = MultimapBuilder.hashKeys().hashSetValues().build();

        for (final FlowRuntimeOwner owner : upstreamOwners) {
            tableIdToUpstreamOwnerIds.put(owner.getTableId(), owner.getOwnerId());
        }

        return tableIdToUpstreamOwnerIds;
    }

    /**
     * The single-argument create and getTags variants each issue one tag query per item. For many
     * items, fetch tags once through getTags(List, ContentType) and use the two-argument
     * constructors.
     */
    private DatabaseImpl createDatabaseImpl(DatabaseAsset database) {
        return new DatabaseImpl(database, getTags(database));
    }

    /**
     * Takes tags already fetched, so no tag query is made here.
     */
    private DatabaseImpl createDatabaseImpl(DatabaseAsset database, Set<String> tags) {
        return new DatabaseImpl(database, tags);
    }

    private TableImpl createTableImpl(TableAsset table) {
        return new TableImpl(table, getTags(table));
    }

    private TableImpl createTableImpl(TableAsset table, Set<String> tags) {
        return new TableImpl(table, tags);
    }

    private ColumnImpl createColumnImpl(ColumnAsset column, TableAsset table) {
        return new ColumnImpl(column, table, getTags(column));
    }

    private Set<String> getTags(final DatabaseAsset database) {
        return m_tagService.getTagsForContent(database.getId().intValue(), ContentType.DATABASE);
    }

    private Set<String> getTags(final TableAsset table) {
        return m_tagService.getTagsForContent(table.getId().intValue(), ContentType.TABLE);
    }

    private Set<String> getTags(final ColumnAsset column) {
        return m_tagService.getTagsForContent(column.getId().intValue(), ContentType.COLUMN);
    }

    /**
     * Batch form: one tag-service call for all ids of one content type. The result is keyed by
     * content id.
     */
    private Map<Integer, Set<String>> getTags(final List<Integer> contentIds, final ContentType contentType) {
        return m_tagService.getTagsForContent(contentIds, contentType);
    }

    /**
     * Any Exception, checked or unchecked, rolls back the transaction. With REQUIRED the grouping
     * joins a caller's open transaction, so a failure here also rolls back the caller's earlier
     * work in that transaction.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public IDatabase groupDatabases(IAuthenticatedUser user, Set<String> databaseLuids, String primaryDatabaseLuid) {
        return m_groupDatabase.execute(user, databaseLuids, primaryDatabaseLuid);
    }

    /**
     * Same transaction rules as groupDatabases: any Exception rolls back, and an enclosing
     * transaction is joined rather than a new one started.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public Set<String> ungroupDatabase(IAuthenticatedUser user, String ungroupedDatabaseLuid, boolean copyMetadata) {
        return m_groupDatabaseTables.execute(user, ungroupedDatabaseLuid, copyMetadata);
    }

    @Override
    public int getTotalDatabaseCount(IAuthenticatedUser authUser, Optional<Integer> siteId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser, siteId);

        // An empty siteId counts across all sites. Math.toIntExact throws ArithmeticException if
        // the long count exceeds Integer.MAX_VALUE, instead of wrapping to a negative value.
        return siteId.map(it -> Math.toIntExact(m_databaseDao.getCountBySiteId(it)))
            .orElseGet(() -> Math.toIntExact(m_databaseDao.getAllCount()));
    }

    @Override
    public int getTotalTableCount(IAuthenticatedUser authUser, Optional<Integer> siteId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser, siteId);

        // Same rules as getTotalDatabaseCount: empty siteId means every site, and a count above
        // Integer.MAX_VALUE throws rather than wrapping.
        return siteId.map(it -> Math.toIntExact(m_tableDao.getCountBySiteId(it)))
            .orElseGet(() -> Math.toIntExact(m_tableDao.getAllCount()));
    }

    /**
     * Returns a pair containing a list of Database objects and Table objects, given a list of
     * filtered sourceIds.
     *
     * @param user The user for the request.
     * @param sourceIds Filtered sourceIds
     * @param sourceType SourceType of the sources
     * @param isEmbeddedFilter An optional filter for the returned databases
     * @return Pair of the list of databases and the list of tables
     */
    @Override
    public Pair<List<IDatabase>, List<ITable>> getDatabaseAndTablesForSources(final IAuthenticatedUser user,
            final Set<Integer> sourceIds, final SourceType sourceType, final Boolean isEmbeddedFilter) {
        // The permission check runs before the feature-flag check here, the reverse of the other
        // read methods.
        checkServiceProcessUserPermissions(user);
        checkExternalContentFeatureFlag();

        // Table ids are gathered into a set, so a table linked to several of the given sources is
        // fetched and returned once.
        Set<Integer> tableIds = m_tableSourceDao.findForSources(user.getSiteId(), sourceIds, sourceType)
            .stream().map(TableSource::getTableId)
            .collect(Collectors.toSet());

        List<TableAsset> tableAssets = m_tableDao.findByIds(tableIds);
        // These tables are built with null tags, so no tag query is made for them.
        List<ITable> tables = tableAssets.stream().map(it -> new TableImpl(it, null)).collect(Collectors.toList());

        // Databases come only from tables that were found. A source with no table rows contributes
        // no database, and a database shared by several tables appears once.
        Set<Integer> databaseIds = tableAssets.stream().map(TableAsset::getDatabaseId).collect(Collectors.toSet());
        List<DatabaseAsset> databaseAssets = m_databaseDao.findByIds(databaseIds);
        List<IDatabase> databases = databaseAssets.stream().map(it -> new DatabaseImpl(it, null)).collect(Collectors.toList());

        // A null filter means no filtering: every database and table found is returned.
        if (isEmbeddedFilter == null) {
            return Pair.of(databases, tables);
        }

        // Tables survive only if their parent database passed the filter. With filter true,
        // embedded database 1 and non-embedded database 2, the tables of database 2 are dropped
        // along with it.
        List<IDatabase> filteredDatabases = databases.stream().filter(d -> d.getIsEmbedded() == isEmbeddedFilter.booleanValue()).collect(Collectors.toList());
        List<Integer> filteredDatabaseIds = filteredDatabases.stream().map(IDatabase::getId).collect(Collectors.toList());
        List<ITable> filteredTables = tables.stream().filter(t -> filteredDatabaseIds.contains(t.getDatabaseId())).collect(Collectors.toList());

        return Pair.of(filteredDatabases, filteredTables);
    }

    @Override
    public Collection<ITable> getTablesByDatabaseIds(final IAuthenticatedUser authenticatedUser, final List<Integer> databaseIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authenticatedUser);
        // Lookup is limited to the caller's site, so database ids from another site return no
        // tables.
        List<TableAsset> tableAssets = m_tableDao.findByDatabaseIds(authenticatedUser.getSiteId(), databaseIds);
        return tableAssets.stream().map(it -> new TableImpl(it, null)).collect(Collectors.toList());
    }

    // Removes sortOrderClauses that the user isn't allowed to sort on based on
    // visibility
    private List<SortOrderClause> getSanitizedSortOrderClausesForVisibility(List<SortOrderClause> sortOrderClauses, IAuthenticatedUser authenticatedUser) {
        // Null stays null, so "no sort requested" remains distinct from an empty list. An empty
        // input gives an empty list.
        if (sortOrderClauses == null) {
            return null;
        }

        List<SortOrderClause> list = new ArrayList<>();

        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            boolean isAllowed = true;
            // Only "ownerName" clauses are ever removed, and only for users who cannot query other
            // users. All other clauses keep their original order.
            if (sortOrderClause.fieldShortName.equals("ownerName") && !m_authorizationService.canUserQueryOtherUsers(authenticatedUser)) {
                isAllowed = false;
            }

            if (isAllowed) {
                list.add(sortOrderClause);
            }
        }

        return list;
    }

    void detach(TableAsset asset) {
        m_tableDao.detach(asset);
    }

    void detach(ColumnAsset asset) {
        m_columnDao.detach(asset);
    }

    @Autowired
    public DatabaseService(IAppConfig app,
                            IDatabaseAssetDao databaseDao,
                            ITableAssetDao tableDao,
                            IColumnAssetDao columnDao,
                            DatabaseActionsPermissionsHelper databaseActionsPermissionsHelper,
                            TableActionsPermissionsHelper tableActionsPermissionsHelper,
                            IAuthorizationService authorizationService,
                            IUserService userService,
                            IVizportalNotificationService vizportalNotificationService,
                            IServerContentService serverContentService,
                            ITableAssetSourceDao tableSourceDao,
                            DatabaseServiceHelper databaseServiceHelper,
                            ISiteSettingsService siteSettingService,
                            ISiteService siteService,
                            ILockService lockService,
                            CanonicalizationHelper canonicalizationHelper,
                            DatabaseTypeHelper databaseTypeHelper,
                            IFlowRuntimeOwnerDao flowRuntimeOwnerDao,
                            ITagService tagService,
                            ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> contactSetterDatabaseAsset,
                            ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> contactSetterTableAsset,
                            GroupDatabase groupDatabase,
                            GroupDatabaseTables groupDatabaseTables,
                            IDatabaseSearchService databaseSearchService,
                            IDatabaseServiceFeatures databaseServiceFeatures,
                            IPendingItemsTrackerFactory trackerFactory,
                            DatabaseAssetDeleter databaseAssetDeleter,
                            TombstoneAsset tombstoneAsset,
                            IProjectService projectService,
                            IFeatureFlagService featureFlagService) {
        m_app = app;
        m_databaseDao = databaseDao;
        m_tableDao = tableDao;
        m_columnDao = columnDao;
        m_databaseActionsPermissionsHelper = databaseActionsPermissionsHelper;
        m_tableActionsPermissionsHelper = tableActionsPermissionsHelper;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_vizportalNotificationService = vizportalNotificationService;
        m_serverContentService = serverContentService;
        m_tableSourceDao = tableSourceDao;
        m_databaseServiceHelper = databaseServiceHelper;
        m_siteSettingService = siteSettingService;
        m_siteService = siteService;
        m_lockService = lockService;
        m_canonicalizationHelper = canonicalizationHelper;
        m_databaseTypeHelper = databaseTypeHelper;
        m_flowRuntimeOwnerDao = flowRuntimeOwnerDao;
        m_tagService = tagService;
        m_contactSetterDatabaseAsset = contactSetterDatabaseAsset;
        m_contactSetterTableAsset = contactSetterTableAsset;
        m_groupDatabase = groupDatabase;
        m_groupDatabaseTables = groupDatabaseTables;
        m_databaseSearchService = databaseSearchService;
        m_databaseServiceFeatures = databaseServiceFeatures;
        m_trackerFactory = trackerFactory;
        m_databaseAssetDeleter = databaseAssetDeleter;
        m_tombstoneAsset = tombstoneAsset;
        m_projectService = projectService;
        m_featureFlagService = featureFlagService;
    }
}
