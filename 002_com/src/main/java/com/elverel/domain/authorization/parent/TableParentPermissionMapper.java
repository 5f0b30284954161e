/*
 * Finds the permission source for each table by way of the database that holds it. Table assets
 * are loaded to group table ids by database id, and those databases are fetched in one call.
 * Tables in non-embedded databases are their own source. Tables in embedded databases inherit the
 * source that DatabaseParentPermissionMapper computes for their database. The two partial results
 * are merged into the returned map.
 */
package com.elverel.domain.authorization.parent;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TableParentPermissionMapper implements IContentParentPermissionMapper {

    private final DatabaseParentPermissionMapper m_databaseParentPermissionMapper;
    private final IDatabaseAssetDao m_databaseAssetDao;
    private final ITableAssetDao m_tableAssetDao;

    @Autowired
    public TableParentPermissionMapper(DatabaseParentPermissionMapper databaseParentPermissionMapper, IDatabaseAssetDao databaseAssetDao, ITableAssetDao tableAssetDao) {
        m_databaseParentPermissionMapper = databaseParentPermissionMapper;
        m_databaseAssetDao = databaseAssetDao;
        m_tableAssetDao = tableAssetDao;
    }

    @Override
    public Map<Integer, PermissionSource> mapToParentPermissions(Collection<Integer> contentIds) {
        // Ids with no table asset are absent from the grouping and so from the result.
        Map<Integer, Collection<Integer>> databaseIdToTableIds  = buildDatabaseIdToTableIds(contentIds);

        Map<Integer, PermissionSource> parentPermissionsMap = new HashMap<>();
        // Tables whose database id returns no asset are dropped too, since neither branch sees
        // that database.
        Collection<DatabaseAsset> databaseAssets = m_databaseAssetDao.findByIds(databaseIdToTableIds.keySet());

        Map<Integer, PermissionSource> nonEmbeddedTableParentPermissions = getNonEmbeddedParentPermissions(databaseAssets, databaseIdToTableIds);
        // Each table has one database, which is either embedded or not, so the two partial maps
        // never share a key and putAll order does not matter.
        parentPermissionsMap.putAll(nonEmbeddedTableParentPermissions);

        Map<Integer, PermissionSource> embeddedTableParentPermissions = getEmbeddedParentPermissions(databaseAssets, databaseIdToTableIds);
        parentPermissionsMap.putAll(embeddedTableParentPermissions);

        return parentPermissionsMap;
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.TABLE;
    }


    private Map<Integer, PermissionSource> getNonEmbeddedParentPermissions(Collection<DatabaseAsset> databaseAssets, Map<Integer, Collection<Integer>> databaseIdToTableIds) {
        Map<Integer, PermissionSource> parentPermissionsMap = new HashMap<>();

        databaseAssets.stream().filter(databaseAsset -> (!databaseAsset.getIsEmbedded())).forEach(databaseAsset -> {
            // The get expects each returned asset's id to be a key of the grouping, since the
            // databases were fetched by exactly those keys.
            Collection<Integer> tableIdsOfDatabaseParent = databaseIdToTableIds.get(databaseAsset.getId());

            tableIdsOfDatabaseParent.stream().forEach(tableId -> {
                // Example: table 12 in non-embedded database 4 maps to (TABLE, 12), not to the
                // database.
                parentPermissionsMap.put(tableId, new PermissionSource(getAuthorizableType(), tableId));
            });
        });

        return parentPermissionsMap;
    }

    private Map<Integer, PermissionSource> getEmbeddedParentPermissions(Collection<DatabaseAsset> databaseAssets, Map<Integer, Collection<Integer>> databaseIdToTableIds) {
        Collection<DatabaseAsset> embeddedDatabases = databaseAssets.stream().filter(databaseAsset -> (databaseAsset.getIsEmbedded())).collect(Collectors.toSet());
        // Keys of the returned map are embedded database ids, each mapped to that database's own
        // source.
        Map<Integer, PermissionSource> databaseParentPermissions = m_databaseParentPermissionMapper.mapDatabasesToParentPermissions(embeddedDatabases);

        // To achieve the map of tableIds to their parent data connection, we do the below conversion
        // databaseParent {databaseId -> parent asset}
        // databaseIdToTableIds {databaseId -> tableIds belonging to this database}
        // Resultant tableParent {tableId -> parent asset} == databaseParent::databaseId --> for each tableId in databaseIdToTableIds
        return remapDatabaseIdsToTableIds(databaseParentPermissions, databaseIdToTableIds);
    }

    private Map<Integer, PermissionSource> remapDatabaseIdsToTableIds(Map<Integer, PermissionSource> databaseParentPermissions, Map<Integer, Collection<Integer>> databaseIdToTableIds) {
        Map<Integer, PermissionSource> parentPermissionsMap = new HashMap<>();

        databaseParentPermissions.entrySet().stream().forEach(databaseParentPermission -> {
            // Keys come from the embedded databases, which were loaded from the grouping's key
            // set, so each has a table collection.
            Collection<Integer> tableIdsForDatabase = databaseIdToTableIds.get(databaseParentPermission.getKey());
            PermissionSource databaseParent = databaseParentPermission.getValue();

            tableIdsForDatabase.stream().forEach(tableId -> {
                // Example: embedded database 4 with source id 9 maps tables 12 and 13 to the same
                // PermissionSource instance (converted source type, 9).
                parentPermissionsMap.put(tableId, databaseParent);
            });
        });
        return parentPermissionsMap;
    }

    private Map<Integer, Collection<Integer>> buildDatabaseIdToTableIds(Collection<Integer> tableIds) {
        Collection<TableAsset> tableAssets = m_tableAssetDao.findByIds(Sets.newHashSet(tableIds));
        // HashMultimap keeps each table id once per database.
        Multimap<Integer, Integer> databaseIdToTableIds = HashMultimap.create();

        for (TableAsset tableAsset : tableAssets) {
            // Example: tables 12 and 13 in database 4 and table 20 in database 5 give {4: [12,
            // 13], 5: [20]}.
            databaseIdToTableIds.put(tableAsset.getDatabaseId(), tableAsset.getId());
        }

        // asMap returns a live map view over the multimap; the callers here only read it.
        return databaseIdToTableIds.asMap();
    }
}
