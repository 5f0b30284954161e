/*
 * Maps database content ids to the content whose permissions govern them. For each loaded asset,
 * an embedded database takes its permission source from the asset it sits in: the source type is
 * converted to an authorizable type, and the source id is used. A non-embedded database is its own
 * source, typed DATABASE. mapDatabasesToParentPermissions is public so the table mapper can pass
 * in database assets it has already loaded.
 */
package com.elverel.domain.authorization.parent;

import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseParentPermissionMapper implements IContentParentPermissionMapper {

    private final IDatabaseAssetDao m_databaseAssetDao;

    @Autowired
    public DatabaseParentPermissionMapper(IDatabaseAssetDao databaseAssetDao) {
        m_databaseAssetDao = databaseAssetDao;
    }

    @Override
    public Map<Integer, PermissionSource> mapToParentPermissions(Collection<Integer> contentIds) {
        // Ids are put in a set before the lookup, so duplicates are fetched once. Ids for which no
        // asset comes back get no entry in the result.
        List<DatabaseAsset> databaseAssets = m_databaseAssetDao.findByIds(Sets.newHashSet(contentIds));
        return mapDatabasesToParentPermissions(databaseAssets);
    }

    public Map<Integer, PermissionSource> mapDatabasesToParentPermissions(Collection<DatabaseAsset> databaseAssets) {
        Map<Integer, PermissionSource> parentPermissionsMap = new HashMap<>();

        for (DatabaseAsset databaseAsset : databaseAssets) {
            // Example: embedded asset 7 with source id 3 maps 7 to (converted source type, 3).
            // Non-embedded asset 8 maps 8 to (DATABASE, 8).
            if (databaseAsset.getIsEmbedded()) {
                AuthorizableType newAuthType = SourceType.convertToAuthzType(databaseAsset.getSourceType());
                PermissionSource permissionSource = new PermissionSource(newAuthType, databaseAsset.getSourceId());
                parentPermissionsMap.put(databaseAsset.getId(), permissionSource);
            } else {
                PermissionSource permissionSource = new PermissionSource(getAuthorizableType(), databaseAsset.getId());
                parentPermissionsMap.put(databaseAsset.getId(), permissionSource);
            }
        }
        return parentPermissionsMap;
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.DATABASE;
    }
}
