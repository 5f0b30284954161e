/*
 * Declares access to MaterializedSheetsToQueriesEntity rows that pair a view id with a
 * materialized query id: a single-row lookup by that pair, and several bulk deletes that each
 * return an int.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedSheetsToQueriesEntity;

import java.util.Collection;

public interface IMaterializedSheetsToQueriesDao extends IBaseDao<MaterializedSheetsToQueriesEntity> {

    public MaterializedSheetsToQueriesEntity findByViewIdAndMaterializedQueryId(int viewId, int materializedQueryId);

    public int deleteOrphanedEntries();

    public int deleteEntriesOfSite(int siteId);

    public int deleteEntriesByViewIdsAndQueryIds(Collection<Integer> viewIds, Collection<Integer> materializedQueryIds);

    public int deleteEntriesByQueryIds(Collection<Integer> quertIds);
}
