package com.elverel.metrics.recorder.service;

import com.elverel.domain.admin.ResourceType;
import com.elverel.domain.admin.State;
import com.elverel.metrics.recorder.domain.IHistoricalDiskUsage;

import java.util.Date;

/**
 * Creates and manages HistoricalDiskUsage records.
 */
public interface IHistoricalDiskUsageService {

    IHistoricalDiskUsage createDiskUsageRecord(String workerId, ResourceType resourceType, String path,
                                               long totalSpaceBytes, long usedSpaceBytes, State state, Date timestamp);

    /**
     * Deletes the records older than the audit history retention.
     */
    void reapDiskUsageRecords();
}
