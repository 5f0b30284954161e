/*
 * Declares the TableAsset queries used on top of the inherited site, tombstone and authorization
 * DAO contracts. They cover lookups by database id, id, luid and the natural key of site, full
 * name, schema and database, plus a filtered, sorted and paged listing, deletion by database and
 * bulk tombstoning. Several lookups come in pairs, with one variant taking or naming tombstoned
 * rows. RemoveTablePoundSignChange calls findByProperties to find a table that already holds a
 * rewritten full name.
 */
package com.elverel.domain.content.tables.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IBaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface ITableAssetDao extends IBaseSiteTombstoneDaoJpa<TableAsset>, IBaseSiteSpecificDao<TableAsset>, IAuthorizableDao<TableAsset> {
  /**
   * databaseId is a primitive int here while TableAsset holds an Integer. A caller passing
   * getDatabaseId() therefore unboxes it, and a null throws NullPointerException.
   */
  TableAsset findByProperties(boolean includeAll, int siteId, String fullName, String schema, int databaseId);

  List<TableAsset> getByDatabaseId(int siteId, int databaseId);

  List<TableAsset> getByDatabaseId(int siteId, int databaseId, boolean isTombstoned);

  List<TableAsset> findByDatabaseIds(int siteId, Collection<Integer> ids);

  List<Integer> findIdsByDatabaseIds(Collection<Integer> ids);

  List<Integer> findIdsByDatabaseIdsIncludeTombstoned(Collection<Integer> ids);

  Map<Integer, Integer> getDatabaseIdToTableCountMap(Collection<Integer> ids);

  List<TableAsset> getTables(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  @Override
  TableAsset findByLuid(int siteId, String luid);

  TableAsset findByLuid(int siteId, String luid, boolean isTombstoned);

  void deleteByDatabaseIds(Collection<Integer> databaseIds);

  List<TableAsset> findByLuids(int siteId, List<UUID> luids);

  List<TableAsset> findByIds(Collection<Integer> ids, boolean isTombstoned);

  List<TableAsset> findByIdsIncludeTombstoned(Collection<Integer> sourceDatabaseIds);

  void tombstoneDatabaseTables(int siteId, Collection<TableAsset> tables, boolean updateConnectedWorkbooks, boolean updateAuditRecord);

  List<TableAsset> findByDatabaseIds(List<Integer> sourceDatabaseIds);

  List<TableAsset> findByDatabaseIdsIncludeTombstoned(List<Integer> databaseIds);
}
