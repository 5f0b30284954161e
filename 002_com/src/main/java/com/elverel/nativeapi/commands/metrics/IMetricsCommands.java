/*
 * Declares one operation that computes metric data for a site from calculation info within a given
 * session.
 */
package com.elverel.nativeapi.commands.metrics;

import com.elverel.nativeapi.presmodels.MetricCalculationInfoPresModel;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;

public interface IMetricsCommands {
    MetricDataPresModel calculateMetric(int siteId, IVqlSessionId vqlSessionId,
                          MetricCalculationInfoPresModel calculationInfoPresModel);
}
