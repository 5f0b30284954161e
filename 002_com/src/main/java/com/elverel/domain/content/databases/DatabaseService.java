/*
 * Serves as the domain service for external databases, their tables and their columns: it looks
 * up, creates, updates and deletes the stored assets, and wraps each one with its tags into
 * DatabaseImpl, TableImpl or ColumnImpl results. Many public entry points first check the
 * external-content switch, then either a site-scope check for service-process callers or a
 * per-item capability check through the authorization service. Create paths canonicalize the
 * database params, take a blocking lock keyed by site and type fields, find or persist the row,
 * and then publish created, updated or deleted events. Permission data for embedded databases
 * comes from their parent content. For other databases and tables it combines the item's own VIEW
 * permission set with sets derived from its table sources. A group/ungroup flag threaded through
 * the package-level methods suppresses most events, and grouping and asset deletion are handed to
 * helper beans.
 */
package com.elverel.domain.content.databases;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.permissions.DatabaseActionsPermissionsHelper;
import com.elverel.domain.content.databases.search.IDatabaseSearchService;
import com.elverel.domain.content.flows.dao.IFlowRuntimeOwnerDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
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
import com.elverel.instrumentation.Instrumented;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.observation.Topic;
import java.util.ArrayList;
import java.util.Optional;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.tables.TableImpl;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.content.tables.observers.TableEventParams;
import java.util.Objects;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.columns.observers.ColumnEventParams;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.tables.exceptions.errorcodes.TableErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.content.ContactType;
import com.elverel.utils.UnicodeUtils;
import org.apache.commons.lang3.BooleanUtils;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.FilterClause;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.columns.ColumnImpl;
import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.columns.exceptions.errorcodes.ColumnErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.site.ISite;
import java.util.stream.Stream;
import com.elverel.aspects.search.TransactionLogger;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.utils.LUIDValidator;
import com.google.common.collect.ListMultimap;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.util.CollectionUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.flows.entity.FlowRuntimeOwner;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * A Spring bean that acts as the database service, the content permission provider and a content
 * provider at once, so generic lookups by content type and permission-data requests for databases
 * and tables reach the same DAOs and checks.
 */
