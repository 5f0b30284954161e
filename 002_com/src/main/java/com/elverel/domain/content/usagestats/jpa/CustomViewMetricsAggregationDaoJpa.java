/*
 * Binds the generic metrics aggregation DAO to the custom views aggregation table and its
 * custom_view_id column. Total-hit lookups go straight to the inherited map query.
 * aggregateRecords can first check the storage periods and mark rows for month-level and then
 * year-level aggregation, and it then merges duplicate rows.
 */
package com.elverel.domain.content.usagestats.jpa;

import com.elverel.domain.content.usagestats.entity.CustomViewMetricsAggregation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CustomViewMetricsAggregationDaoJpa extends
        MetricsAggregationDaoJpa<CustomViewMetricsAggregation> {

    /**
     * Every inherited call in this class targets this table, and the id column below is shared by
     * the hits query and duplicate merging.
     */
    private static final String CUSTOM_VIEW_METRICS_AGGREGATION_TABLE_NAME = "custom_views_metrics_aggregations";
    private static final String CUSTOM_VIEW_METRICS_AGGREGATION_ID_COLUMN = "custom_view_id";

    /**
     * Hands the entity class to the generic base.
     */
    public CustomViewMetricsAggregationDaoJpa() {
        super(CustomViewMetricsAggregation.class);
    }

    @SuppressWarnings("boxing")
    @Transactional
    public Map<Integer, Long> getTotalHitsMapForCustomViews(
            Collection<Integer> customViewIds, int observableDays) {
        // Returns the inherited per-id map of hit totals over the given number of days.
        return getTotalHitsMap(CUSTOM_VIEW_METRICS_AGGREGATION_TABLE_NAME,
                CUSTOM_VIEW_METRICS_AGGREGATION_ID_COLUMN, customViewIds,
                observableDays);
    }

    @Override
    @Transactional
    public void aggregateRecords(int dayLevelStoragePeriodInDays,
            int monthLevelStoragePeriodInDays, boolean aggregateAll) {
        // When aggregateAll is false, period checks and marking are skipped, and duplicate merging
        // still runs with false.
        if (aggregateAll) {
            verifyStoragePeriods(dayLevelStoragePeriodInDays,
                    monthLevelStoragePeriodInDays);

            // Months are marked before years: the day-level period drives month marking and the
            // month-level period drives year marking.
            markRecordsForAggregationIntoMonthsForCustomViews(dayLevelStoragePeriodInDays);

            markRecordsForAggregationIntoYearsForCustomViews(monthLevelStoragePeriodInDays);
        }

        aggregateDuplicatesForCustomViews(aggregateAll);
    }

    @Transactional
    private void markRecordsForAggregationIntoMonthsForCustomViews(
            final int dayLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoMonths(
                CUSTOM_VIEW_METRICS_AGGREGATION_TABLE_NAME,
                dayLevelStoragePeriodInDays);
    }

    @Transactional
    private void markRecordsForAggregationIntoYearsForCustomViews(
            final int monthLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoYears(
                CUSTOM_VIEW_METRICS_AGGREGATION_TABLE_NAME,
                monthLevelStoragePeriodInDays);
    }

    @Transactional
    private void aggregateDuplicatesForCustomViews(boolean aggregateAll) {
        super.aggregateDuplicates(CUSTOM_VIEW_METRICS_AGGREGATION_TABLE_NAME,
                CUSTOM_VIEW_METRICS_AGGREGATION_ID_COLUMN,
                Collections.<String> emptyList(), aggregateAll);
    }
}
