/*
 * Declares the lookups, listings and deletes for DatabaseAsset rows, combining the
 * tombstone-aware, site-scoped and authorization DAO contracts it extends. Each kind of asset has
 * its own finder keyed by the columns that identify it (host and port for a server, path for a
 * file, connector URL, cloud file id). Every finder also takes the tombstone flag, site id and
 * controlled-permissions flag to match against. Listing methods take filter, sort and paging
 * parameters, with a separate variant that includes tombstoned rows.
 */
package com.elverel.domain.content.databases.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IBaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.entity.DatabaseAsset;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface IDatabaseAssetDao extends IBaseSiteTombstoneDaoJpa<DatabaseAsset>,
        IBaseSiteSpecificDao<DatabaseAsset>,
        IAuthorizableDao<DatabaseAsset> {
    /**
     * Returns one asset rather than a list; port is an Integer, so a server without a port can be
     * passed as null.
     */
    DatabaseAsset findDatabaseServer(boolean isTombstoned,
            int siteId,
            String name,
            String hostName,
            boolean controlledPermissionsEnabled,
            String connectionType,
            Integer port,
            String service,
            String provider);

    DatabaseAsset findFile(boolean isTombstoned,
            int siteId,
            String name,
            String filePath,
            boolean isEmbedded,
            String provider,
            boolean controlledPermissionsEnabled,
            SourceType sourceType,
            Integer sourceId,
            String internalIdentifier);

    DatabaseAsset findWebDataConnector(boolean isTombstoned,
            int siteId,
            String name,
            String connectorUrl,
            boolean controlledPermissionsEnabled,
            String provider,
            SourceType sourceType,
            int sourceId,
            String internalIdentifier);

    /**
     * Here sourceId is a String, whereas findFile takes an Integer and findWebDataConnector takes
     * an int.
     */
    DatabaseAsset findCloudFile(boolean isTombstoned,
            int siteId,
            String name,
            String userId,
            boolean controlledPermissionsEnabled,
            String fileId,
            String mimeType,
            String provider,
            String requestUrl,
            String sourceId);

    List<DatabaseAsset> getDatabases(FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams);

    List<DatabaseAsset> getDatabasesIncludeTombstoned(FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams);

    @Override
    DatabaseAsset findByLuid(int siteId, String luid);

    /**
     * Overload of findByLuid that lets the caller choose whether tombstoned assets are included.
     */
    DatabaseAsset findByLuid(int siteId, String luid, boolean includeTombstoned);

    List<DatabaseAsset> findByParentId(int siteId, int parentId);

    /**
     * Takes no site id, unlike most lookups here.
     */
    List<DatabaseAsset> findByIdsIncludeTombstoned(Collection<Integer> ids);

    List<DatabaseAsset> findByLuids(int siteId, List<UUID> luids);

    DatabaseAsset findById(int siteId, int id);

    int batchDelete(List<DatabaseAsset> databaseAssets);
}
