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

@Component
public class DatabaseService implements IDatabaseService,
    IContentPermissionProvider, IContentProvider {

    private static final String MAX_DESCRIPTION_LENGTH =
        "vizportal.max_description_length";
    // Setting that controls whether safe find is used when looking up databases by params.
    private static final String SAFE_FIND_ENABLED_SETTING = "databaseservice.safe_find_enabled";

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

    protected Logger m_logger = LoggerFactory.getLogger(DatabaseService.class);

    public GlobalSetting.Setting getSettingNameForCanonicalizationChangeType(
        final IDatabaseService.CanonicalizationChangeType changeType)
    {
        return m_canonicalizationHelper.getSettingNameForCanonicalizationChangeType(changeType);
    }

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

    private DatabaseAsset getCanonicalizedDatabaseEntity(DatabaseParams databaseParams) {
        // Canonicalize the params before any find
        databaseParams = m_canonicalizationHelper.canonicalizeDatabaseParams(databaseParams);

        final int siteId = databaseParams.getSiteId();

        final boolean safeFindEnabled =
            m_app.getProperty(SAFE_FIND_ENABLED_SETTING, Boolean.class).orElse(true);
        return m_databaseTypeHelper.findDatabaseByParams(siteId, databaseParams,
            safeFindEnabled);
    }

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

    public IDatabase findById(final IAuthenticatedUser authUser, final int databaseId) {
        checkServiceProcessUserPermissions(authUser);
        final DatabaseAsset databaseAsset =
            m_databaseDao.findBySiteIdAndId(authUser.getSiteId(), databaseId);
        return databaseAsset == null ? null : createDatabaseImpl(databaseAsset);
    }

    public Map<Integer, IDatabase>  getDatabasesByIds(final IAuthenticatedUser authUser,
        final List<Integer> databasesIds) {

        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);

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
        return getDatabaseImplByParamWithCanonicalization(databaseParams);
    }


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

        AuthorizableType authorizableType = AuthorizableType.DATABASE;
        int authorizableId;
        IDatabase foundDatabase;
        Set<Integer> tableIds;

        if (contentType == ContentType.DATABASE) {
            foundDatabase = getDatabaseByLuid(authUser, contentLuid.toString());
            authorizableId = foundDatabase.getId();
            tableIds = new HashSet<>(m_tableDao.findIdsByDatabaseIds(Collections.singleton(foundDatabase.getId())));
        } else {
            ITable table = getTableByLuid(authUser, contentLuid.toString());
            foundDatabase = findById(authUser, table.getDatabaseId());
            authorizableType = AuthorizableType.TABLE;
            authorizableId = table.getId();
            tableIds = Collections.singleton(table.getId());
        }

        PermissionData permissionData = new PermissionData();

        Set<Integer> directPermissionSetIds = new HashSet<>();
        Set<Integer> derivedPermissionSetIds = new HashSet<>();

        if (foundDatabase.getIsEmbedded()) {
            Map<Integer, Set<Integer>> dbPermissionIdsMap =
                m_databaseServiceHelper.getPermissionSetIdsForParentContent(authUser, foundDatabase);
            for (Set<Integer> permissionSetIds : dbPermissionIdsMap.values()) {
                directPermissionSetIds.addAll(permissionSetIds);
            }
            if (optionalParams != null && optionalParams.includeRoleData) {
                Set<Integer> owners = getAllDownstreamOwnerIdsForTables(authUser, tableIds);
                permissionData.setDirectRoleIds(owners);
            }
        } else {
            directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
                Collections.singletonList(new PermissionSetParams(authorizableType, authorizableId,
                    PermissionSetClass.VIEW)));

            final List<TableSource> tableSources = m_tableSourceDao
                .findBySiteIdAndTableIds(authUser.getSiteId(), tableIds);
            Map<Integer, List<PermissionSetParams>> tablePermissionSetParams =
                m_databaseServiceHelper.getPermissionSetParamsForTableSources(authUser, tableSources);

            List<PermissionSetParams> listOfParams = tablePermissionSetParams
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

            derivedPermissionSetIds
                .addAll(m_authorizationService.getPermissionSetIdsForAuthorizables(authUser, listOfParams));

            if (optionalParams != null && optionalParams.includeRoleData) {
                Set<Integer> owners = getAllDownstreamOwnerIdsForTables(authUser, tableIds);
                permissionData.setDerivedRoleIds(owners);
            }
        }

        permissionData.setDirectPermissionIds(directPermissionSetIds);
        permissionData.setDerivedPermissionIds(derivedPermissionSetIds);

        return permissionData;
    }


}
