/*
 * Builds a DatabaseAndTableConnection for one database asset. It loads the database's tables for
 * the user's site, indexes them by TableKey, and can also load each table's columns, including
 * tombstoned ones. The two DAOs are injected through the constructor and are only read.
 */
package com.elverel.domain.content.databases;

import com.google.common.collect.Sets;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.TableKey;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

@Component
public final class DatabaseAndTableConnectionCreator {
    private final ITableAssetDao m_tableAssetDao;
    private final IColumnAssetDao m_columnAssetDao;

    private DatabaseAndTableConnectionCreator(ITableAssetDao tableAssetDao,
                                              IColumnAssetDao columnAssetDao) {
        m_tableAssetDao = tableAssetDao;
        m_columnAssetDao = columnAssetDao;
    }

    public DatabaseAndTableConnection create(IAuthenticatedUser user,
                                             DatabaseAsset databaseAsset) {
        // Defaults to not loading columns, so only the table lookup runs.
        return create(user, databaseAsset, false);
    }

    public DatabaseAndTableConnection create(IAuthenticatedUser user,
                                             DatabaseAsset databaseAsset,
                                             boolean cacheColumns) {
        // The user's site id scopes both the table lookup and every column lookup below.
        Collection<TableAsset> tables = m_tableAssetDao.getByDatabaseId(user.getSiteId(), databaseAsset.getId());
        Map<TableKey, Collection<TableAsset>> tableKeyToAssets = mapTableKey(user.getSiteId(), tables);
        if (cacheColumns) {
            // Makes one column DAO call per table. Collectors.toMap throws IllegalStateException
            // if two tables share an id.
            Map<Integer, Collection<ColumnAsset>> tableIdToColumnAssets = tables.stream()
                    .map(table -> Pair.of(table, m_columnAssetDao.findBySiteIdAndTableIdIncludeTombstoned(user.getSiteId(), table.getId())))
                    .collect(Collectors.toMap(pair -> pair.getLeft().getId(), pair -> pair.getRight()));
            return new DatabaseAndTableConnection(databaseAsset, tableKeyToAssets, tableIdToColumnAssets);
        }
        return new DatabaseAndTableConnection(databaseAsset, tableKeyToAssets);
    }

    private Map<TableKey, Collection<TableAsset>> mapTableKey(int siteId, Collection<TableAsset> tables) {
        // Each key is built from the table's name, full name and its own site id, with the last
        // field null. Each value starts as a one-element set, and the merge keeps one set rather
        // than combining them. So every set holds exactly one table. For example, ids 7 and 3 with
        // the same key leave the set holding id 3.
        return tables.stream()
                .collect(Collectors.toMap(table -> new TableKey(table.getName(), table.getFullName(), table.getSiteId(), null),
                        table -> Sets.newHashSet(table),
                        // on a key collision, keep the set holding the table with the lower id
                        (left, right) -> {
                            // Each set holds one table, so findFirst yields that table.
                            TableAsset leftAsset = left.stream().findFirst().get();
                            TableAsset rightAsset = right.stream().findFirst().get();
                            return leftAsset.getId() < rightAsset.getId() ? left : right;
                        }));
    }
}
