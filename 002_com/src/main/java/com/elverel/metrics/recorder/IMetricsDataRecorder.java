package com.elverel.metrics.recorder;

import com.elverel.metrics.service.MetricsType;

/**
 * Records metrics data of one type; every such bean is found by {@link RecorderRegistry}.
 */
public interface IMetricsDataRecorder {
    MetricsType getType();
}
