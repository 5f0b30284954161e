/*
 * Declares queries over MaterializedViewsJobStatsEntity: per-workbook job stats and aggregated
 * MaterializedViewsJobStats for a set of view ids, DataAccelerationInfo listings either for one
 * site or for a system administrator, deletion of old stats, and a count of views above a
 * job-count limit. Every method takes a Date that bounds which records are considered.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.MaterializedViewsJobStats;
import com.elverel.domain.materializedviews.entity.MaterializedViewsJobStatsEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IMaterializedViewsJobStatsDao extends IBaseDao<MaterializedViewsJobStatsEntity> {

    Collection<MaterializedViewsJobStatsEntity> getJobStats(int workbookId, Collection<Integer> viewIds, Date expirationTimeThreshold);

    List<MaterializedViewsJobStats> getJobAggregatedStats(int workbookId, Collection<Integer> viewIds, Date expirationTimeThreshold);

    /**
     * The site variant and the sysadmin variant below take the same sort, paging and filter
     * parameters; only the int siteid scoping differs.
     */
    List<DataAccelerationInfo> getAccelerationInfoForNotDisabledViewsBySite(int siteid, Date onlyJobsModifiedOnOrAfterTime,
            List<SortOrderClause> sortOrder, PagingParams pagingParams, FilterParams filterParams);

    List<DataAccelerationInfo> getAccelerationInfoForNotDisabledViewsForSysAdmin(Date onlyJobsModifiedOnOrAfterTime,
            List<SortOrderClause> sortOrder, PagingParams pagingParams, FilterParams filterParams);

    int deleteOldJobStats(Date timeThreshold);

    public int findNumOfViewsExceedingMaxJobCount(int workbookId, Set<Integer> viewIds, int maxNumJobCount,
            Date rollingStatsExpirationTimeThreshold);
}
