/*
 * Declares data access for ColumnAsset rows: lookups by site and table, by one luid or a list of
 * luids, and by lists of table ids; a filtered, sorted and paged listing; and tombstone updates
 * for a table's columns. It also takes on the shared site-scoped, tombstone-aware and
 * authorization DAO contracts.
 */
package com.elverel.domain.content.columns.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IBaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.dao.IAuthorizableDao;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface IColumnAssetDao extends IBaseSiteTombstoneDaoJpa<ColumnAsset>, IBaseSiteSpecificDao<ColumnAsset>, IAuthorizableDao<ColumnAsset> {

    List<ColumnAsset> findBySiteIdAndTableId(int siteId, int tableId);

    List<ColumnAsset> findBySiteIdAndTableIdIncludeTombstoned(int siteId, int tableId);

    ColumnAsset findByLuid(int siteId, String luid);

    List<ColumnAsset> getColumns(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    int tombstoneTableColumns(int siteId, int tableId, boolean tombstone);

    void tombstoneTableColumns(int siteId, Collection<ColumnAsset> columns, boolean tombstone, boolean cascadeTombstone);

    List<ColumnAsset> findByTableIds(List<Integer> tableIds);

    List<ColumnAsset> findByTableIdsIncludeTombstoned(List<Integer> tableIds);

    /**
     * Takes UUID values rather than strings, matching how the entity stores its luid, while
     * findByLuid accepts the string form.
     */
    List<ColumnAsset> findByLuids(int siteId, List<UUID> luids);
}
