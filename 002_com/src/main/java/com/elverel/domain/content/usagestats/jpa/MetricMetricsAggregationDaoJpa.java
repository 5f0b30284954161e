/*
 * Applies the generic usage-statistics aggregation to per-metric view counts stored in
 * metric_metrics_aggregations, with metric_id as the dimension. Its public methods pass fixed
 * table and column names to the base class, which builds and runs the native SQL.
 */
package com.elverel.domain.content.usagestats.jpa;

import com.elverel.domain.content.usagestats.entity.MetricMetricsAggregation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class MetricMetricsAggregationDaoJpa extends MetricsAggregationDaoJpa<MetricMetricsAggregation> {
    private static final String METRIC_METRICS_AGGREGATION_TABLE_NAME = "metric_metrics_aggregations";
    private static final String METRIC_METRICS_AGGREGATION_ID_COLUMN = "metric_id";

    public MetricMetricsAggregationDaoJpa() {
        super(MetricMetricsAggregation.class);
    }

    public Map<Integer, Long> getTotalHitsMapForMetrics(Collection<Integer> metricIds, int observableDays) {
        return getTotalHitsMap(METRIC_METRICS_AGGREGATION_TABLE_NAME, METRIC_METRICS_AGGREGATION_ID_COLUMN,
                metricIds, observableDays);
    }

    /**
     * With periods 30 and 365, day rows dated before 30 days ago become month rows, and month rows
     * before the month of 365 days ago become year rows.
     */
    public void aggregateRecords(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays,
            boolean aggregateAll) {
        if (aggregateAll) {
            verifyStoragePeriods(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays);
            markRecordsForAggregationIntoMonthsForMetrics(dayLevelStoragePeriodInDays);
            markRecordsForAggregationIntoYearsForMetrics(monthLevelStoragePeriodInDays);
        }
        // Runs in both modes: with aggregateAll it merges duplicates on every date except today,
        // otherwise only today's.
        aggregateDuplicatesForMetrics(aggregateAll);
    }

    private void markRecordsForAggregationIntoMonthsForMetrics(int dayLevelStoragePeriodInDays) {
        // The base method flushes pending entity changes first, so the native UPDATE sees them.
        super.markRecordsForAggregationIntoMonths(METRIC_METRICS_AGGREGATION_TABLE_NAME,
                dayLevelStoragePeriodInDays);
    }

    private void markRecordsForAggregationIntoYearsForMetrics(int monthLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoYears(METRIC_METRICS_AGGREGATION_TABLE_NAME,
                monthLevelStoragePeriodInDays);
    }

    private void aggregateDuplicatesForMetrics(boolean aggregateAll) {
        super.aggregateDuplicates(METRIC_METRICS_AGGREGATION_TABLE_NAME, METRIC_METRICS_AGGREGATION_ID_COLUMN,
                Collections.emptyList(), aggregateAll);
    }
}
