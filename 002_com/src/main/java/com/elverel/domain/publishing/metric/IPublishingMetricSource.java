/*
 * Declares two operations: creating a new IMetric and returning an IMetricSource.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricSource;

public interface IPublishingMetricSource
{
    IMetric create();
    IMetricSource getSource();
}
