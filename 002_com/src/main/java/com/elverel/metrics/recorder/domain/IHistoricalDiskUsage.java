/*
 * Read-only view of one recorded disk usage reading, with its total and used bytes as longs.
 */
package com.elverel.metrics.recorder.domain;

import java.util.Date;

/**
 * A recorded disk usage reading.
 */
public interface IHistoricalDiskUsage {
    Integer getId();

    String getWorkerId();

    int getResourceType();

    String getPath();

    long getTotalSpaceBytes();

    long getUsedSpaceBytes();

    int getState();

    Date getRecordTimestamp();
}
