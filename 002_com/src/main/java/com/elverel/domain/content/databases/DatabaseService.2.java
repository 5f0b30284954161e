package com.elverel.domain.content.databases;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseService.class);

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IAuthorizationService m_authorizationService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ITableAssetSourceDao m_tableSourceDao;
    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final ILockService m_lockService;
    private final CanonicalizationHelper m_canonicalizationHelper;
    private final DatabaseTypeHelper m_databaseTypeHelper;
    private final IFeatureFlagService m_featureFlagService;

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
        // Only DATABASE and TABLE are handled; any other type fails before the feature-flag and
        // permission checks.
        if (contentType != ContentType.DATABASE && contentType != ContentType.TABLE) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(authUser);
        // A null optionalParams means no role data is collected.
        boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;

        final List<DatabaseAsset> databaseAssets;
        final Map<Integer, String> contentIdToLuid;
        final List<TableAsset> tableAssets;
        if (contentType == ContentType.DATABASE) {
            databaseAssets = m_databaseDao.findByLuids(authUser.getSiteId(), contentLuids);
            contentIdToLuid = databaseAssets.stream().collect(Collectors.toMap(DatabaseAsset::getId, DatabaseAsset::getLuid));
            tableAssets = m_tableDao.findByDatabaseIds(authUser.getSiteId(),
                    databaseAssets.stream().map(DatabaseAsset::getId).collect(Collectors.toList()));
        } else {
            tableAssets = m_tableDao.findByLuids(authUser.getSiteId(), contentLuids);
            contentIdToLuid = tableAssets.stream().collect(Collectors.toMap(TableAsset::getId, TableAsset::getLuid));
            databaseAssets = m_databaseDao.findBySiteIdAndIds(authUser.getSiteId(),
                    tableAssets.stream().map(TableAsset::getDatabaseId).collect(Collectors.toList()));
        }

        // Both maps are keyed by database id with table ids as values, so later steps can address
        // either databases or their tables.
        final Multimap<Integer, Integer> embeddedDatabaseIdsToTableIds = MultimapBuilder.hashKeys().arrayListValues().build();
        final Multimap<Integer, Integer> nonEmbeddedDatabaseIdsToTableIds = MultimapBuilder.hashKeys().arrayListValues().build();
        final Map<Integer, IDatabase> databaseIdToDatabaseMap = databaseAssets.stream().collect(
                Collectors.toMap(DatabaseAsset::getId, this::createDatabaseImpl));
        for (final TableAsset tableAsset : tableAssets) {
            // Every table's database must be in databaseIdToDatabaseMap. The result is
            // dereferenced without a null check.
            final IDatabase database = databaseIdToDatabaseMap.get(tableAsset.getDatabaseId());
            if (database.getIsEmbedded()) {
                embeddedDatabaseIdsToTableIds.put(database.getId(), tableAsset.getId());
            } else {
                nonEmbeddedDatabaseIdsToTableIds.put(database.getId(), tableAsset.getId());
            }
        }

        // These stay null unless includeRoleData is set, and they are only read under the same
        // flag below.
        SetMultimap<Integer, Integer> contentIdToDirectOwnerIds = null;
        SetMultimap<Integer, Integer> contentIdToDerivedOwnerIds = null;
        if (includeRoleData) {
            final Multimap<Integer, Integer> downstreamOwnerIdsByTableIds = getDownstreamOwnersByTableIds(authUser,
                    tableAssets.stream().map(TableAsset::getId).collect(Collectors.toSet()));
            // Owners reached through embedded databases count as direct roles; those reached
            // through non-embedded databases count as derived roles.
            contentIdToDirectOwnerIds = getDownstreamOwnerIdsForContentIds(contentType, embeddedDatabaseIdsToTableIds,
                    downstreamOwnerIdsByTableIds);
            contentIdToDerivedOwnerIds = getDownstreamOwnerIdsForContentIds(contentType, nonEmbeddedDatabaseIdsToTableIds,
                    downstreamOwnerIdsByTableIds);
        }

        // This is keyed by embedded database id. The direct-permission step looks it up per
        // database, or per table's database.
        final Multimap<Integer, Integer> permissionSetIdsForEmbeddedDatabases = m_databaseServiceHelper.getPermissionSetIdsForParentContentMapped(authUser,
                embeddedDatabaseIdsToTableIds.keySet().stream().map(databaseIdToDatabaseMap::get).collect(Collectors.toSet()));
        final SetMultimap<Integer, Integer> contentIdToDirectPermissionSetIds = getDirectPermissionSetIdsForContentIds(
                authUser, contentType, embeddedDatabaseIdsToTableIds, nonEmbeddedDatabaseIdsToTableIds, permissionSetIdsForEmbeddedDatabases);
        final SetMultimap<Integer, Integer> contentIdToDerivedPermissionSetIds = getDerivedPermissionSetIdsForContentIds(
                authUser, contentType, nonEmbeddedDatabaseIdsToTableIds);

        final Map<String, PermissionData> result = new HashMap<>();
        // Only content that was actually loaded appears in the result, so requested LUIDs with no
        // match are absent. SetMultimap.get returns an empty set for ids with no entries, never
        // null.
        for (final Map.Entry<Integer, String> entry : contentIdToLuid.entrySet()) {
            final int id = entry.getKey();
            final String luid = entry.getValue();
            final PermissionData permissionData = new PermissionData();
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
     * Non-embedded content gets its own VIEW permission set. Embedded content instead gets the
     * permission sets of its database's parent content.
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
            // permissionSetParams.authorizableId is the database or table id, which re-keys the
            // result by content id.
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
            // Each table of an embedded database inherits all parent-content permission sets of
            // that database.
            embeddedDatabaseIdsToTableIds.forEach((dbId, tableId) ->
                    contentIdToDirectPermissionSetIds.putAll(tableId, permissionSetIdsForEmbeddedDatabases.get(dbId)));
        }
        return contentIdToDirectPermissionSetIds;
    }

    /**
     * Derived permission sets come only from the table sources of non-embedded tables, so embedded
     * content never gets derived ids.
     */
    private SetMultimap<Integer, Integer> getDerivedPermissionSetIdsForContentIds(IAuthenticatedUser authUser,
                                                                                  ContentType contentType,
                                                                                  Multimap<Integer, Integer> nonEmbeddedDatabaseIdsToTableIds) {
        // Get permission set params for tables by their source
        final List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(authUser.getSiteId(),
                nonEmbeddedDatabaseIdsToTableIds.values());
        final Multimap<Integer, PermissionSetParams> permissionSetParamsByTableId =
                m_databaseServiceHelper.getPermissionSetParamsForTableSourcesMappedByTableAssetId(tableSources);
        final Map<PermissionSetParams, Integer> derivedPermissionSetsForNonEmbeddedTables =
                m_authorizationService.getPermissionSetIdsMapped(authUser, permissionSetParamsByTableId.values());

        final SetMultimap<Integer, Integer> contentIdToDerivedPermissionSetIds = MultimapBuilder.hashKeys().hashSetValues().build();
        if (contentType == ContentType.DATABASE) {
            // A database collects the derived sets of all its tables. The hash-set values collapse
            // duplicates, e.g. two tables sharing one source set add it once.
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
     * Callers pass either the embedded or the non-embedded map here. Results are keyed by database
     * id for DATABASE and by table id otherwise, and each key gets the union of the owners of its
     * tables.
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
     * This repeats the feature-flag and service-process checks, so it cannot be reached without
     * them.
     */
    private Multimap<Integer, Integer> getDownstreamOwnersByTableIds(IAuthenticatedUser user, Set<Integer> tableIds) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(user.getSiteId(), tableIds);
        return m_databaseServiceHelper.getOwnerIdsMappedByTableAssetIds(user, tableSources);
    }

    private Set<Integer> getAllDownstreamOwnerIdsForTables(IAuthenticatedUser user, Set<Integer> tableIds) {
        return new HashSet<>(getDownstreamOwnersByTableIds(user, tableIds).values());
    }

    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatabase(IAuthenticatedUser user, int databaseId) {
        // When PermissionSets is off, an empty map is returned before the feature-flag and user
        // checks run.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        final IDatabase database = findById(user, databaseId);
        // Embedded databases take their permission sets from their parent content instead of from
        // their tables.
        if (database.getIsEmbedded()) {
            return m_databaseServiceHelper.getPermissionSetIdsForParentContent(user, database);
        }

        // A non-embedded database derives sets from the sources of all its tables, plus its own
        // VIEW set.
        final Set<Integer> tableIds = new HashSet<>(m_tableDao.findIdsByDatabaseIds(Collections.singleton(databaseId)));
        return getPermissionSetIdsForExternalContent(user, AuthorizableType.DATABASE, databaseId, tableIds);
    }

    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForTable(IAuthenticatedUser user, int tableId) {
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user);

        final ITable table = getTable(user, tableId);
        final IDatabase database = findById(user, table.getDatabaseId());
        // A table follows its database: it uses parent-content sets when the database is embedded,
        // and otherwise its own sources plus its own VIEW set.
        return database.getIsEmbedded() ?
                m_databaseServiceHelper.getPermissionSetIdsForParentContent(user, database) :
                getPermissionSetIdsForExternalContent(user, AuthorizableType.TABLE, tableId, Collections.singleton(tableId));
    }

    /**
     * sourceId is the content's own id, of the given type. tableIds selects the table sources
     * whose permission sets are merged in.
     */
    private Map<PermissionSetClass,Set<Integer>> getPermissionSetIdsForExternalContent(IAuthenticatedUser user, AuthorizableType type,
                                                                                       int sourceId, Set<Integer> tableIds) {
        final List tableSources = m_tableSourceDao.findBySiteIdAndTableIds(user.getSiteId(), tableIds);
        final Map<PermissionSetClass, List<PermissionSetParams>> permissionSetParams = m_databaseServiceHelper.getPermissionSetParamsForTableSources(user, tableSources);

        // Make sure a VIEW entry exists and add the content's own VIEW permission set
        permissionSetParams.putIfAbsent(PermissionSetClass.VIEW, new ArrayList<>());
        permissionSetParams.get(PermissionSetClass.VIEW).add(new PermissionSetParams(type, sourceId, PermissionSetClass.VIEW));

        // Each permission set class is resolved with a separate authorization call.
        return permissionSetParams.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                (e) -> m_authorizationService.getPermissionSetIdsForAuthorizables(user, e.getValue())));
    }

    @Override
    @Transactional(rollbackFor = Exception.class , propagation = Propagation.REQUIRED)
    @Instrumented("service.databaseservice.createOrUpdateDatabase")
    public IDatabase createOrUpdateDatabase(IAuthenticatedUser user, DatabaseParams params) {
        checkExternalContentFeatureFlag();
        // The permission check is scoped to the site named in params, not to the user's current
        // site.
        checkServiceProcessUserPermissions(user, Optional.of(params.getSiteId()));

        return createDatabaseIfNotExists(params);
    }


    IDatabase createDatabaseIfNotExists(DatabaseParams params) {
        DatabaseAsset database = createDatabaseAssetIfNotExists(params, false);
        return createDatabaseImpl(database);
    }

    DatabaseAsset createDatabaseAssetIfNotExists(DatabaseParams params, boolean isGroupUngroup) {
        // Canonicalize first so that the lock key, the lookup and any new row all use the same
        // canonical values.
        params = m_canonicalizationHelper.canonicalizeDatabaseParams(params);

        // The lock is taken before the lookup, so two concurrent calls with the same site and
        // type-specific fields cannot both see no existing row and each persist a new database.
        acquireLockForDatabase(params);
        // This is null when no matching database exists; persistDatabaseWithProperties treats null
        // as "create".
        DatabaseAsset database = getCanonicalizedDatabaseEntity(params);
        database = persistDatabaseWithProperties(database, params, isGroupUngroup);

        m_logger.debug("createDatabaseAssetIfNotExists returning database luid = " + database.getLuid() +
                "for source id = " + params.getSourceId() + ", isGroupUngroup = " + isGroupUngroup);
        return database;
    }

    /**
     * An existing database is returned untouched: properties from params are applied only when a
     * new row is created.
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

            // Persist before publishing, because the event reads database.getId(), which is only
            // set once the row is saved.
            m_databaseDao.persist(database);

            // Group and ungroup calls create databases without publishing DATABASE_CREATED.
            if (!isGroupUngroup) {
                m_vizportalNotificationService.publish(Topic.DATABASE_CREATED, new DatabaseEventParams.Builder()
                        .setDatabaseId(database.getId())
                        .setSiteId(database.getSiteId())
                        .setName(database.getName()).build());
            }
        }
        return database;
    }

    private void acquireLockForDatabase(DatabaseParams database) {
        m_lockService.lockOnStringsWithBlocking(Integer.toString(database.getSiteId()), m_databaseTypeHelper.getTypeSpecificFieldsForDatabaseLock(database));
    }

    @Override
    @Transactional(rollbackFor = Exception.class , propagation = Propagation.REQUIRED)
    public IDatabase updateDatabase(IAuthenticatedUser user, String databaseLuid, DatabaseUpdateParams params) {
        checkExternalContentFeatureFlag();
        checkServiceProcessUserPermissions(user, Optional.empty());
        // The LUID is resolved to a database before the update is delegated.
        return updateDatabase(user, findByLuid(user, databaseLuid), params);
    }

}
