package com.elverel.domain.vizperf.service;

import com.elverel.domain.vizperf.entity.MetricsData;

/**
 * Stores and retrieves performance recordings (metrics workbooks).
 */
public interface IMetricsDataService {

    /**
     * Stores the packaged metrics workbook at the given path for the workgroup session.
     */
    MetricsData saveMetricsData(String metricsTwbxPath, String wgSessionId, Integer siteId);

    /**
     * Returns the recording with the given id saved by the given session, or null.
     */
    MetricsData findMetricsData(int metricsDataId, String wgSessionId);

    /**
     * Writes the stored workbook of the recording to the given path.
     */
    void retreiveMetricsData(MetricsData metricsData, String destinationPath);
}
