/*
 * Declares data access for MaterializedQueriesEntity beyond IBaseDao: creating an entry from
 * MaterializedViewEntryParams, Date-bounded checks and queries, expiring orphaned entries, and
 * deleting by id lists. Two overload pairs exist: expireOrphanedMaterializedViews with no argument
 * or with a batch of ids, and getMaterializedQueryIdsCreatedBefore scoped by either a set of view
 * ids or a site id.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedQueriesEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewEntryParams;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IMaterializedQueriesDao extends IBaseDao<MaterializedQueriesEntity> {

    public int persistMaterializedQueriesEntity(MaterializedViewEntryParams materializedViewEntryParams,
                                                int createdByUserId, int backgrounderId);

    public boolean allSheetsContainsNewerMaterializedViews(Set<Integer> viewsIds, Date materializationTimestamp);

    public int expireOrphanedMaterializedViews();

    public List<String> getAllMaterializedViewSosIds();

    public List<MaterializedQueriesEntity> getUnusedViewsExpiredBeforeTimestamp(Date timestamp, int numActiveJobsPerUser);

    public int deleteByIds(List<Integer> materializedQueriesIds);

    public int expireOrphanedMaterializedViews(List<Integer> batch);

    List<Integer> getMaterializedQueryIdsCreatedBefore(Set<Integer> viewIds, Date timestamp);

    List<Integer> getMaterializedQueryIdsCreatedBefore(int siteId, Date timestamp);

	/**
	 * Returns raw Object[] rows, so callers read columns by position; filesize_long and
	 * createTs_long are passed as plain int values.
	 */
	public List<Object[]> findMaterializedQueries(int viewId, int filesize_long, int createTs_long);
}
