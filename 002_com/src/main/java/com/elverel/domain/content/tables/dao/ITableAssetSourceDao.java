/*
 * Declares queries for TableSource rows, which link a table asset to a source identified by id and
 * SourceType. Rows are found by table ids or by source, listed with filtering, sorting and paging,
 * and deleted for one source at a time.
 */
package com.elverel.domain.content.tables.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.tables.entity.TableSource;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ITableAssetSourceDao extends IBaseSiteSpecificDao<TableSource> {

  /**
   * Arguments run site, source id, source type, table id, which is not the order given in the
   * method name.
   */
  TableSource findBySiteIdTableIdAndSourceId(int siteId, int sourceId, SourceType sourceType, int tableId);

  List<TableSource> findBySiteIdAndTableIds(int siteId, Collection<Integer> tableIds);

  List<TableSource> findByTableIds(Set<Integer> tableIds);

  List<TableSource> findForSource(int siteId, int sourceId, SourceType sourceType);

  List<TableSource> findForSources(int siteId, Set<Integer> sourceIds, SourceType sourceType);

  void deleteForSource(int siteId, int sourceId, SourceType sourceType);

  List<TableSource> getTableSources(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
}
