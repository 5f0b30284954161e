/*
 * Declares access to MaterializedViewsSheetPerformanceEntity rows: deleting data older than a
 * Date, finding one row by workbook, view, end user, short query type and a rolling expiration
 * threshold, and reading MaterializedViewsSheetPerformanceStats for one view id.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.MaterializedViewsSheetPerformanceStats;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetPerformanceEntity;

import java.util.Date;

public interface IMaterializedViewsSheetPerformanceDao extends IBaseDao<MaterializedViewsSheetPerformanceEntity> {

    public int deleteOldPerformanceData(Date timeThreshold);

    MaterializedViewsSheetPerformanceEntity findByFields(int workbookId, int viewId, int endUserId, short queryType,
            Date rollingStatsExpirationTimeThreshold);

    MaterializedViewsSheetPerformanceStats findQueryBatchStatsByViewId(int viewId);

}
