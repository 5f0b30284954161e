/*
 * Runs the base DAO's view-count queries and maintenance against the
 * datasource_metrics_aggregations table, keyed by datasource_id. Lookups sum each datasource's
 * views over a recent window, and upkeep coarsens old rows and then merges rows that collide.
 */
package com.elverel.domain.content.usagestats.jpa;

import com.elverel.domain.content.usagestats.entity.DatasourceMetricsAggregation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class DatasourceMetricsAggregationDaoJpa extends MetricsAggregationDaoJpa<DatasourceMetricsAggregation> {
    private static final String DATASOURCE_METRICS_AGGREGATION_TABLE_NAME = "datasource_metrics_aggregations";
    /**
     * Placed verbatim into the SQL built by the base class; it is the per-row identity used when
     * grouping and the key of the hit map.
     */
    private static final String DATASOURCE_METRICS_AGGREGATION_ID_COLUMN = "datasource_id";

    public DatasourceMetricsAggregationDaoJpa() {
        super(DatasourceMetricsAggregation.class);
    }

    public Map<Integer, Long> getTotalHitsMapForDatasources(Collection<Integer> datasourceIds, int observableDays) {
        // For observableDays 7, only rows dated strictly after the date seven days ago are summed.
        return getTotalHitsMap(DATASOURCE_METRICS_AGGREGATION_TABLE_NAME,
                DATASOURCE_METRICS_AGGREGATION_ID_COLUMN, datasourceIds, observableDays);
    }

    public void aggregateRecords(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays,
            boolean aggregateAll) {
        if (aggregateAll) {
            // Throws InvalidParameterException before any row changes if a period is negative or
            // the month period is shorter than the day period, e.g. 30 and 10.
            verifyStoragePeriods(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays);
            markRecordsForAggregationIntoMonthsForDatasources(dayLevelStoragePeriodInDays);
            markRecordsForAggregationIntoYearsForDatasources(monthLevelStoragePeriodInDays);
        }
        aggregateDuplicatesForDatasources(aggregateAll);
    }

    private void markRecordsForAggregationIntoMonthsForDatasources(int dayLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoMonths(DATASOURCE_METRICS_AGGREGATION_TABLE_NAME,
                dayLevelStoragePeriodInDays);
    }

    private void markRecordsForAggregationIntoYearsForDatasources(int monthLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoYears(DATASOURCE_METRICS_AGGREGATION_TABLE_NAME,
                monthLevelStoragePeriodInDays);
    }

    private void aggregateDuplicatesForDatasources(boolean aggregateAll) {
        super.aggregateDuplicates(DATASOURCE_METRICS_AGGREGATION_TABLE_NAME,
                DATASOURCE_METRICS_AGGREGATION_ID_COLUMN, Collections.emptyList(), aggregateAll);
    }
}