@Component
public class DatabaseService implements IDatabaseService,
    IContentPermissionProvider, IContentProvider {

    /**
     * Config key read as an int each time a database, table or column description is set. A
     * trimmed description whose Unicode character count is above this value is rejected with a
     * type-specific "too long" error.
     */
    private static final String MAX_DESCRIPTION_LENGTH =
        "vizportal.max_description_length";

    // Setting that controls whether safe find is used when looking up databases by params.
    private static final String SAFE_FIND_ENABLED_SETTING = "databaseservice.safe_find_enabled";

    /**
     * Application config; it supplies the features.ExternalContent and
     * features.MergeDedupeDatabases switches, the safe-find property, the description limit and
     * vizportal.max_page_size.
     */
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

    /**
     * Injected lazily; it turns table sources into owner ids and permission set params, and
     * resolves permission sets and downstream items for parent content.
     */
    private final DatabaseServiceHelper m_databaseServiceHelper;

    private final ISiteSettingsService m_siteSettingService;

    private final ISiteService m_siteService;

    /**
     * Blocking string lock used by createDatabaseAssetIfNotExists, keyed by the site id and the
     * type-specific fields returned by m_databaseTypeHelper.
     */
    private final ILockService m_lockService;

    /**
     * Normalizes DatabaseParams before any lookup or lock, so that equivalent inputs find the same
     * row and take the same lock key.
     */
    private final CanonicalizationHelper m_canonicalizationHelper;

    private final DatabaseTypeHelper m_databaseTypeHelper;

    private final IFlowRuntimeOwnerDao m_flowRuntimeOwnerDao;

    private final ITagService m_tagService;

    /**
     * Sets or removes the contact on database rows and reports the old and new contact ids, which
     * updateDatabase copies into its DATABASE_UPDATED event.
     */
    private final ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> m_contactSetterDatabaseAsset;

    private final ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> m_contactSetterTableAsset;

    private final GroupDatabase m_groupDatabase;

    private final GroupDatabaseTables m_groupDatabaseTables;

    private final IDatabaseSearchService m_databaseSearchService;

    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    /**
     * Supplies the pending-items tracker used to schedule owner-change notifications after table
     * sources are deleted.
     */
    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * Performs the actual removal of tables, columns and embedded databases once this service has
     * checked the caller's delete permission.
     */
    private final DatabaseAssetDeleter m_databaseAssetDeleter;

    private final TombstoneAsset m_tombstoneAsset;

    private final IProjectService m_projectService;

    private final IFeatureFlagService m_featureFlagService;

    /**
     * Protected and not final, so a subclass can replace the logger; each instance gets its own
     * reference.
     */
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseService.class);

    @Autowired
    public DatabaseService(IAppConfig app,
                            IDatabaseAssetDao databaseDao,
                            ITableAssetDao tableDao,
                            IColumnAssetDao columnDao,
                            DatabaseActionsPermissionsHelper databaseActionsPermissionsHelper,
                            TableActionsPermissionsHelper tableActionsPermissionsHelper,
                            IAuthorizationService authorizationService,
                            IUserService userService,
                            @Lazy IVizportalNotificationService vizportalNotificationService,
                            @Lazy IServerContentService serverContentService,
                            ITableAssetSourceDao tableSourceDao,
                            @Lazy DatabaseServiceHelper databaseServiceHelper,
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

    /**
     * Pure delegation: the canonicalization helper maps each change type to the global setting
     * that records it.
     */
    public GlobalSetting.Setting getSettingNameForCanonicalizationChangeType(
        final IDatabaseService.CanonicalizationChangeType changeType)
    {
        return m_canonicalizationHelper.getSettingNameForCanonicalizationChangeType(changeType);
    }

    /**
     * Checks run in this order: feature switch, site-scoped lookup (a missing id throws
     * NotFoundException with DATABASE_NOT_FOUND), then the read check. A caller without read gets
     * UserCannotSeeException with the same DATABASE_NOT_FOUND code.
     */
    @Override
    public IDatabase getDatabase(final IAuthenticatedUser authUser, final int databaseId) {
        checkExternalContentFeatureFlag();
        final DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(
            authUser.getSiteId(),
            databaseId
        );

        verifyPermissions(
            authUser.isServiceProcessUser(),
            authUser.getUserId(),
            AuthorizableType.DATABASE,
            databaseId,
            Cap.read
        );

        return createDatabaseImpl(databaseAsset);
    }

    /** The database matching the params after canonicalization, or null when there is none. */
    private IDatabase getDatabaseImplByParamWithCanonicalization(DatabaseParams databaseParams) {
        final DatabaseAsset databaseAsset = getCanonicalizedDatabaseEntity(databaseParams);
        return databaseAsset == null ? null : createDatabaseImpl(databaseAsset);
    }

    /**
     * Canonicalizes the params again even if the caller already did, then lets the type helper
     * search the site with the safe-find option.
     */
    private DatabaseAsset getCanonicalizedDatabaseEntity(DatabaseParams databaseParams) {
        // Canonicalize the params before any find
        databaseParams = m_canonicalizationHelper.canonicalizeDatabaseParams(databaseParams);

        final int siteId = databaseParams.getSiteId();

        // An absent property yields true, so only an explicit false in config turns safe find off.
        final boolean safeFindEnabled =
            m_app.getProperty(SAFE_FIND_ENABLED_SETTING, Boolean.class).orElse(true);
        return m_databaseTypeHelper.findDatabaseByParams(siteId, databaseParams,
            safeFindEnabled);
    }

    /**
     * Resolves the ids of the database's tables, loads their table sources in the caller's site,
     * and lets the helper gather the owner ids of those sources. A database with no tables passes
     * an empty id set to the source DAO.
     */
    public Set<Integer> getAllDownstreamOwnerIdsForDatabase(final IAuthenticatedUser authUser, final int databaseId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);

        final Set<Integer> tableIds = new HashSet<>(
            m_tableDao.findIdsByDatabaseIds(Collections.singleton(databaseId)));

        final List<TableSource> tableSources = m_tableSourceDao
            .findBySiteIdAndTableIds(authUser.getSiteId(), tableIds);

        final Set<Integer> result = m_databaseServiceHelper.getAllOwnerIdsForTableSources(authUser,
            tableSources);

        return result;
    }

    /**
     * Same as the database variant, but it starts from the single table id, so no table-id lookup
     * is needed.
     */
    public Set<Integer> getAllDownstreamOwnerIdsForTable(final IAuthenticatedUser authUser, final int tableId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);

        // Use table source dao to find downstream owner ids
        final List<TableSource> tableSources = m_tableSourceDao
            .findBySiteIdAndTableIds(authUser.getSiteId(), Collections.singleton(tableId));

        final Set<Integer> result = m_databaseServiceHelper.getAllOwnerIdsForTableSources(authUser,
            tableSources);

        return result;
    }

    /**
     * Only the site-scope check runs; there is no feature-switch or capability check. An id that
     * is not in the caller's site gives null instead of an exception.
     */
    public IDatabase findById(final IAuthenticatedUser authUser, final int databaseId) {
        checkServiceProcessUserPermissions(authUser);
        final DatabaseAsset databaseAsset =
            m_databaseDao.findBySiteIdAndId(authUser.getSiteId(), databaseId);
        return databaseAsset == null ? null : createDatabaseImpl(databaseAsset);
    }

    /**
     * Null or empty input yields an empty map. Otherwise tags for all requested ids are fetched in
     * one call, tombstoned databases are dropped, and the rest are keyed by id.
     */
    public Map<Integer, IDatabase>  getDatabasesByIds(final IAuthenticatedUser authUser,
        final List<Integer> databasesIds) {

        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);

        // This map is returned only on the null or empty path; the other path returns the
        // collected stream map directly.
        Map<Integer, IDatabase> databaseAssetMap = new HashMap<>();
        if(databasesIds != null && !databasesIds.isEmpty()) {
            final Map<Integer, Set<String>> allDatabaseTags = m_tagService
                .getTagsForContent(databasesIds,
                ContentType.DATABASE);

            return m_databaseDao.findBySiteIdAndIds(authUser.getSiteId(), databasesIds)
                .stream()
                .filter(d -> !d.getIsTombstoned())
                .map(d -> createDatabaseImpl(d, allDatabaseTags.get(d.getId())))
                .collect(Collectors.toMap(IDatabase::getId, Function.identity()));
        }
        return databaseAssetMap;
    }

    /**
     * Retrieves the database matching the given databaseParams object
     *
     * @return the matching database
     */
    @Instrumented("service.databaseservice.getDatabaseByParam")
    public IDatabase getDatabaseByParam(final IAuthenticatedUser authUser,
        final DatabaseParams databaseParams)
    {
        // The site check uses the site id inside the params, so a non-service caller whose own
        // site differs is denied before any lookup. A null result skips the read check and is
        // returned as is.
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser, Optional.of(databaseParams.getSiteId()));
        final IDatabase database = getDatabaseImplByParamWithCanonicalization(databaseParams);
        if (database != null) {
            verifyPermissions(authUser.isServiceProcessUser(), authUser.getUserId(), AuthorizableType.DATABASE,
                database.getId(), Cap.read);
        }
        return database;
    }


    /**
     * When the external-content switch is off this returns two empty sets instead of throwing.
     * Example: sources map to tables 1 and 2 in embedded database 10 and table 3 in published
     * database 20; with isEmbeddedFilter true the result is ({10}, {1, 2}), and with null it is
     * ({10, 20}, {1, 2, 3}).
     */
    public Pair<Set<Integer>, Set<Integer>> getDatabaseAndTableIdsForSources (final IAuthenticatedUser authUser,
        final Set<Integer> sourceIds, final SourceType sourceType, final Boolean isEmbeddedFilter)
    {
        checkServiceProcessUserPermissions(authUser);
        if (!m_app.getBool("features.ExternalContent")) {
            return Pair.of(Collections.emptySet(), Collections.emptySet());
        }

        Set<Integer> tableIds = m_tableSourceDao.findForSources(authUser.getSiteId(), sourceIds, sourceType).stream()
            .map(TableSource::getTableId)
            .collect(Collectors.toSet());

        List<TableAsset> tables = m_tableDao.findByIds(tableIds);

        Set<Integer> databaseIds = tables.stream().map(TableAsset::getDatabaseId).collect(Collectors.toSet());

        if (isEmbeddedFilter == null) {
            return Pair.of(databaseIds, tableIds);
        }

        // filter results by embedded state

        List<DatabaseAsset> databases = m_databaseDao.findByIds(databaseIds);

        Set<Integer> filteredDatabaseIds = databases.stream()
                .filter(d -> d.getIsEmbedded() == isEmbeddedFilter)
                .map(DatabaseAsset::getId)
                .collect(Collectors.toSet());

        Set<Integer> filteredTableIds = tables.stream()
                .filter(t -> filteredDatabaseIds.contains(t.getDatabaseId()))
                .map(TableAsset::getId)
                .collect(Collectors.toSet());

        return Pair.of(filteredDatabaseIds, filteredTableIds);
    }

    /**
     * Returns the permission set ids for one database or table luid. Content types other than
     * DATABASE and TABLE are rejected before any other check. Embedded content takes every class
     * of permission set from its parent content as direct ids. Other content takes its own VIEW
     * set as direct ids, and the sets of its table sources, across all classes, as derived ids.
     */
    public PermissionData getPermissionDataByLuid(
        final IAuthenticatedUser authUser,
        final ContentType contentType,
        final UUID contentLuid,
        final PermissionDataParams optionalParams)
    {
        // PermissionDataParams may be null.

        if (contentType != ContentType.DATABASE && contentType != ContentType.TABLE) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Cannot handle content type :" + contentType.toString());
        }

        // external content feature flag is checked
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);

        // Starts as DATABASE and is switched to TABLE in the table branch, so the VIEW lookup
        // below targets the right kind of item.
        AuthorizableType authorizableType = AuthorizableType.DATABASE;
        int authorizableId;
        IDatabase foundDatabase;
        Set<Integer> tableIds;

        if (contentType == ContentType.DATABASE) {
            foundDatabase = getDatabaseByLuid(authUser, contentLuid.toString());
            authorizableId = foundDatabase.getId();
            // For a database, the owner lookups cover each of its tables.
            tableIds = new HashSet<>(m_tableDao.findIdsByDatabaseIds(Collections.singleton(foundDatabase.getId())));
        } else {
            ITable table = getTableByLuid(authUser, contentLuid.toString());
            // The table passed a read check in getTableByLuid; its database is fetched with
            // findById, which does not check capabilities.
            foundDatabase = findById(authUser, table.getDatabaseId());
            authorizableType = AuthorizableType.TABLE;
            authorizableId = table.getId();
            tableIds = Collections.singleton(table.getId());
        }

        PermissionData permissionData = new PermissionData();

        Set<Integer> directPermissionSetIds = new HashSet<>();
        Set<Integer> derivedPermissionSetIds = new HashSet<>();

        // Embedded databases have no permission sets of their own here: every class returned for
        // the parent content is merged into the direct ids, and owners, when requested, become
        // direct role ids.
        if (foundDatabase.getIsEmbedded()) {
            Map<PermissionSetClass, Set<Integer>> dbPermissionIdsMap =
                m_databaseServiceHelper.getPermissionSetIdsForParentContent(authUser, foundDatabase);
            for (Set<Integer> permissionSetIds : dbPermissionIdsMap.values()) {
                directPermissionSetIds.addAll(permissionSetIds);
            }
            if (optionalParams != null && optionalParams.includeRoleData) {
                Set<Integer> owners = getAllDownstreamOwnerIdsForTables(authUser, tableIds);
                permissionData.setDirectRoleIds(owners);
            }
        } else {
            // Published content: the direct ids are the item's own VIEW set, and the derived ids
            // come from resolving the permission set params of all its table sources.
            directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
                Collections.singletonList(new PermissionSetParams(authorizableType, authorizableId,
                    PermissionSetClass.VIEW)));

            final List<TableSource> tableSources = m_tableSourceDao
                .findBySiteIdAndTableIds(authUser.getSiteId(), tableIds);
            Map<PermissionSetClass, List<PermissionSetParams>> tablePermissionSetParams =
                m_databaseServiceHelper.getPermissionSetParamsForTableSources(authUser, tableSources);

            List<PermissionSetParams> listOfParams = tablePermissionSetParams
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

            derivedPermissionSetIds
                .addAll(m_authorizationService.getPermissionSetIdsForAuthorizables(authUser, listOfParams));

            // Here the downstream owners are reported as derived role ids, unlike the embedded
            // branch, which reports them as direct.
            if (optionalParams != null && optionalParams.includeRoleData) {
                Set<Integer> owners = getAllDownstreamOwnerIdsForTables(authUser, tableIds);
                permissionData.setDerivedRoleIds(owners);
            }
        }

        permissionData.setDirectPermissionIds(directPermissionSetIds);
        permissionData.setDerivedPermissionIds(derivedPermissionSetIds);

        return permissionData;
    }

    /**
     * Batch form of getPermissionDataByLuid. The result is keyed by luid; luids that match no row
     * are absent. Content ids are database ids for DATABASE and table ids for TABLE. Tables are
     * first split by whether their database is embedded, and each split is then resolved in
     * batched authorization calls instead of one call per item.
     */
    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
        if (contentType != ContentType.DATABASE && contentType != ContentType.TABLE) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);
        boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;

        final List<DatabaseAsset> databaseAssets;
        final Map<Integer, String> contentIdToLuid;
        final List<TableAsset> tableAssets;
        if (contentType == ContentType.DATABASE) {
            databaseAssets = m_databaseDao.findByLuids(authUser.getSiteId(), contentLuids);
            // Collectors.toMap throws IllegalStateException if two rows share an id.
            contentIdToLuid = databaseAssets.stream().collect(Collectors.toMap(DatabaseAsset::getId, DatabaseAsset::getLuid));
            tableAssets = m_tableDao.findByDatabaseIds(authUser.getSiteId(),
                    databaseAssets.stream().map(DatabaseAsset::getId).collect(Collectors.toList()));
        } else {
            tableAssets = m_tableDao.findByLuids(authUser.getSiteId(), contentLuids);
            contentIdToLuid = tableAssets.stream().collect(Collectors.toMap(TableAsset::getId, TableAsset::getLuid));
            databaseAssets = m_databaseDao.findBySiteIdAndIds(authUser.getSiteId(),
                    tableAssets.stream().map(TableAsset::getDatabaseId).collect(Collectors.toList()));
        }

        // Both multimaps are keyed by database id and hold table ids. A database with no tables
        // enters neither, so its result entry carries empty permission sets.
        final Multimap<Integer, Integer> embeddedDatabaseIdsToTableIds = MultimapBuilder.hashKeys().arrayListValues().build();
        final Multimap<Integer, Integer> nonEmbeddedDatabaseIdsToTableIds = MultimapBuilder.hashKeys().arrayListValues().build();
        final Map<Integer, IDatabase> databaseIdToDatabaseMap = databaseAssets.stream().collect(
                Collectors.toMap(DatabaseAsset::getId, this::createDatabaseImpl));
        for (final TableAsset tableAsset : tableAssets) {
            final IDatabase database = databaseIdToDatabaseMap.get(tableAsset.getDatabaseId());
            if (database.getIsEmbedded()) {
                embeddedDatabaseIdsToTableIds.put(database.getId(), tableAsset.getId());
            } else {
                nonEmbeddedDatabaseIdsToTableIds.put(database.getId(), tableAsset.getId());
            }
        }

        // These stay null unless role data was requested, and they are read only under the same
        // condition below.
        SetMultimap<Integer, Integer> contentIdToDirectOwnerIds = null;
        SetMultimap<Integer, Integer> contentIdToDerivedOwnerIds = null;
        if (includeRoleData) {
            final Multimap<Integer, Integer> downstreamOwnerIdsByTableIds = getDownstreamOwnersByTableIds(authUser,
                    tableAssets.stream().map(TableAsset::getId).collect(Collectors.toSet()));
            // The embedded split feeds direct owners and the published split feeds derived owners,
            // matching the single-luid method.
            contentIdToDirectOwnerIds = getDownstreamOwnerIdsForContentIds(contentType, embeddedDatabaseIdsToTableIds,
                    downstreamOwnerIdsByTableIds);
            contentIdToDerivedOwnerIds = getDownstreamOwnerIdsForContentIds(contentType, nonEmbeddedDatabaseIdsToTableIds,
                    downstreamOwnerIdsByTableIds);
        }

        // Parent-content permission sets for the embedded databases. They are used below keyed by
        // database id, both directly for DATABASE and through each table's database id for TABLE.
        final Multimap<Integer, Integer> permissionSetIdsForEmbeddedDatabases = m_databaseServiceHelper.getPermissionSetIdsForParentContentMapped(authUser,
                embeddedDatabaseIdsToTableIds.keySet().stream().map(databaseIdToDatabaseMap::get).collect(Collectors.toSet()));
        final SetMultimap<Integer, Integer> contentIdToDirectPermissionSetIds = getDirectPermissionSetIdsForContentIds(
                authUser, contentType, embeddedDatabaseIdsToTableIds, nonEmbeddedDatabaseIdsToTableIds, permissionSetIdsForEmbeddedDatabases);
        final SetMultimap<Integer, Integer> contentIdToDerivedPermissionSetIds = getDerivedPermissionSetIdsForContentIds(
                authUser, contentType, nonEmbeddedDatabaseIdsToTableIds);

        final Map<String, PermissionData> result = new HashMap<>();
        for (final Map.Entry<Integer, String> entry : contentIdToLuid.entrySet()) {
            final int id = entry.getKey();
            final String luid = entry.getValue();
            final PermissionData permissionData = new PermissionData();
            // SetMultimap.get returns an empty collection for a missing key, so each
            // PermissionData gets a non-null set even for content with no permission sets.
            permissionData.setDirectPermissionIds(contentIdToDirectPermissionSetIds.get(id));
            permissionData.setDerivedPermissionIds(contentIdToDerivedPermissionSetIds.get(id));
            if (includeRoleData) {
                permissionData.setDirectRoleIds(contentIdToDirectOwnerIds.get(id));
                permissionData.setDerivedRoleIds(contentIdToDerivedOwnerIds.get(id));
            }
            result.put(luid, permissionData);
        }
        return result;
    }

    /**
     * Builds content id -> direct permission set ids. getPermissionSetIdsMapped returns a map from
     * each requested params object to its set id, and the params' authorizableId recovers the
     * content id. Embedded content gets its database's parent-content sets instead of a VIEW set
     * of its own.
     */
    private SetMultimap<Integer, Integer> getDirectPermissionSetIdsForContentIds(IAuthenticatedUser authUser,
                                                                                 ContentType contentType,
                                                                                 Multimap<Integer, Integer> embeddedDatabaseIdsToTableIds,
                                                                                 Multimap<Integer, Integer> nonEmbeddedDatabaseIdsToTableIds,
                                                                                 Multimap<Integer, Integer> permissionSetIdsForEmbeddedDatabases) {
        final SetMultimap<Integer, Integer> contentIdToDirectPermissionSetIds = MultimapBuilder.hashKeys().hashSetValues().build();
        if (contentType == ContentType.DATABASE) {
            // For embedded DBs get the permission IDs from the parent content
            final Map<PermissionSetParams, Integer> directPermissionSetIdsForNonEmbeddedDatabases = m_authorizationService.getPermissionSetIdsMapped(
                    authUser, nonEmbeddedDatabaseIdsToTableIds.keySet().stream().map(dbId ->
                            new PermissionSetParams(AuthorizableType.DATABASE, dbId, PermissionSetClass.VIEW)).collect(Collectors.toList()));
            directPermissionSetIdsForNonEmbeddedDatabases.forEach(
                    (permissionSetParams, permissionSetId) ->
                            contentIdToDirectPermissionSetIds.put(permissionSetParams.authorizableId, permissionSetId));
            contentIdToDirectPermissionSetIds.putAll(permissionSetIdsForEmbeddedDatabases);
        } else {
            // Tables of embedded DBs get the permission IDs of their DB's parent content
            final Map<PermissionSetParams, Integer> directPermissionSetIdsForNonEmbeddedTables = m_authorizationService.getPermissionSetIdsMapped(
                    authUser, nonEmbeddedDatabaseIdsToTableIds.values().stream().map(tableId ->
                            new PermissionSetParams(AuthorizableType.TABLE, tableId, PermissionSetClass.VIEW)).collect(Collectors.toList()));
            directPermissionSetIdsForNonEmbeddedTables.forEach(
                    (permissionSetParams, permissionSetId) ->
                            contentIdToDirectPermissionSetIds.put(permissionSetParams.authorizableId, permissionSetId));
            // Each table of an embedded database receives the full parent-content set list of its
            // database.
            embeddedDatabaseIdsToTableIds.forEach((dbId, tableId) ->
                    contentIdToDirectPermissionSetIds.putAll(tableId, permissionSetIdsForEmbeddedDatabases.get(dbId)));
        }
        return contentIdToDirectPermissionSetIds;
    }

    /**
     * Builds content id -> derived permission set ids from the table sources of published tables
     * only; embedded content gets no derived entries. Example: database 5 has tables 7 and 8,
     * whose sources yield params P1 and P2, resolved to set ids 100 and 101. For DATABASE the
     * result is 5 -> {100, 101}; for TABLE it is 7 -> {100} and 8 -> {101}.
     */
    private SetMultimap<Integer, Integer> getDerivedPermissionSetIdsForContentIds(IAuthenticatedUser authUser,
                                                                                  ContentType contentType,
                                                                                  Multimap<Integer, Integer> nonEmbeddedDatabaseIdsToTableIds) {
        // Get permission set params for tables by their source
        final List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(authUser.getSiteId(),
                nonEmbeddedDatabaseIdsToTableIds.values());
        final Multimap<Integer, PermissionSetParams> permissionSetParamsByTableId =
                m_databaseServiceHelper.getPermissionSetParamsForTableSourcesMappedByTableAssetId(tableSources);
        // A single authorization call resolves the params of every table, and the loops below only
        // look up the results.
        final Map<PermissionSetParams, Integer> derivedPermissionSetsForNonEmbeddedTables =
                m_authorizationService.getPermissionSetIdsMapped(authUser, permissionSetParamsByTableId.values());

        final SetMultimap<Integer, Integer> contentIdToDerivedPermissionSetIds = MultimapBuilder.hashKeys().hashSetValues().build();
        if (contentType == ContentType.DATABASE) {
            nonEmbeddedDatabaseIdsToTableIds.forEach((dbId, tableId) -> {
                final Collection<PermissionSetParams> permissionSetParamsForTable = permissionSetParamsByTableId.get(tableId);
                for (final PermissionSetParams permissionSetParams : permissionSetParamsForTable) {
                    contentIdToDerivedPermissionSetIds.put(dbId, derivedPermissionSetsForNonEmbeddedTables.get(permissionSetParams));
                }
            });
        } else {
            nonEmbeddedDatabaseIdsToTableIds.values().forEach(tableId -> {
                final Collection<PermissionSetParams> permissionSetParamsForTable = permissionSetParamsByTableId.get(tableId);
                for (final PermissionSetParams permissionSetParams : permissionSetParamsForTable) {
                    contentIdToDerivedPermissionSetIds.put(tableId, derivedPermissionSetsForNonEmbeddedTables.get(permissionSetParams));
                }
            });
        }
        return contentIdToDerivedPermissionSetIds;
    }

    /**
     * Called once with the embedded split and once with the published split. For DATABASE, the
     * owners of each table are unioned under the database id; for TABLE, they stay under the table
     * id.
     */
    private SetMultimap<Integer, Integer> getDownstreamOwnerIdsForContentIds(ContentType contentType,
                                                                             Multimap<Integer, Integer> embeddedDatabaseIdsToTableIds,
                                                                             Multimap<Integer, Integer> downstreamOwnerIdsByTableIds) {
        final SetMultimap<Integer, Integer> contentIdToDirectOwnerIds = MultimapBuilder.hashKeys().hashSetValues().build();
        if (contentType == ContentType.DATABASE) {
            embeddedDatabaseIdsToTableIds.forEach(
                    (databaseId, tableId) ->
                            contentIdToDirectOwnerIds.putAll(databaseId, downstreamOwnerIdsByTableIds.get(tableId)));
        } else {
            embeddedDatabaseIdsToTableIds.forEach(
                    (databaseId, tableId) ->
                            contentIdToDirectOwnerIds.putAll(tableId, downstreamOwnerIdsByTableIds.get(tableId)));
        }
        return contentIdToDirectOwnerIds;
    }

    /**
     * Repeats the switch and site checks because it also serves the single-item path through
     * getAllDownstreamOwnerIdsForTables.
     */
    private Multimap<Integer, Integer> getDownstreamOwnersByTableIds(IAuthenticatedUser user, Set<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(user.getSiteId(), tableIds);
        return m_databaseServiceHelper.getOwnerIdsMappedByTableAssetIds(user, tableSources);
    }

    /**
     * Flattens owners across tables into one set, so an owner of several tables appears once.
     */
    private Set<Integer> getAllDownstreamOwnerIdsForTables(IAuthenticatedUser user, Set<Integer> tableIds) {
        return new HashSet<>(getDownstreamOwnersByTableIds(user, tableIds).values());
    }

    /**
     * When the server PermissionSets flag is off, an empty mutable map is returned before the
     * external-content switch or the site is checked. Embedded databases answer from their parent
     * content; published ones combine their own VIEW set with sets derived from the sources of all
     * their tables.
     */
    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatabase(IAuthenticatedUser user, int databaseId) {
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        final IDatabase database = findById(user, databaseId);
        if (database.getIsEmbedded()) {
            return m_databaseServiceHelper.getPermissionSetIdsForParentContent(user, database);
        }

        final Set<Integer> tableIds = new HashSet<>(m_tableDao.findIdsByDatabaseIds(Collections.singleton(databaseId)));
        return getPermissionSetIdsForExternalContent(user, AuthorizableType.DATABASE, databaseId, tableIds);
    }

    /**
     * getTable applies a read check for non-service callers before the database is resolved
     * through findById, which has no capability check.
     */
    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForTable(IAuthenticatedUser user, int tableId) {
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        final ITable table = getTable(user, tableId);
        final IDatabase database = findById(user, table.getDatabaseId());
        return database.getIsEmbedded() ?
                m_databaseServiceHelper.getPermissionSetIdsForParentContent(user, database) :
                getPermissionSetIdsForExternalContent(user, AuthorizableType.TABLE, tableId, Collections.singleton(tableId));
    }

    /**
     * Example: the sources yield {VIEW: [A], OTHER: [B]}. The item's own VIEW params are appended
     * to give {VIEW: [A, own], OTHER: [B]}, and each class's list is then resolved to set ids in
     * one call per class. The helper's map is changed in place, so it has to be mutable.
     */
    private Map<PermissionSetClass,Set<Integer>> getPermissionSetIdsForExternalContent(IAuthenticatedUser user, AuthorizableType type,
                                                                                       int sourceId, Set<Integer> tableIds) {
        final List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(user.getSiteId(), tableIds);
        final Map<PermissionSetClass, List<PermissionSetParams>> permissionSetParams = m_databaseServiceHelper.getPermissionSetParamsForTableSources(user, tableSources);

        // Make sure a VIEW entry exists and add the content's own VIEW permission set
        permissionSetParams.putIfAbsent(PermissionSetClass.VIEW, new ArrayList<>());
        permissionSetParams.get(PermissionSetClass.VIEW).add(new PermissionSetParams(type, sourceId, PermissionSetClass.VIEW));

        return permissionSetParams.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                (e) -> m_authorizationService.getPermissionSetIdsForAuthorizables(user, e.getValue())));
    }

    /**
     * Creates the database only when no canonical match exists. A matching database is returned as
     * found, and the params are not applied to it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class , propagation = Propagation.REQUIRED)
    @Instrumented("service.databaseservice.createOrUpdateDatabase")
    public IDatabase createOrUpdateDatabase(IAuthenticatedUser user, DatabaseParams params) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user, Optional.of(params.getSiteId()));

        return createDatabaseIfNotExists(params);
    }


    /**
     * Package-level entry with no feature-switch or site checks; the public createOrUpdateDatabase
     * runs those before calling it.
     */
    IDatabase createDatabaseIfNotExists(DatabaseParams params) {
        DatabaseAsset database = createDatabaseAssetIfNotExists(params, false);
        return createDatabaseImpl(database);
    }

    /**
     * The lock is taken before the lookup, so concurrent callers with the same site and
     * type-specific lock fields run the find-then-persist step one at a time. isGroupUngroup only
     * decides whether DATABASE_CREATED is published.
     */
    DatabaseAsset createDatabaseAssetIfNotExists(DatabaseParams params, boolean isGroupUngroup) {
        params = m_canonicalizationHelper.canonicalizeDatabaseParams(params);

        acquireLockForDatabase(params);
        DatabaseAsset database = getCanonicalizedDatabaseEntity(params);
        database = persistDatabaseWithProperties(database, params, isGroupUngroup);

        m_logger.debug("createDatabaseAssetIfNotExists returning database luid = " + database.getLuid() +
                "for source id = " + params.getSourceId() + ", isGroupUngroup = " + isGroupUngroup);
        return database;
    }

    /**
     * Does nothing for an existing database. A new one gets a random UUID luid, and controlled
     * permissions default to true when unset. Source fields are set only for embedded databases,
     * type-specific fields come from the type helper, and DATABASE_CREATED is published unless
     * this is part of a group/ungroup operation.
     */
    private DatabaseAsset persistDatabaseWithProperties(DatabaseAsset database, DatabaseParams params, boolean isGroupUngroup) {
        final boolean isNewDatabase = database == null;
        if (isNewDatabase) {
            // Controlled permissions default to true when the params leave them unset
            boolean controlledPermissionsEnabled = params.getIsControlledPermissionsEnabled() == null || params.getIsControlledPermissionsEnabled();
            database = new DatabaseAsset();

            database.setLuid(UUID.randomUUID().toString());
            database.setSiteId(params.getSiteId());
            database.setName(params.getName());
            database.setType(params.getType());
            database.setConnectionType(params.getConnectionType());
            database.setControlledPermissionsEnabled(controlledPermissionsEnabled);
            database.setDescription(params.getDescription());
            database.setContactId(params.getContactId());
            database.setContactType(params.getContactType());

            // Source type, source id and internal identifier are stored only for embedded
            // databases. A null internal identifier is stored as an empty string.
            if (params.getExtendedProperties().getIsEmbedded()) {
                database.setSourceType(params.getSourceType());
                database.setSourceId(params.getSourceId());
                database.setInternalIdentifier(Strings.nullToEmpty(params.getInternalIdentifier()));
            }

            database.setIsGroupedParent(params.getIsGroupedParent());

            m_databaseTypeHelper.setExtendedProperties(database, params);

            // The event below is built from the entity after persist, so it carries the id of the
            // stored row.
            m_databaseDao.persist(database);

            if (!isGroupUngroup) {
                m_vizportalNotificationService.publish(Topic.DATABASE_CREATED, new DatabaseEventParams.Builder()
                        .setDatabaseId(database.getId())
                        .setSiteId(database.getSiteId())
                        .setName(database.getName()).build());
            }
        }
        return database;
    }

    /**
     * Lock key strings are the site id and the type helper's list of type-specific fields, so
     * databases of different sites never contend.
     */
    private void acquireLockForDatabase(DatabaseParams database) {
        m_lockService.lockOnStringsWithBlocking(Integer.toString(database.getSiteId()), m_databaseTypeHelper.getTypeSpecificFieldsForDatabaseLock(database));
    }

    /**
     * Uses an empty site id, so the site-scope check passes for every caller. The update is a
     * normal one on a non-tombstoned lookup.
     */
    @Override
    @Transactional(rollbackFor = Exception.class , propagation = Propagation.REQUIRED)
    public IDatabase updateDatabase(IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams params) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user, Optional.empty());
        return updateDatabase(user, databaseLuid, params, false, false);
    }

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

    /**
     * Requires cataloging to be enabled on the caller's site. The isTombstoned flag is passed to
     * the luid lookup, and a missing row throws NotFoundException with DATABASE_NOT_FOUND and the
     * luid in the message.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    IDatabase updateDatabase(IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams params,
            boolean isGroupUngroupOperation, boolean isTombstoned) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        DatabaseAsset database = m_databaseDao.findByLuid(user.getSiteId(), databaseLuid, isTombstoned);
        throwNotFoundIfNull(database, ContentType.DATABASE, databaseLuid);
        return createDatabaseImpl(updateDatabase(user, database, params, isGroupUngroupOperation));
    }

    /**
     * Checks write permission before any field is touched. Each param that is null is left as it
     * is on the database; certification is not kept on the database (callers record it as a data
     * quality indicator). Group/ungroup operations publish no DATABASE_UPDATED event from here.
     */
    DatabaseAsset updateDatabase(IAuthenticatedUser user, DatabaseAsset database, DatabaseUpdateParams params, boolean isGroupUngroupOperation) {
        // Service-process callers skip this check. Other callers without write get
        // PermissionDeniedException, not the not-found code used for read.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE,
                database.getId(), Cap.write);

        Integer oldContactId = null;
        Integer newContactId = null;
        // Old and new contact ids are filled only when a contact luid is given; otherwise the
        // event carries nulls for both.
        if (params.getContactLuid() != null) {
            ContactSetter.ContactChange contactChange = m_contactSetterDatabaseAsset.setContact(user, database, params.getContactLuid(),
                    params.getContactType(), isGroupUngroupOperation);
            oldContactId = contactChange.getOldContactId();
            newContactId = contactChange.getNewContactId();
        }
        if (params.getDescription() != null) {
            setDatabaseDescriptionOnEntity(user, database, params.getDescription());
        }
        if (params.isControlledPermissionsEnabled() != null) {
            setDatabaseControlledPermissionsEnabledOnEntity(user, database, params.isControlledPermissionsEnabled());
        }
        // Both the tombstone setter and the grouped-parent setter throw unless
        // features.MergeDedupeDatabases is on and the caller is a site or system admin.
        if (params.getIsTombstoned() != null) {
            setDatabaseIsTombstonedOnEntity(user, database, params.getIsTombstoned());
        }
        if (params.getGroupedParentId() != null) {
            setDatabaseParentId(user, database, params.getGroupedParentId());
        }
        // Persisted even when no field changed.
        m_databaseDao.persist(database);

        if (!isGroupUngroupOperation) {
            m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder()
                    .setDatabaseId(database.getId()).setSiteId(user.getSiteId()).setActorUserId(user.getUserId())
                    .setOldContactId(oldContactId).setNewContactId(newContactId).build());
        }
        return database;
    }

    /**
     * Same order as getDatabase: switch, site-scoped lookup (missing id gives TABLE_NOT_FOUND),
     * then read check.
     */
    @Override
    public ITable getTable(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE, tableId, Cap.read);
        return createTableImpl(table);
    }

    /**
     * Result order follows the input list, and params with no matching table are dropped. No
     * per-table capability check is made; only the site-scope check runs.
     */
    @Instrumented("service.databaseservice.getTablesByParams")
    public List<ITable> getTablesByParams(IAuthenticatedUser user, List<TableParams> tableParamsList) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        return tableParamsList.stream()
                .map(this::getTableEntity)
                .filter(Objects::nonNull)
                .map(this::createTableImpl)
                .collect(Collectors.toList());
    }

    /**
     * Tags for all ids are fetched in one call, tombstoned tables are dropped, and null or empty
     * input yields an empty map.
     */
    public Map<Integer, ITable> getTablesByIds(IAuthenticatedUser user, List<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        Map<Integer, ITable> idToTableMap = new HashMap<>();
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

    /**
     * The DAO lookup takes no site id. Tombstoned tables are dropped, and tags are fetched per
     * table through createTableImpl.
     */
    @Override
    public List<ITable> getTablesForIds(IAuthenticatedUser user, List<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        if (tableIds != null && !tableIds.isEmpty()) {
            return m_tableDao.findByIds(tableIds).stream()
                    .filter(d -> !d.getIsTombstoned())
                    .map(this::createTableImpl)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Loads every site-scoped match unpaged, filters it by the caller's capabilities, and only
     * then slices the page in memory, so paging counts only visible tables. Example: 25 visible,
     * startIndex 20, maxItems 10 gives endIndex min(30, 25) = 25, five items, total 25 and no more
     * entries. A start at or past the visible count returns an empty page whose total is the
     * visible count.
     */
    public PageOfItems<ITable> getTablesForUser(IAuthenticatedUser authenticatedUser, List<Cap> capabilities,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        checkExternalContentFeatureFlag();
        pagingParams = setPagingParams(pagingParams);
        filterParams = getSiteScopedFilterParams(authenticatedUser, filterParams);
        List<TableAsset> unfilteredTables = m_tableDao.getTables(filterParams, sortOrderClauses, null);
        List<Integer> unfilteredTableIds = unfilteredTables.stream()
                .map(TableAsset::getId)
                .collect(Collectors.toList());
        if (unfilteredTables.isEmpty()) {
            return new PageOfItems<>(Collections.emptyList(), 0, false);
        }
        Set<Integer> tableIdsWithCapability = m_authorizationService.filterResourceIdsByCapsForUser(authenticatedUser,
                authenticatedUser.getUserId(), AuthorizableType.TABLE, unfilteredTableIds, capabilities);
        if (!tableIdsWithCapability.isEmpty() && tableIdsWithCapability.size() > pagingParams.startIndex) {
            List<TableAsset> allTables = unfilteredTables.stream()
                    .filter(table -> tableIdsWithCapability.contains(table.getId()))
                    .collect(Collectors.toList());
            int endIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, allTables.size());
            List<TableAsset> tablesForPage = allTables.subList(pagingParams.startIndex, endIndex);
            return new PageOfItems<>(wrapTables(tablesForPage), allTables.size(), endIndex < allTables.size());
        }
        return new PageOfItems<>(Collections.emptyList(), tableIdsWithCapability.size(), false);
    }

    /**
     * Each table triggers its own tag lookup.
     */
    private List<ITable> wrapTables(List<TableAsset> tables) {
        return tables.stream().map(this::createTableImpl).collect(Collectors.toList());
    }

    /**
     * A table is identified by site, full name, schema and database id. Safe find defaults to true
     * when the property is absent.
     */
    private TableAsset getTableEntity(TableParams tableParams) {
        final boolean safeFindEnabled = m_app.getProperty(SAFE_FIND_ENABLED_SETTING, Boolean.class)
                .orElse(true);
        return m_tableDao.findByProperties(safeFindEnabled, tableParams.getSiteId(), tableParams.getFullName(),
                tableParams.getSchema(), tableParams.getDatabaseId());
    }

    /**
     * A missing table is created, with TABLE_CREATED as the pending topic. A group operation
     * returns right after that step, with no column, mapping or event work. Otherwise columns are
     * synced (a change on an existing table sets TABLE_UPDATED), and a newly created source
     * mapping publishes PERMISSION_SET_CHANGED for the database. At most one table event is then
     * published, and its change type is CHILD_COLUMN_CHANGED whatever the cause.
     */
    private TableAsset persistTableWithProperties(TableAsset table, TableParams params, int siteId,
            List<ColumnParams> columnParamsList, IContentItem source, boolean isGroupOperation,
            TableAssetMetadata metadata) {
        boolean isNewTable = table == null;
        Topic eventTopicToRaise = null;
        if (isNewTable) {
            table = new TableAsset();
            table.setLuid(UUID.randomUUID().toString());
            table.setSiteId(siteId);
            table.setDatabaseId(params.getDatabaseId());
            table.setSchema(params.getSchema());
            table.setName(params.getName());
            table.setFullName(params.getFullName());
            table.setIsTombstoned(false);
            // Metadata is copied only into a new table; an existing table's description and
            // contact are left alone here.
            if (metadata != null) {
                copyTableAssetMetadata(metadata, table);
            }
            m_tableDao.persist(table);
            eventTopicToRaise = Topic.TABLE_CREATED;
        }
        if (isGroupOperation) {
            return table;
        }
        boolean columnChanged = persistColumnsForTable(siteId, table, isNewTable, columnParamsList, isGroupOperation);
        if (columnChanged && !isNewTable) {
            eventTopicToRaise = Topic.TABLE_UPDATED;
        }
        if (createMappings(table, source, params.getSourceType())) {
            m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
                    new PermissionSetEventParams(table.getDatabaseId(),
                            com.elverel.domain.content.AuthorizableType.Database, siteId, new HashSet<>()));
            // A topic already chosen wins. TABLE_CREATED stays TABLE_CREATED, and a table with no
            // other change still gets TABLE_UPDATED because of the new mapping.
            eventTopicToRaise = (eventTopicToRaise != null) ? eventTopicToRaise : Topic.TABLE_UPDATED;
        }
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

    /**
     * Defaults to a normal, non-group operation.
     */
    public ITable createOrUpdateTable(IAuthenticatedUser user, TableParams params) {
        return createOrUpdateTable(user, params, false);
    }

    /**
     * The source item is resolved as the site's service-process user, so the caller's own rights
     * are not applied to that lookup. No metadata is passed, so a new table starts without
     * description or contact.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Instrumented("service.databaseservice.createOrUpdateTable")
    public ITable createOrUpdateTable(IAuthenticatedUser user, TableParams params, boolean isGroupUngroupOperation) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IContentItem source = getSourceOrFail(serviceProcessUser, params.getSourceType(), params.getSourceId());
        CreatedOrFetchedTable result = createOrUpdateWithGroupOption(user, params, isGroupUngroupOperation,
                source, params.getColumParamsList(), null);
        return createTableImpl(result.getTableAsset());
    }

    // Un-tombstones the table unless its database is tombstoned for a reason other than republishing.
    private void checkCreateOrUpdateTombstonedTable(TableAsset table) {
        // && binds tighter than ||, so the table is un-tombstoned when its database is not
        // tombstoned, or when the database is tombstoned with reason contentRepublished. The
        // change is made on the entity only; nothing is persisted here.
        if (table.getIsTombstoned()) {
            DatabaseAsset database = m_databaseDao.findById(table.getDatabaseId(), table.getSiteId());
            if (!database.getIsTombstoned() || database.getTombstonedReason() != null
                    && database.getTombstonedReason().equals(DatabaseAsset.TombstoneReason.contentRepublished)) {
                table.setIsTombstoned(false);
            }
        }
    }

    /**
     * Looks up the table by params, persists it with its columns and mappings, and applies default
     * permissions only when it was just created. The returned wrapper records whether the table is
     * new.
     */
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
        applyPermissionsToTable(isNewTable, siteId, table.getId());

        return new CreatedOrFetchedTable(table, isNewTable);
    }

    /**
     * Copies description, contact id and contact type wherever they differ, using null-safe
     * Objects.equals, and reports whether any field changed. Example: same description but a
     * different contact id gives true, with both contact fields copied.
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

    /**
     * Default permissions are set as the site's service-process user and only for new tables, so
     * existing tables keep any permissions changed since.
     */
    private void applyPermissionsToTable(
            boolean isNewTable, int siteId, int tableId) {
        if (!isNewTable) {
            return;
        }

        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        m_authorizationService.setDefaultPermissions(
                serviceProcessUser, siteId, AuthorizableType.TABLE, tableId);
    }

    /**
     * Makes the table-source link idempotent. An existing row for the same site, table, source
     * type and source id returns false. Otherwise a row is persisted and true is returned, which
     * the caller turns into a PERMISSION_SET_CHANGED event.
     */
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

    /**
     * For a new table every param becomes a column, and the result is true even for an empty list.
     * For an existing table, params are matched to stored columns by name: unmatched names create
     * columns, and stored columns with no param are left untouched. When stored names repeat, the
     * last one read wins the match.
     */
    boolean persistColumnsForTable(int siteId, TableAsset table, boolean isNewTable,
            List<ColumnParams> columnParamsList, boolean isGroupUngroupOperation) {
        boolean columnChanged = false;
        if (isNewTable) {
            for (ColumnParams columnParams : columnParamsList) {
                persistColumnWithProperties(siteId, table, null, columnParams, isGroupUngroupOperation);
            }
            columnChanged = true;
        } else {
            List<ColumnAsset> existingColumns = m_columnDao.findBySiteIdAndTableId(siteId, table.getId());
            Map<String, ColumnAsset> propertiesToColumn = new HashMap<>();
            for (ColumnAsset columnAsset : existingColumns) {
                propertiesToColumn.put(columnAsset.getName(), columnAsset);
            }
            for (ColumnParams columnParams : columnParamsList) {
                ColumnAsset existingColumn = propertiesToColumn.get(columnParams.getName());
                // |= does not short-circuit, so every param is still persisted after the first
                // change.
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
        return updateTable(user, tableLuid, params, false, false);
    }

    /**
     * Requires cataloging on the site. The isTombstoned flag is passed to the luid lookup, and a
     * missing row throws NotFoundException with TABLE_NOT_FOUND.
     */
    ITable updateTable(IAuthenticatedUser user, String tableLuid, TableUpdateParams params,
            boolean isGroupUngroupOperation, boolean isTombstoned) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        TableAsset table = m_tableDao.findByLuid(user.getSiteId(), tableLuid, isTombstoned);
        throwNotFoundIfNull(table, ContentType.TABLE, tableLuid);
        return createTableImpl(updateTable(user, table, params, isGroupUngroupOperation));
    }

    /**
     * Only a description change adds a change type to the event; contact and tombstone changes
     * leave the set without entries for them. A true tombstone value goes through
     * persistTombstone. False or null goes through plain persist.
     */
    TableAsset updateTable(IAuthenticatedUser user, TableAsset table, TableUpdateParams params, boolean isGroupUngroupOperation) {
    	// Caller needs write permission on the table.
    	verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.TABLE,
    			table.getId(), Cap.write);

        int tableId = table.getId();
        Set<TableEventParams.ChangeType> changes = new HashSet<>();
        Integer oldContactId = null;
        Integer newContactId = null;
        if (params.getContactLuid() != null) {
    		ContactSetter.ContactChange contactChange = m_contactSetterTableAsset.setContact(user, table, params.getContactLuid(), 
                    params.getContactType(), isGroupUngroupOperation);
    		oldContactId = contactChange.getOldContactId();
    		newContactId = contactChange.getNewContactId();
        }
        if (params.getDescription() != null) {
    		setTableDescriptionOnEntity(user, table, params.getDescription());
    		changes.add(TableEventParams.ChangeType.DESCRIPTION_CHANGED);
        }
        if (params.getIsTombstoned() != null) {
        	table.setIsTombstoned(params.getIsTombstoned());
        }

        // BooleanUtils.isTrue treats null as false, so an absent tombstone param takes the plain
        // persist path.
        if (BooleanUtils.isTrue(params.getIsTombstoned())) {
        	m_tableDao.persistTombstone(table);
        } else {
        	m_tableDao.persist(table);
        }
        if (!isGroupUngroupOperation) {
	        m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder()
	                .setTableId(tableId).setSiteId(user.getSiteId()).setActorUserId(user.getUserId())
	                .setOldContactId(oldContactId).setNewContactId(newContactId).setChangeTypes(changes).build());
        } 
        return table;
    }

        
    /**
     * A new column is always persisted with COLUMN_CREATED. An existing one is persisted with
     * COLUMN_UPDATED only when its remote type or nullability differ. The return value says
     * whether anything was written, and the event's site id is taken from the params.
     */
    private boolean persistColumnWithProperties(int siteId, TableAsset table, ColumnAsset column, ColumnParams params, boolean isGroupUngroupOperation) {
    	boolean isNewColumn = (column == null);
    	int tableId = table.getId();
    	Topic eventTopic = null;
    	
        if (isNewColumn) {
            column = new ColumnAsset();
            column.setLuid(UUID.randomUUID().toString());
            column.setSiteId(siteId);
            column.setName(params.getName());
            column.setTableId(tableId);
            column.setRemoteType(params.getRemoteType());
            column.setIsNullable(params.getIsNullable());
            eventTopic = Topic.COLUMN_CREATED;
        } else if (requiresColumnUpdate(column, params)) {
        	updateColumn(column, params);
        	eventTopic = Topic.COLUMN_UPDATED;
        }
        
        if (eventTopic != null) {
	        m_columnDao.persist(column);
	        if (!isGroupUngroupOperation) {
	            m_vizportalNotificationService.publish(eventTopic, new ColumnEventParams(
	                    params.getSiteId(), tableId, column.getId(), null, column.getName()));
	        }
        }
        return eventTopic != null;
    }

    
    /**
     * The stored remote type has to be non-null, because equals is called on it. The description
     * is not compared, so description changes never trigger a column update here.
     */
    private boolean requiresColumnUpdate(ColumnAsset column, ColumnParams params) {
    	return !column.getRemoteType().equals(params.getRemoteType()) || column.getIsNullable() != params.getIsNullable();
    }

    
    private void updateColumn(ColumnAsset column, ColumnParams params) {
    	column.setRemoteType(params.getRemoteType());
    	column.setIsNullable(params.getIsNullable());
    }

    
    // Verify that the user making the request has a given capability for a given content
    // and throw an exception if they don't have the capability.
    private void verifyPermissions(boolean isServiceProcessUser, int userId, AuthorizableType type,
    		int contentId, Cap cap) {
    	
    	if (isServiceProcessUser) {
    		return;
    	} 
    	
    	// Read failures become UserCannotSeeException with a type-specific not-found code. Any
    	// other capability fails with PermissionDeniedException.
    	boolean hasCapabilityForContent = m_authorizationService.userHasCapabilityForContent(
    			userId, type, contentId, cap);
		
		if (!hasCapabilityForContent) {
			if (cap == Cap.read) {
				// Without read access the content is reported with a resource-specific not-found code.
	    		CommonErrorCode errorCodeToReturn;
				switch (type) { 
					case TABLE:
						errorCodeToReturn = CommonErrorCode.TABLE_NOT_FOUND;
						break;
					case DATABASE:
						errorCodeToReturn = CommonErrorCode.DATABASE_NOT_FOUND;
						break;
					default:
						errorCodeToReturn = CommonErrorCode.NONE;
						break;		
				}
				
				throw new UserCannotSeeException(errorCodeToReturn, String.format("User [%s] does not have permission to see type [%s] "
						+ "with id [%s].",
						userId, type, contentId));
				
			} else {
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
						"Insufficient permissions.");
			}

		}
    }

    
	/**
	 * With an empty Optional the condition in the two-argument form is false for every user, so
	 * this overload never throws.
	 */
	private void checkServiceProcessUserPermissions(IAuthenticatedUser user) {
		checkServiceProcessUserPermissions(user, Optional.empty());
	}

    /**
     * If user is not a service process user,
     * checks if user belongs to the provided site ID.
     * 
     * <p>Throws {@link PermissionDeniedException} if a user who is not a service process user
     * belongs to a different site.
     */
	private void checkServiceProcessUserPermissions(IAuthenticatedUser user, Optional<Integer> siteId) {
		// Example: a non-service user of site 3 with siteId Optional.of(4) is rejected, the same
		// user with Optional.of(3) passes, and a service-process user passes for any site.
		boolean isSiteProcessUserFromACrossSite = !user.isServiceProcessUser() 
				&& siteId.isPresent() && user.getSiteId() != siteId.get();
    	if (isSiteProcessUserFromACrossSite) {
    		throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
    				"User with ID "+user.getUserId()+" is not a service process user.");
    	}
	}

    
    /**
     * Throws {@link NotFoundException} if {@code asset} is null.
     * 
     * @param id the ID of the resource that the caller is looking for.
     */
    private void throwNotFoundIfNull(Object asset, ContentType contentType, int id) {
    	// The int id is only turned into text for the exception message.
    	throwNotFoundIfNull(asset, contentType, Integer.toString(id));
    }

    
    /**
     * The error code is chosen from the content type before the null test. Types other than TABLE,
     * DATABASE and COLUMN get CommonErrorCode.NONE.
     */
    private void throwNotFoundIfNull(Object asset, ContentType contentType, String id) {
    	CommonErrorCode commonErrorCode;
    	switch (contentType) { 
			case TABLE:
				commonErrorCode = CommonErrorCode.TABLE_NOT_FOUND;
				break;
			case DATABASE:
				commonErrorCode = CommonErrorCode.DATABASE_NOT_FOUND;
				break;
			case COLUMN:
				commonErrorCode = CommonErrorCode.COLUMN_NOT_FOUND;
				break;
			default:
				commonErrorCode = CommonErrorCode.NONE;
				break;		
    	}
    	
    	if (asset == null) {
    		throw new NotFoundException(commonErrorCode, 
    				contentType.toString()+" with id "+id+" could not be found.");
    	}
    }

    
    /**
     * A null user becomes NotFoundException with SITE_USER_NOT_FOUND.
     */
    private void throwNotFoundIfNull(IUser user, String id) {
    	if (user == null) {
    		throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, 
    				"User with id "+id+" could not be found.");
    	}
    }

    /**
     * Only the feature switch and existence in the caller's site are checked here. The permissions
     * helper builds the per-action flags for the caller.
     */
    @Override
    public Map<ContentAction, Boolean> getTableActions(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();

        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        return m_tableActionsPermissionsHelper.getActionsMap(user, table);
    }

    @Override
    public Map<ContentAction, Boolean> getDatabaseActions(IAuthenticatedUser user, int databaseId) {
        checkExternalContentFeatureFlag();

        DatabaseAsset database = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);
        return m_databaseActionsPermissionsHelper.getActionsMap(user, database);
    }

    /**
     * Validates and sets the description on the loaded entity, then persists it. No feature-switch
     * or cataloging check runs on this path.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatabaseDescription(IAuthenticatedUser user, int databaseId, String description) {
        DatabaseAsset dataAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        setDatabaseDescriptionOnEntity(user, dataAsset, description);
        m_databaseDao.persist(dataAsset);
    }

    /**
     * The description must be non-null, because it is trimmed first. The length limit is checked
     * before the equality test, so an over-long value fails even when unchanged. An unchanged
     * value returns before the permission check. Example: "  abc  " against a stored "abc" is a
     * no-op.
     */
    private void setDatabaseDescriptionOnEntity(IAuthenticatedUser user, DatabaseAsset databaseEntity, String description) {
        description = description.trim();

        int maxDescriptionLength = m_app.getInt(MAX_DESCRIPTION_LENGTH);

        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(DatabaseErrorCode.DATABASE_DESCRIPTION_TOO_LONG,
                    "description cannot have more than " + maxDescriptionLength + " characters");

        }

        if ((databaseEntity.getDescription() != null) && (databaseEntity.getDescription().equals(description))) {
            return;
        }

        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, databaseEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                            + databaseEntity.getId());
        }

        databaseEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatabaseContact(IAuthenticatedUser user, int databaseId, int contactId, String contactTypeString) {
        DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        // CHANGE_CONTACT permission is checked on the database before the database or any of its
        // tables is touched.
        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CONTACT, user, databaseAsset)){
        	throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                    + databaseAsset.getId());
        }

        // The contact type string has to name a ContactType constant; ContactType.valueOf throws
        // IllegalArgumentException otherwise.
        setContactTablesWithUnassignedContact(user, databaseAsset, contactId, contactTypeString);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeDatabaseContact(IAuthenticatedUser user, int databaseId) {
        DatabaseAsset databaseAsset = getDatabaseBySiteIdAndIdOrFail(user.getSiteId(), databaseId);

        if (!m_databaseActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CONTACT, user, databaseAsset)){
        	throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for database: "
                    + databaseAsset.getId());
        }

        removeContactAndTablesContact(user, databaseAsset);
    }

	/**
	 * Order: switch, site check, luid lookup, write check, table deletion, removal of the
	 * database, then DATABASE_DELETED. Tombstoned tables are deleted only when
	 * deleteTombstonedChildren is true. Each table deletion checks the caller's DELETE permission
	 * and publishes its own deletion events.
	 */
	@Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, String databaseLuid, boolean deleteTombstonedChildren) {
        checkExternalContentFeatureFlag();

        checkServiceProcessUserPermissions(user);

        DatabaseAsset databaseAsset = m_databaseDao.findByLuid(user.getSiteId(), databaseLuid);
        throwNotFoundIfNull(databaseAsset, ContentType.DATABASE, databaseLuid);
        // Caller needs write permission on the database.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE,
                databaseAsset.getId(), Cap.write);

        // Tombstoned tables are included in the fetch, so the flag above decides whether to skip
        // them.
        List<TableAsset> tablesToDelete = m_tableDao.findByDatabaseIdsIncludeTombstoned(java.util.Collections.singletonList(databaseAsset.getId()));
        tablesToDelete.forEach(table -> {
            if (deleteTombstonedChildren || !table.getIsTombstoned()) {
                deleteTable(user, table.getLuid(), true);
            }
        });

        // The event params are built from values held in memory before the row is removed. The
        // luid comes from the argument.
        DatabaseEventParams databaseEventParams = new DatabaseEventParams.Builder()
                .setSiteId(user.getSiteId()).setDatabaseId(databaseAsset.getId()).setActorUserId(user.getUserId())
                .setDatabaseLuid(databaseLuid).build();

        m_databaseDao.remove(databaseAsset);
        m_vizportalNotificationService.publish(Topic.DATABASE_DELETED, databaseEventParams);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, String databaseLuid) {
        deleteDatabase(user, databaseLuid, false);
    }

    /**
     * Unlike the luid overload's default, this deletes every table of the database, tombstoned
     * ones included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDatabase(IAuthenticatedUser user, int databaseId) {
        checkExternalContentFeatureFlag();

        checkServiceProcessUserPermissions(user);

        DatabaseAsset databaseAsset = m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);
        throwNotFoundIfNull(databaseAsset, ContentType.DATABASE, databaseId);
        // Caller needs write permission on the database.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.DATABASE,
                databaseAsset.getId(), Cap.write);

        List<TableAsset> tablesToDelete = m_tableDao.findByDatabaseIdsIncludeTombstoned(java.util.Collections.singletonList(databaseAsset.getId()));
        tablesToDelete.forEach(table -> deleteTable(user, table.getLuid(), true));

        DatabaseEventParams databaseEventParams = new DatabaseEventParams.Builder()
                .setSiteId(user.getSiteId()).setDatabaseId(databaseId).setActorUserId(user.getUserId())
                .setDatabaseLuid(databaseAsset.getLuid()).build();

        m_databaseDao.remove(databaseAsset);
        m_vizportalNotificationService.publish(Topic.DATABASE_DELETED, databaseEventParams);
    }

    // Retrieval methods
    private DatabaseAsset getDatabaseBySiteIdAndIdOrFail(int siteId, int id) {
        // A miss throws NotFoundException with DATABASE_NOT_FOUND and the numeric id.
        DatabaseAsset databaseAsset = m_databaseDao.findBySiteIdAndId(siteId, id);
        verifyDatabaseFound(databaseAsset, id);
        return databaseAsset;
    }

    private TableAsset getTableBySiteIdAndIdOrFail(int siteId, int id) {
        TableAsset tableAsset = m_tableDao.findBySiteIdAndId(siteId, id);
        verifyTableFound(tableAsset, id);
        return tableAsset;
    }

    private ColumnAsset getColumnBySiteIdAndIdOrFail(int siteId, int id) {
        ColumnAsset columnAsset = m_columnDao.findBySiteIdAndId(siteId, id);
        verifyColumnFound(columnAsset, id);
        return columnAsset;
    }

    // Utilities
	private void verifyDatabaseFound(DatabaseAsset database, int id) {
		throwNotFoundIfNull(database, ContentType.DATABASE, id);
	}

    private void verifyTableFound(TableAsset table, int id) {
    	throwNotFoundIfNull(table, ContentType.TABLE, id);
    }

    private void verifyColumnFound(ColumnAsset column, int id) {
    	throwNotFoundIfNull(column, ContentType.COLUMN, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setTableDescription(IAuthenticatedUser user, int tableId, String description) {
        // Same flow as setDatabaseDescription, with the table limit error and the table's
        // CHANGE_DESCRIPTION check.
        TableAsset tableAsset = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);

        setTableDescriptionOnEntity(user, tableAsset, description);
        m_tableDao.persist(tableAsset);
    }

    /**
     * The description must be non-null. Checks run in this order: length, then equality (an
     * unchanged value returns early), then permission.
     */
    private void setTableDescriptionOnEntity(IAuthenticatedUser user, TableAsset tableEntity, String description) {
        description = description.trim();

        int maxDescriptionLength = m_app.getInt(MAX_DESCRIPTION_LENGTH);

        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(TableErrorCode.TABLE_DESCRIPTION_TOO_LONG,
                    "description cannot have more than " + maxDescriptionLength + " characters");
        }

        if ((tableEntity.getDescription() != null) && (tableEntity.getDescription().equals(description))) {
            return;
        }

        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, tableEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for table: "
                            + tableEntity.getId());
        }

        tableEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setTableContact(IAuthenticatedUser user, int tableId, int contactId, String contactTypeString) {
        TableAsset tableAsset = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        // The caller's contact id is resolved to the site user's luid; an unknown user throws
        // NotFoundException with SITE_USER_NOT_FOUND. ContactType.valueOf rejects unknown type
        // strings.
        m_contactSetterTableAsset.setContact(user, tableAsset, getContactLuid(user, contactId), ContactType.valueOf(contactTypeString), true);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeTableContact(IAuthenticatedUser user, int tableId) {
        checkExternalContentFeatureFlag();
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CONTACT, user, table)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not admin, nor does the user have write permissions for table: "
                    + table.getId());
        }
        // Only the contact id is cleared on the entity; the contact type stays as stored.
        table.setContactId(null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTable(IAuthenticatedUser user, String tableLuid) {
        // Deletion through this path publishes the deletion events, since it passes false as the
        // group/ungroup flag.
        TableAsset table = m_tableDao.findByLuid(user.getSiteId(), tableLuid);
        throwNotFoundIfNull(table, ContentType.TABLE, tableLuid);
        deleteTableEntity(user, table, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteTable(IAuthenticatedUser user, int tableId) {
        TableAsset table = getTableBySiteIdAndIdOrFail(user.getSiteId(), tableId);
        deleteTableEntity(user, table, false);
    }

    /**
     * Deletes the table of the luid; with createContentDeletionEvent false no TABLE_DELETED or
     * COLUMN_DELETED event is published for it.
     */
    void deleteTable(IAuthenticatedUser user, String tableLuid, boolean createContentDeletionEvent) {
        TableAsset table = m_tableDao.findByLuid(user.getSiteId(), tableLuid);
        throwNotFoundIfNull(table, ContentType.TABLE, tableLuid);
        // The flag is inverted here: createContentDeletionEvent true means a normal deletion with
        // events, false means a group/ungroup deletion without them.
        deleteTableEntity(user, table, !createContentDeletionEvent);
    }

    /** The luid of the site user of the id; a user that can't be found is an error. */
    private String getContactLuid(IAuthenticatedUser user, int contactId) {
        IUser contact = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserBySiteAndUserId(user, contactId));
        if (contact == null) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + contactId + " could not be found.");
        }
        return contact.getLuid();
    }

    /**
     * Makes the user the contact of the database and of each of its tables that has no contact
     * yet; tables that have one keep it.
     */
    private void setContactTablesWithUnassignedContact(IAuthenticatedUser user, DatabaseAsset databaseAsset, int contactId, String contactTypeString) {
        // Luid and type are resolved once and reused for the database and each table that has no
        // contact, so a bad user id or type fails before anything changes.
        final String contactLuid = getContactLuid(user, contactId);
        final ContactType contactType = ContactType.valueOf(contactTypeString);
        m_contactSetterDatabaseAsset.setContact(user, databaseAsset, contactLuid, contactType, false);
        for (TableAsset table : m_tableDao.findByDatabaseIds(user.getSiteId(), Collections.singletonList(databaseAsset.getId()))) {
            // Tables that already have a contact keep it.
            if (table.getContactId() == null) {
                m_contactSetterTableAsset.setContact(user, table, contactLuid, contactType, false);
            }
        }
    }

    /**
     * Clears the contact of the database and of each of its tables whose contact was the
     * database's; tables with a contact of their own keep it.
     */
    private void removeContactAndTablesContact(IAuthenticatedUser user, DatabaseAsset databaseAsset) {
        // Captured before removal, because the table loop below matches tables against the
        // database's previous contact.
        final Integer oldContactId = databaseAsset.getContactId();
        m_contactSetterDatabaseAsset.removeContact(user, databaseAsset);
        // A database without a contact has no inherited table contacts to clear.
        if (oldContactId == null) {
            return;
        }
        for (TableAsset table : m_tableDao.findByDatabaseIds(user.getSiteId(), Collections.singletonList(databaseAsset.getId()))) {
            if (oldContactId.equals(table.getContactId())) {
                m_contactSetterTableAsset.removeContact(user, table);
            }
        }
    }

    /**
     * The DELETE action is checked on the table for the given user, and the deleter receives the
     * site luid along with the group/ungroup flag.
     */
    void deleteTableEntity(IAuthenticatedUser user, TableAsset table, boolean isGroupUngroup) {
        checkExternalContentFeatureFlag();
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, table)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have delete permissions for table " + table.getId());
        }
        ISite site = m_siteService.getSite(user, user.getSiteId());
        m_databaseAssetDeleter.deleteTable(user, table, isGroupUngroup, site.getLuid());
    }

    /**
     * Only the description can change. The result wraps the column with its parent table and tags,
     * and a missing parent table throws TABLE_NOT_FOUND. No feature-switch or cataloging check
     * runs on this path.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IColumn updateColumn(IAuthenticatedUser user, String columnLuid, ColumnUpdateParams params) {
        ColumnAsset column = m_columnDao.findByLuid(user.getSiteId(), columnLuid);
        throwNotFoundIfNull(column, ContentType.COLUMN, columnLuid);
        if (params.getDescription() != null) {
            setColumnEntityDescription(user, params.getDescription(), false, column);
        }
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), column.getTableId());
        return new ColumnImpl(column, parentTable, getTags(column));
    }

    /**
     * The capability check covers the single parent table, so the column query can be paged by the
     * DAO directly. The table reports listing instead filters before paging in memory.
     */
    @Override
    public List<IColumn> getColumnsForUserForTable(
        IAuthenticatedUser authenticatedUser,
        String tableLuid,
        List<Cap> capabilities,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        checkExternalContentFeatureFlag();
        TableAsset tableEntity = m_tableDao.findByLuid(authenticatedUser.getSiteId(), tableLuid);
        throwNotFoundIfNull(tableEntity, ContentType.TABLE, tableLuid);

        // check that users has capabilities on table
        Collection<Integer> resourceIds = m_authorizationService.filterResourceIdsByCapsForUser(
            authenticatedUser,
            authenticatedUser.getUserId(),
            AuthorizableType.TABLE,
            ImmutableList.of(tableEntity.getId()),
            capabilities);
        if (resourceIds.size() < 1) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
        }

        // add the tableId filter
        FilterClause tableIdFilterClause = new FilterClause("tableId", FilterClause.Operator.EQUALS, Integer.toString(tableEntity.getId()));
        // The table-id clause is appended to any caller clauses, so the caller's filters can
        // narrow the result further.
        filterParams = addFilterClausesToFilterParams(filterParams, ImmutableList.of(tableIdFilterClause));
        pagingParams = setPagingParams(pagingParams);

        List<ColumnAsset> columnEntities = new ArrayList<ColumnAsset>(m_columnDao.getColumns(filterParams, sortOrderClauses, pagingParams));
        return wrapColumns(columnEntities, tableEntity);

    }

    /**
     * Returns new FilterParams and leaves the caller's clause list unchanged. Null params give a
     * filter holding only the new clauses.
     */
    private FilterParams addFilterClausesToFilterParams(FilterParams filterParams, List<FilterClause> filterClauses) {
        if (filterParams == null) {
            return new FilterParams(filterClauses);
        } else {
            return new FilterParams(Stream.of(filterParams.clauses, filterClauses).flatMap(Collection::stream).collect(Collectors.toList()));
        }
    }

    /**
     * Tags for all columns come from one lookup, instead of one per column.
     */
    private List<IColumn> wrapColumns(List<ColumnAsset> columns, TableAsset table) {
        List<Integer> columnIds = columns.stream().map(ColumnAsset::getId).collect(Collectors.toList());
        final Map<Integer, Set<String>> columnIdTags = getTags(columnIds, ContentType.COLUMN);

        return columns.stream().map(c -> new ColumnImpl(c, table, columnIdTags.get(c.getId()))).collect(Collectors.toList());
    }

    /**
     * The public entry adds the switch and cataloging checks that the four-argument overload
     * lacks.
     */
    @Override
    public void setColumnDescription(IAuthenticatedUser authenticatedUser, int columnId, String description) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(authenticatedUser);
        setColumnDescription(authenticatedUser, columnId, description, false);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setColumnDescription(IAuthenticatedUser user, int columnId, String description, boolean isGroupUngroup) {
        ColumnAsset columnEntity = getColumnBySiteIdAndIdOrFail(user.getSiteId(), columnId);
        setColumnEntityDescription(user, description, isGroupUngroup, columnEntity);
    }

    /**
     * Events are published whenever isGroupUngroup is false, including when the description was
     * already equal and the entity was left unchanged. COLUMN_UPDATED carries the actor, and
     * TABLE_UPDATED marks a child column change.
     */
    void setColumnEntityDescription(IAuthenticatedUser user, String description, boolean isGroupUngroup, ColumnAsset columnEntity) {
        setColumnDescriptionOnEntity(user, columnEntity, description);

        if (!isGroupUngroup) {
            m_vizportalNotificationService.publish(Topic.COLUMN_UPDATED, new ColumnEventParams(
                columnEntity.getSiteId(), columnEntity.getTableId(), columnEntity.getId(), user.getUserId()));
            m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder()
                .setTableId(columnEntity.getTableId())
                .setSiteId(columnEntity.getSiteId())
                .setChangeTypes(ImmutableSet.of(TableEventParams.ChangeType.CHILD_COLUMN_CHANGED))
                .build());
        }
    }

    /**
     * Null becomes an empty string before trimming, and a stored null compares as empty, so null
     * and "" count as the same description. Permission is checked as CHANGE_DESCRIPTION on the
     * parent table.
     */
    private void setColumnDescriptionOnEntity(IAuthenticatedUser user, ColumnAsset columnEntity, String description) {
        description = Strings.nullToEmpty(description).trim();
        int maxNumberOfDescriptionCharacters = m_app.getInt(MAX_DESCRIPTION_LENGTH);
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxNumberOfDescriptionCharacters) {
            throw new InvalidParameterException(ColumnErrorCode.COLUMN_DESCRIPTION_TOO_LONG,
              "description cannot have more than " + maxNumberOfDescriptionCharacters + " characters");
        }
        if (description.equals(Strings.nullToEmpty(columnEntity.getDescription()))) {
            return;
        }
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), columnEntity.getTableId());
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, parentTable)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have write permissions for column " + columnEntity.getId());
        }
        columnEntity.setDescription(description);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteColumn(IAuthenticatedUser user, int columnId) {
        // This overload skips the switch and cataloging checks that the luid overload runs.
        ColumnAsset column = getColumnBySiteIdAndIdOrFail(user.getSiteId(), columnId);
        deleteColumnEntity(user, column, false);
    }

    @Override
    @Transactional
    public void deleteColumn(final IAuthenticatedUser user, final String columnLuid) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);
        var columnEntity = m_columnDao.findByLuid(user.getSiteId(), columnLuid);
        throwNotFoundIfNull(columnEntity, ContentType.COLUMN, columnLuid);
        deleteColumnEntity(user, columnEntity, false);
    }

    /**
     * Column deletion is authorized as DELETE on the parent table; columns carry no permissions of
     * their own here.
     */
    private void deleteColumnEntity(IAuthenticatedUser user, ColumnAsset column, boolean isGroupUngroup) {
        TableAsset parentTable = getTableBySiteIdAndIdOrFail(user.getSiteId(), column.getTableId());
        if (!m_tableActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, parentTable)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have delete permissions for column " + column.getId());
        }
        m_databaseAssetDeleter.deleteColumn(user, column, isGroupUngroup);
    }

    @Override
    public List<Integer> getTableIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> databaseIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);
        // An empty collection returns a new empty list without a DAO call.
        if (!databaseIds.isEmpty()) {
            return m_tableDao.findIdsByDatabaseIds(databaseIds);
        }

        return new ArrayList<>();
    }

    @Override
    @Transactional
    public void setDatabaseControlledPermissionsEnabled(final IAuthenticatedUser user,
                                                        final List<Integer> databaseIds,
                                                        final boolean controlledPermissionsEnabled) {
        checkExternalContentFeatureFlag();
        checkCatalogingEnabled(user);

        // Databases are handled one by one. A missing id or a refused change throws and stops the
        // loop.
        for (var databaseId : databaseIds) {
            var entity = m_databaseDao.findBySiteIdAndId(user.getSiteId(), databaseId);
            throwNotFoundIfNull(entity, ContentType.DATABASE, databaseId);

            setDatabaseControlledPermissionsEnabledOnEntity(
                    user,
                    entity,
                    controlledPermissionsEnabled);
        }
    }

    /**
     * The caller must be an effective owner of the database. When databases in projects are
     * enabled and the parent project has controlled permissions on, turning them off is forbidden.
     * A real change publishes DATABASE_UPDATED and returns true. Turning them on also refreshes
     * the database's permission set from its container as the site's service-process user.
     */
    private boolean setDatabaseControlledPermissionsEnabledOnEntity(
        IAuthenticatedUser user,
        DatabaseAsset entity,
        boolean controlledPermissionsEnabled)
    {
        int databaseId = entity.getId();

        if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.DATABASE, databaseId)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " is not authorized to change permissions for database: " + databaseId
            );
        }

        IContainerItem containerItem = m_projectService.getParentProject(user, ContentType.DATABASE, entity.getId());
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            if (containerItem != null && containerItem.isControlledPermissionsEnabled() && !controlledPermissionsEnabled) {
                throw new ForbiddenOperationException(
                    CommonErrorCode.LOCKED_CHILD_PROJECT_CANNOT_BE_CHANGED,
                    String.format("Locked child can not be explicitly modified (projectId: %s databaseId %s",
                              containerItem.getId(), databaseId));
            }
        }

        if (entity.getControlledPermissionsEnabled() != controlledPermissionsEnabled) {
            entity.setControlledPermissionsEnabled(controlledPermissionsEnabled);

            if (controlledPermissionsEnabled) {
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                m_authorizationService.updatePermissionSetForContentInContainer(serviceProcessUser, AuthorizableType.DATABASE, entity.getId());
            }

            m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder()
                .setDatabaseId(entity.getId())
                .setSiteId(entity.getSiteId())
                .setActorUserId(user.getUserId())
                .build());

            return true;
        }
        return false;
    }

    /**
     * Requires the merge-dedupe switch and a site or system admin, even when the value already
     * matches.
     */
    void setDatabaseIsTombstonedOnEntity(IAuthenticatedUser user, DatabaseAsset entity, boolean isTombstoned) {
        checkGroupDatabaseFeatureFlag();
        checkIsAdmin(user);
        if (entity.getIsTombstoned() != isTombstoned) {
            entity.setIsTombstoned(isTombstoned);
        }
    }

    /**
     * Objects.equals lets a null parent id compare safely with a stored null.
     */
    void setDatabaseParentId(IAuthenticatedUser user, DatabaseAsset entity, Integer groupedParentId) {
        checkGroupDatabaseFeatureFlag();
        checkIsAdmin(user);
        if (!Objects.equals(entity.getGroupedParentId(), groupedParentId)) {
            entity.setGroupedParentId(groupedParentId);
        }
    }

  @Override
  @Transactional(
      rollbackFor = {java.lang.Exception.class},
      propagation = Propagation.REQUIRED)
  @TransactionLogger // Tracks long running transactions
  public void deleteTableSourcesForSource(final IAuthenticatedUser svcProcessUser, final int sourceId, final SourceType sourceType) {
    // A normal source deletion: embedded database and table deletions triggered below publish
    // their events.
    deleteTableSourcesForSourceInternal(svcProcessUser, sourceId, sourceType, false);
  }

  @Transactional(
      rollbackFor = {java.lang.Exception.class},
      propagation = Propagation.REQUIRED)
  @TransactionLogger // Tracks long running transactions
  public void deleteTableSourceB4ContentRepublish(final IAuthenticatedUser svcCatalogProcessor, final int sourceId, final SourceType sourceType) {
    // Passes true as the group/ungroup flag, so the deletions triggered below run without their
    // deletion events.
    deleteTableSourcesForSourceInternal(svcCatalogProcessor, sourceId, sourceType, true);
  }

  /**
   * Removes every table-source row of the source and reacts per affected database. Non-grouped
   * embedded databases are deleted along with their tables. Grouped embedded parents keep the
   * database but lose their live tables. Published databases and their tables stay and get
   * PERMISSION_SET_CHANGED plus a scheduled owner-change notification.
   */
  private void deleteTableSourcesForSourceInternal(final IAuthenticatedUser svcProcessUser, final int sourceId, final SourceType sourceType, final boolean isGroupUngroup) {
    if (!m_app.getBool("features.ExternalContent")) {
      // If external content feature inactive, no need to validate permissions since this is just a no-op
      return;
    }
    checkServiceProcessUserPermissions(svcProcessUser);

    // The site comes from the service user, so only that site's table sources are touched.
    int siteId = svcProcessUser.getSiteId();

    // Don't do anything if site is locked.
    ISite site = m_siteService.getSite(svcProcessUser, siteId);
    if (site.getStatus() == ISite.Status.locked) {
      return;
    }

    // Get all table sources related to this source.
    final List<TableSource> deletedTableSources = m_tableSourceDao.findForSource(siteId, sourceId, sourceType);

    // Get a set of table ids impacted by the deleted table sources
    final Set<Integer> affectedTableIds = deletedTableSources.stream()
        .map(t -> t.getTableId())
        .collect(Collectors.toSet());
    // Delete table sources from DB
    m_tableSourceDao.deleteForSource(siteId, sourceId, sourceType);

    // Get all tables that had a table source for the deleted source (may be tombstoned).
    final List<TableAsset> affectedTables = m_tableDao.findByIdsIncludeTombstoned(affectedTableIds);

    // Get the parent databases of the affected tables, split by whether they are embedded.
    final Set<Integer> databaseIdsForAffectedTables = affectedTables.stream()
        .map(TableAsset::getDatabaseId)
        .collect(Collectors.toSet());
    // Collectors.partitioningBy always yields both the true and false keys, so the get(true) and
    // get(false) calls below never return null.
    final Map<Boolean, List<DatabaseAsset>> isEmbeddedToDatabases = m_databaseDao.findByIdsIncludeTombstoned(databaseIdsForAffectedTables)
        .stream()
        .collect(Collectors.partitioningBy(DatabaseAsset::getIsEmbedded));

    // Embedded databases are deleted on cascade; published databases are never cascade deleted.
    // Embedded databases that are grouped parents are not deleted; only their tables are.
    final List<DatabaseAsset> deletedDatabases = isEmbeddedToDatabases.get(true)
        .stream()
        .filter(d -> !d.getIsGroupedParent())
        .collect(Collectors.toList());
    final Set<Integer> groupedEmbeddedDatabases = isEmbeddedToDatabases.get(true)
        .stream()
        .filter(d -> d.getIsGroupedParent())
        .map(DatabaseAsset::getId)
        .collect(Collectors.toSet());

    // if the database is grouped and embedded, we need to delete tables that belong to the embedded database
    final Set<TableAsset> groupedEmbeddedDatabaseTables = affectedTables.stream()
            .filter(t -> groupedEmbeddedDatabases.contains(t.getDatabaseId())) // find all tables (tombstoned or not) that belong to the embedded database
            .filter(t -> !t.getIsTombstoned()) // skip tables that are already tombstoned
            .collect(Collectors.toSet());
    // Each deletion still checks the DELETE action for the service user and passes on the
    // group/ungroup flag.
    groupedEmbeddedDatabaseTables.forEach(t -> deleteTableEntity(svcProcessUser, t, isGroupUngroup));

    final Set<Integer> remainingDatabaseIds = isEmbeddedToDatabases.get(false).stream()
        .map(DatabaseAsset::getId)
        .collect(Collectors.toSet());

    // The remaining tables include tombstoned ones, since the affected tables were loaded with
    // tombstoned rows included.
    final List<TableAsset> remainingTables = affectedTables.stream()
        .filter(t -> remainingDatabaseIds.contains(t.getDatabaseId()))
        .collect(Collectors.toList());

    // Delete embedded databases on account of deleting their children
    deletedDatabases.stream().forEach(d -> m_databaseAssetDeleter.deleteDatabase(svcProcessUser, d, d.getIsTombstoned(), true, isGroupUngroup, site.getLuid()));

    // Remaining databases send vizportal notifications that their permission set changed
    remainingDatabaseIds.forEach(d -> {
      m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
          new PermissionSetEventParams(
              d,
              com.elverel.domain.content.AuthorizableType.Database,
              siteId,
              new HashSet<>()));
    });

    // schedule owner change notification for the remaining databases in CRASS explicitly
    m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATABASE.name(), new ArrayList<>(remainingDatabaseIds));

    // Remaining tables should send notification.
    remainingTables.forEach(
        t -> m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
            new PermissionSetEventParams(
                t.getId(),
                com.elverel.domain.content.AuthorizableType.Table,
                siteId,
                new HashSet<>())));

    // schedule owner change notification for the remaining tables in CRASS explicitly
    m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(
        ContentType.TABLE.name(),
        remainingTables.stream().map(t -> t.getId()).collect(Collectors.toList()));
  }

  /** Returns a map from database id to its table count for the specified databases */
  public Map<Integer, Integer> getDatabasesSizeMap(final IAuthenticatedUser svcProcessUser, final List<Integer> databaseIds) {
    // Null or empty input returns an empty map without a DAO call.
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(svcProcessUser);

    // If databaseIds is null or empty, do nothing and return an empty Map
    if (databaseIds == null || databaseIds.isEmpty()) {
      return new HashMap<>();
    } else {
      return m_tableDao.getDatabaseIdToTableCountMap(databaseIds);
    }
  }

  /**
   * Runs the cataloging, switch and site checks, then asks the content search service with sort
   * clauses stripped of fields the caller may not sort on. A disabled toggle or any exception from
   * the search yields an empty page with total 0, so callers cannot tell a failure from an empty
   * result.
   */
  public PageOfItems<IDatabase> getDatabasesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    final int userId = user.getUserId();
    final int siteId = user.getSiteId();
    m_logger.info("GetDatabases: Checking permissions for retrieving databases. UserId: {}. SiteId: {}", userId, siteId);

    checkCatalogingEnabled(user);
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(user);

    final PageOfItems<IDatabase> emptyResult = new PageOfItems<>(new ArrayList<>(), 0, false);

    // Content search use is controlled through a toggle.
    if (!m_databaseServiceFeatures.useContentSearchService(user)) {
      m_logger.info("GetDatabases: CRASS is not enabled. UserId: {}. SiteId: {}.", userId, siteId);
      return emptyResult;
    }

    try {
      return m_databaseSearchService.getDatabases(
          user,
          filterParams,
          getSanitizedSortOrderClausesForVisibility(sortOrderClauses, user),
          pagingParams);
    } catch (Exception e) {
      m_logger.error("GetDatabases: Failed to retrieve databases from CRASS. UserId: {}. SiteId: {}", userId, siteId, e);
      return emptyResult;
    }
  }

  /**
   * Same flow as the database search; errors are logged and turned into an empty page.
   */
  public PageOfItems<ITable> getTablesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    final int userId = user.getUserId();
    final int siteId = user.getSiteId();
    m_logger.info("GetTables: Checking permissions for retrieving tables. UserId: {}. SiteId: {}", userId, siteId);

    checkCatalogingEnabled(user);
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(user);

    final PageOfItems<ITable> emptyResult = new PageOfItems<>(new ArrayList<>(), 0, false);

    // Content search use is controlled through a toggle.
    if (!m_databaseServiceFeatures.useContentSearchService(user)) {
      m_logger.info("GetTables: CRASS is not enabled. UserId: {}. SiteId: {}", userId, siteId);
      return emptyResult;
    }

    try {
      return m_databaseSearchService.getTables(
          user,
          filterParams,
          getSanitizedSortOrderClausesForVisibility(sortOrderClauses, user),
          pagingParams);
    } catch (Exception e) {
      m_logger.error("GetTables: Failed to retrieve tables from CRASS service. UserId: {}. SiteId: {}", userId, siteId, e);
      return emptyResult;
    }
  }

  /**
   * Filter, sort and paging go straight to the DAO. No switch or capability check is applied, only
   * the site-scope check.
   */
  @Override
  public List<IDatabase> getDatabases(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    checkServiceProcessUserPermissions(serviceProcessUser);
    // Make service call
    List<DatabaseAsset> entities = m_databaseDao.getDatabases(filterParams, sortOrderClauses, pagingParams);
    return entities.stream().map(e -> createDatabaseImpl(e)).collect(Collectors.toList());
  }

  /**
   * Null paging becomes start 0 with the configured max page size. Given params go to
   * SharedParameterValidator.setPagingParams with that maximum.
   */
  private PagingParams setPagingParams(PagingParams pagingParams) {
    final int maxPageSize = m_app.getInt("vizportal.max_page_size");
    if (pagingParams == null) {
      pagingParams = new PagingParams(0, maxPageSize);
    } else {
      SharedParameterValidator.setPagingParams(pagingParams, maxPageSize);
    }
    return pagingParams;
  }

  /**
   * Returns a PageOfItems of IDatabase objects that are accessible by the requesting user with given set of Caps
   */
  public PageOfItems<IDatabase> getDatabasesForUser(IAuthenticatedUser authenticatedUser, List<Cap> caps, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    checkExternalContentFeatureFlag();

    // We need to paginate the result of getDatabases() - so set paging params correct for it
    pagingParams = setPagingParams(pagingParams);
    // Scope the query to the user's site unless a site id filter was passed in
    filterParams = getSiteScopedFilterParams(authenticatedUser, filterParams);

    // Filter and sort without paging params, so paging can be applied after the authorization filtering.
    List<DatabaseAsset> unfilteredDatabases = m_databaseDao.getDatabases(filterParams, sortOrderClauses, null);
    List<Integer> unfilteredDatabaseIds = unfilteredDatabases.stream().map(DatabaseAsset::getId).collect(Collectors.toList());
    // if unfilteredDatabases is empty, no point trying to filter it - just fail fast and return an empty result.
    if (unfilteredDatabases.isEmpty()) {
      return new PageOfItems<IDatabase>(Collections.emptyList(), 0, false);
    }
    // filter down database ids to only the ones that the user is authorized for.
    Set<Integer> authorizedDatabaseIds = m_authorizationService.filterResourceIdsByCapsForUser(authenticatedUser, authenticatedUser.getUserId(),
        AuthorizableType.DATABASE, unfilteredDatabaseIds, caps);

    // if we know that the current page has no authorized databases in it, then return early.
    if (authorizedDatabaseIds.isEmpty() || authorizedDatabaseIds.size() <= pagingParams.startIndex) {
      // The total reported here is the number of authorized databases, even though the page is
      // empty.
      return new PageOfItems<IDatabase>(Collections.emptyList(), authorizedDatabaseIds.size(), false);
    }

    List<DatabaseAsset> authorizedDatabases = unfilteredDatabases.stream()
        .filter(d -> authorizedDatabaseIds.contains(d.getId()))
        .collect(Collectors.toList());

    // calculate the end of the page
    int endIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, authorizedDatabases.size());
    // Example: 25 authorized, startIndex 20 and maxItems 10 give endIndex min(30, 25) = 25, so the
    // page holds entries 20 to 24 and no more entries follow.
    List<DatabaseAsset> databases = authorizedDatabases.subList(pagingParams.startIndex, endIndex);
    // if endIndex is the same as the size of the list, then no more entries.
    boolean hasMoreEntries = endIndex < authorizedDatabases.size();
    return new PageOfItems<IDatabase>(wrapDatabases(databases), authorizedDatabases.size(), hasMoreEntries);
  }

  /**
   * A caller-supplied siteId clause is kept whatever its operator or value, and no clause for the
   * user's site is added then. The input list is copied, so the caller's FilterParams are left
   * unchanged.
   */
  private FilterParams getSiteScopedFilterParams(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
    // Add a site id filter matching authenticatedUser if not already present in filterParams
    if (filterParams == null || filterParams.clauses == null) {
      filterParams = new FilterParams(new ArrayList<>());
    }
    List<FilterClause> filterClauses = new ArrayList<>(filterParams.clauses);
    boolean siteIdFound = filterClauses.stream().anyMatch(c -> "siteId".equals(c.fieldShortName));
    if (!siteIdFound) {
      filterClauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, Integer.toString(authenticatedUser.getSiteId())));
    }
    return new FilterParams(filterClauses);
  }

  private List<IDatabase> wrapDatabases(List<DatabaseAsset> databases) {
    return databases.stream().map(db -> this.createDatabaseImpl(db)).collect(Collectors.toList());
  }

  @Override
  public List<IDatabase> getDatabasesForIds(final IAuthenticatedUser serviceProcessUser, Collection<Integer> databaseIds) {
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(serviceProcessUser);

    // The DAO lookup takes no site id; tombstoned databases are dropped.
    return m_databaseDao
        .findByIds(databaseIds)
        .stream()
        .filter(d -> !d.getIsTombstoned())
        .map(this::createDatabaseImpl)
        .collect(Collectors.toList());
  }

  @Override
  public List<ITable> getTables(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    // Like getDatabases: DAO-level filtering and paging, with no capability check.
    checkServiceProcessUserPermissions(serviceProcessUser);
    // Make service call
    List<TableAsset> entities = m_tableDao.getTables(filterParams, sortOrderClauses, pagingParams);
    return entities.stream().map(e -> createTableImpl(e)).collect(Collectors.toList());
  }

  /**
   * A missing luid gives NotFoundException with DATABASE_NOT_FOUND; a caller without read gets
   * UserCannotSeeException with the same code.
   */
  public IDatabase getDatabaseByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    DatabaseAsset entity = m_databaseDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(entity, ContentType.DATABASE, luid);

    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.DATABASE, entity.getId(), Cap.read);
    return createDatabaseImpl(entity);
  }

  /**
   * Null or empty input is rejected before the feature switch is checked. Luids with no row are
   * left out of the result, and a single read check covers every id found, so one unreadable
   * database fails the whole call.
   */
  public List<Integer> getDatabaseIdsByLuids(IAuthenticatedUser authenticatedUser, List<String> getLuids) {
    if (getLuids == null || getLuids.isEmpty()) {
      throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "database luids cannot be null or empty");
    }
    checkExternalContentFeatureFlag();
    List<Integer> result = m_databaseDao.findIdsByLuids(authenticatedUser.getSiteId(), LUIDValidator.parseLuids(getLuids));

    if (!authenticatedUser.isServiceProcessUser()) {
      Boolean hasPermissions = m_authorizationService.userHasCapabilityForContents(authenticatedUser.getUserId(), AuthorizableType.DATABASE, result, Cap.read);
      if (!hasPermissions) {
        throw new UserCannotSeeException(CommonErrorCode.DATABASE_NOT_FOUND,
          String.format("User [%s] does not have permission to see database with luids [%s].", authenticatedUser.getUserId(), getLuids));
      }
    }
    return result;
  }

  /**
   * A missing luid gives TABLE_NOT_FOUND; a read failure gives UserCannotSeeException with the
   * same code.
   */
  public ITable getTableByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    TableAsset entity = m_tableDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(entity, ContentType.TABLE, luid);

    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.TABLE, entity.getId(), Cap.read);
    return createTableImpl(entity);
  }

  /**
   * Same rules as getDatabaseIdsByLuids: one read check over every table id found, and unknown
   * luids are omitted.
   */
  public List<Integer> getTableIdsByLuids(IAuthenticatedUser authenticatedUser, List<String> getLuids) {
    if (getLuids == null || getLuids.isEmpty()) {
      throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "table luids cannot be null or empty");
    }
    checkExternalContentFeatureFlag();
    List<Integer> result = m_tableDao.findIdsByLuids(authenticatedUser.getSiteId(), LUIDValidator.parseLuids(getLuids));

    if (!authenticatedUser.isServiceProcessUser()) {
      Boolean hasPermissions = m_authorizationService.userHasCapabilityForContents(authenticatedUser.getUserId(), AuthorizableType.TABLE, result, Cap.read);
      if (!hasPermissions) {
        throw new UserCannotSeeException(CommonErrorCode.TABLE_NOT_FOUND,
          String.format("User [%s] does not have permission to see table with luids [%s].", authenticatedUser.getUserId(), getLuids));
      }
    }
    return result;
  }

  public IColumn getColumnByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    ColumnAsset column = m_columnDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(column, ContentType.COLUMN, luid);

    // Verify permissions based on the parent table
    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.TABLE, column.getTableId(), Cap.read);

    TableAsset table = m_tableDao.findBySiteIdAndId(authenticatedUser.getSiteId(), column.getTableId());
    return createColumnImpl(column, table);
  }

    /**
     * Columns are found with a luid IN filter limited to the caller's site. Read is then checked
     * once over the distinct parent tables, and a failure reports COLUMN_NOT_FOUND. Unknown luids
     * are absent from the result.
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
            throw new UserCannotSeeException(CommonErrorCode.COLUMN_NOT_FOUND,
                    String.format("User [%s] does not have permission to see column with luids [%s].", user.getUserId(), luids));
        }

        return columnIds;
    }

    /**
     * Tables whose database row is not found are left out of the result. Neither lookup takes a
     * site id.
     */
    @Override
    public Map<Integer, Boolean> getTableIdToIsEmbedded(final IAuthenticatedUser svcProcess, final List<Integer> tableIds)
    {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

        final List<TableAsset> tableEntities = m_tableDao.findByIds(tableIds);

        final List<Integer> databaseIds = tableEntities.stream().map(TableAsset::getDatabaseId).collect(Collectors.toList());

        final Map<Integer, Boolean> databaseIdToIsEmbedded = m_databaseDao.findByIds(databaseIds)
                .stream()
                .collect(Collectors.toMap(DatabaseAsset::getId, DatabaseAsset::getIsEmbedded));

        return tableEntities.stream()
                .filter(table -> databaseIdToIsEmbedded.containsKey(table.getDatabaseId()))
                .collect(Collectors.toMap(TableAsset::getId, table -> databaseIdToIsEmbedded.get(table.getDatabaseId())));
    }

    @Override
    public List<IColumn> getColumnsForTable(IAuthenticatedUser svcProcess, int tableId)
    {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

        // Columns and table are both looked up within the service user's site.
        List<ColumnAsset> columnEntities = m_columnDao.findBySiteIdAndTableId(
                svcProcess.getSiteId(), tableId);

        TableAsset table = m_tableDao.findBySiteIdAndId(svcProcess.getSiteId(), tableId);

        return wrapColumns(columnEntities, table);
    }

    /**
     * Descriptions are passed through as stored, so a pair may hold a null description.
     */
    @Override
    public List<Pair<String, String>> getColumnNamesAndDescriptionsForTable(IAuthenticatedUser svcProcess,
                                                                            int tableId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(svcProcess);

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
        // The external-content switch is checked first, so with both off the message names
        // external content.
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
        // Cataloging is a per-site setting read for the caller's site.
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
        // Only site or system admins pass; service-process users are not admins for this check.
        if (!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to act on this database.");
        }
    }

    /**
     * Unlike checkIsAdmin, this also counts service-process users. A null user is not an admin.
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
        // After the switch and site checks, the work is delegated to the helper.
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

        // Read is checked on the parent table, and the result is wrapped with that table and the
        // column's tags.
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

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addDatabaseTags(final IAuthenticatedUser user, final int databaseId, final Set<String> tags)
    {
        // Delegated as a one-entry map of DATABASE to the single id. No feature-switch or
        // capability check runs in this service.
        m_tagService.createTags(user, Collections.singletonMap(ContentType.DATABASE, Collections.singleton(databaseId)), tags);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addTableTags(final IAuthenticatedUser user, final int tableId, final Set<String> tags)
    {
        m_tagService.createTags(user, Collections.singletonMap(ContentType.TABLE, Collections.singleton(tableId)), tags);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addColumnTags(final IAuthenticatedUser user, final int columnId, final Set<String> tags)
    {
        m_tagService.createTags(user, Collections.singletonMap(ContentType.COLUMN, Collections.singleton(columnId)), tags);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeDatabaseTags(final IAuthenticatedUser user, final int databaseId, final Set<String> tags)
    {
        m_tagService.deleteTags(user, Collections.singletonMap(ContentType.DATABASE, Collections.singleton(databaseId)), tags);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeTableTags(final IAuthenticatedUser user, final int tableId, final Set<String> tags)
    {
        m_tagService.deleteTags(user, Collections.singletonMap(ContentType.TABLE, Collections.singleton(tableId)), tags);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeColumnTags(final IAuthenticatedUser user, final int columnId, final Set<String> tags)
    {
        m_tagService.deleteTags(user, Collections.singletonMap(ContentType.COLUMN, Collections.singleton(columnId)), tags);
    }

    @Override
    public List<ContentType> handledContentTypes() {
        // The order is fixed; getItemById rejects any type outside this list.
        return ImmutableList.of(
                ContentType.DATABASE,
                ContentType.TABLE,
                ContentType.COLUMN
        );
    }

    /**
     * DATABASE goes through findById, which only runs the site check and can return null. TABLE
     * and COLUMN go through read-checked getters. A null item becomes NotFoundException with the
     * type's code.
     */
    @Override
    public IContentItem getItemById(final IAuthenticatedUser authUser, final ContentType contentType, final int contentId) {
        if (!handledContentTypes().contains(contentType)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Database Service does not handle content type " + contentType);
        }
        Object item = null;
        switch (contentType) {
            case DATABASE:
                item = findById(authUser, contentId);
                break;
            case TABLE:
                item = getTable(authUser, contentId);
                break;
            case COLUMN:
                item = getColumn(authUser, contentId);
                break;
            default:
                break;
        }
        throwNotFoundIfNull(item, contentType, contentId);
        return (IContentItem) item;
    }

    @Override
    public IContentItem getByLuid(final IAuthenticatedUser authUser, final ContentType contentType, final UUID luid) {
        // Set.of rejects a null luid with NullPointerException. With several matches any one is
        // returned, and with none the result is null.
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

    /**
     * CollectionUtils.isEmpty treats null as empty, so both are rejected. Types other than
     * DATABASE, TABLE and COLUMN throw UNEXPECTED_PARAMETER_VALUE.
     */
    public Collection<IContentItem> getContentItems(final IAuthenticatedUser user,
                                                    final ContentType contentType,
                                                    final Collection<UUID> luids) {
        checkExternalContentFeatureFlag();
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS,
                    "content luids cannot be null or empty");
        }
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

    /**
     * One read check covers every database found. The result is a set, so input order is not kept.
     */
    private Collection<IContentItem> getDatabases(final IAuthenticatedUser user, final Collection<UUID> luids) {
        List<DatabaseAsset> databases = m_databaseDao.findByLuids(user.getSiteId(), new ArrayList<>(luids));
        List<Integer> databaseIds = databases.stream()
                .map(DatabaseAsset::getId)
                .collect(Collectors.toList());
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
        if (!user.isServiceProcessUser()
                && !m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.TABLE, tableIds, Cap.read)
        ) {
            throw new UserCannotSeeException(CommonErrorCode.TABLE_NOT_FOUND);
        }
        return tables.stream().map(this::createTableImpl).collect(Collectors.toSet());
    }

    /**
     * Read is checked once over the distinct parent tables. Each column is then wrapped with its
     * parent table from a single batch lookup.
     */
    private Collection<IContentItem> getColumns(final IAuthenticatedUser user, final Collection<UUID> luids) {
        List<ColumnAsset> columns = m_columnDao.findByLuids(user.getSiteId(), new ArrayList<>(luids));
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
        Map<Integer, TableAsset> tablesById = m_tableDao.findByIds(tableIds, false).stream()
                .collect(Collectors.toMap(TableAsset::getId, Function.identity()));
        return columns.stream().map(c -> createColumnImpl(c, tablesById.get(c.getTableId()))).collect(Collectors.toSet());
    }

    public void deleteContent(final IAuthenticatedUser authUser, final UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    @Override
    public List<Integer> getContentIdsForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds, final int siteId, final int startId, final int maxItems) {
        // This method does not account for startId or maxItems, it will load all content at once.

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a service process user.");
        }
        // When databases in projects are disabled the result is an empty immutable list. Otherwise
        // the database ids of each project are concatenated in project order.
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            return projectIds.stream().flatMap(projectId -> m_projectService.getProjectContentIds(
                    user,
                    projectId,
                    ContentType.DATABASE).stream()).collect(Collectors.toList());
        } else {
            return ImmutableList.of();
        }
    }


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

    /**
     * Maps each table id to the owner ids from its flow runtime owner rows; repeated owners
     * collapse because the values are sets.
     */
    @Override
    public SetMultimap<Integer, Integer> getContentIdToUpstreamOwnerIds(
        IAuthenticatedUser svcProcessUser,
        com.elverel.domain.content.AuthorizableType contentType,
        Collection<Integer> contentIds) {

        // Without flow output derived permissions there are no upstream owners
        if (!FeatureFlags.isFeatureFlagSet(m_app, "FlowOutputDerivedPermissions")) {
            return MultimapBuilder.hashKeys().hashSetValues().build();
        }

        checkExternalContentFeatureFlag();
        if (contentType != com.elverel.domain.content.AuthorizableType.Table) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "getUpstreamOwnerIds can only be called for tables.");
        }

        checkServiceProcessUserPermissions(svcProcessUser);

        final int siteId = svcProcessUser.getSiteId();

        final List<FlowRuntimeOwner> upstreamOwners =
            m_flowRuntimeOwnerDao.getFlowRuntimeOwnersForTableIds(siteId, contentIds);

        final SetMultimap<Integer, Integer> tableIdToUpstreamOwnerIds
            = MultimapBuilder.hashKeys().hashSetValues().build();

        for (final FlowRuntimeOwner owner : upstreamOwners) {
            tableIdToUpstreamOwnerIds.put(owner.getTableId(), owner.getOwnerId());
        }

        return tableIdToUpstreamOwnerIds;
    }

    /**
     * Each call makes its own tag lookup; the batch paths use the overload that takes pre-fetched
     * tags.
     */
    private DatabaseImpl createDatabaseImpl(DatabaseAsset database) {
        return new DatabaseImpl(database, getTags(database));
    }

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
     * One tag lookup for many ids, returning a map from content id to tag set.
     */
    private Map<Integer, Set<String>> getTags(final List<Integer> contentIds, final ContentType contentType) {
        return m_tagService.getTagsForContent(contentIds, contentType);
    }

    /**
     * The helper receives this service. rollbackFor Exception means checked exceptions from the
     * grouping also roll back the transaction.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public IDatabase groupDatabases(IAuthenticatedUser user, Set<String> databaseLuids, String primaryDatabaseLuid) {
        return m_groupDatabase.groupDatabases(this, user, databaseLuids, primaryDatabaseLuid);
    }

    /**
     * Same transaction rules as grouping; copyMetadata is passed through to the helper unchanged.
     */
    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED
    )
    @Override
    public Set<String> ungroupDatabase(IAuthenticatedUser user, String ungroupedDatabaseLuid, boolean copyMetadata) {
        return m_groupDatabase.ungroupDatabase(this, user, ungroupedDatabaseLuid, copyMetadata);
    }

    /**
     * An empty site id counts databases across all sites. Math.toIntExact throws
     * ArithmeticException if the count does not fit in an int.
     */
    @Override
    public int getTotalDatabaseCount(IAuthenticatedUser authUser, Optional<Integer> siteId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser, siteId);

        return siteId.map(it -> Math.toIntExact(m_databaseDao.getCountBySiteId(it)))
            .orElseGet(() -> Math.toIntExact(m_databaseDao.getAllCount()));
    }

    @Override
    public int getTotalTableCount(IAuthenticatedUser authUser, Optional<Integer> siteId) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser, siteId);

        // Same as the database count: all sites when empty, and ArithmeticException past the int
        // range.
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
        checkServiceProcessUserPermissions(user);
        checkExternalContentFeatureFlag();

        Set<Integer> tableIds = m_tableSourceDao.findForSources(user.getSiteId(), sourceIds, sourceType)
            .stream().map(TableSource::getTableId)
            .collect(Collectors.toSet());

        List<TableAsset> tableAssets = m_tableDao.findByIds(tableIds);
        // Tables and databases are wrapped with null tags, so no tag lookups run on this path.
        List<ITable> tables = tableAssets.stream().map(it -> new TableImpl(it, null)).collect(Collectors.toList());

        Set<Integer> databaseIds = tableAssets.stream().map(TableAsset::getDatabaseId).collect(Collectors.toSet());
        List<DatabaseAsset> databaseAssets = m_databaseDao.findByIds(databaseIds);
        List<IDatabase> databases = databaseAssets.stream().map(it -> new DatabaseImpl(it, null)).collect(Collectors.toList());

        if (isEmbeddedFilter == null) {
            return Pair.of(databases, tables);
        }

        // A table is kept only when its database passed the embedded filter.
        List<IDatabase> filteredDatabases = databases.stream().filter(d -> d.getIsEmbedded() == isEmbeddedFilter.booleanValue()).collect(Collectors.toList());
        List<Integer> filteredDatabaseIds = filteredDatabases.stream().map(IDatabase::getId).collect(Collectors.toList());
        List<ITable> filteredTables = tables.stream().filter(t -> filteredDatabaseIds.contains(t.getDatabaseId())).collect(Collectors.toList());

        return Pair.of(filteredDatabases, filteredTables);
    }

    @Override
    public Collection<ITable> getTablesByDatabaseIds(final IAuthenticatedUser authenticatedUser, final List<Integer> databaseIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authenticatedUser);
        List<TableAsset> tableAssets = m_tableDao.findByDatabaseIds(authenticatedUser.getSiteId(), databaseIds);
        // Wrapped with null tags; only the caller's site is searched.
        return tableAssets.stream().map(it -> new TableImpl(it, null)).collect(Collectors.toList());
    }

    // Removes sortOrderClauses that the user isn't allowed to sort on based on
    // visibility
    private List<SortOrderClause> getSanitizedSortOrderClausesForVisibility(List<SortOrderClause> sortOrderClauses, IAuthenticatedUser authenticatedUser) {
        if (sortOrderClauses == null) {
            return null;
        }

        List<SortOrderClause> list = new ArrayList<>();

        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            boolean isAllowed = true;
            // Only "ownerName" can be dropped, and only for callers who may not query other users.
            // Example: [name, ownerName] becomes [name] for such a caller. A null list stays null.
            if (sortOrderClause.fieldShortName.equals("ownerName") && !m_authorizationService.canUserQueryOtherUsers(authenticatedUser)) {
                isAllowed = false;
            }

            if (isAllowed) {
                list.add(sortOrderClause);
            }
        }

        return list;
    }

    /**
     * Delegates to the table DAO; the column overload below does the same through the column DAO.
     */
    void detach(TableAsset asset) {
        m_tableDao.detach(asset);
    }

    void detach(ColumnAsset asset) {
        m_columnDao.detach(asset);
    }
}
