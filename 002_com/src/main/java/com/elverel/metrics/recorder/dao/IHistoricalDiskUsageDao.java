package com.elverel.metrics.recorder.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.metrics.recorder.jpa.HistoricalDiskUsage;

import java.util.Date;

public interface IHistoricalDiskUsageDao extends IBaseDao<HistoricalDiskUsage> {

    /**
     * @return how many records older than the cutoff were deleted
     */
    int deleteRecordsCreatedBefore(Date cutoff);
}
