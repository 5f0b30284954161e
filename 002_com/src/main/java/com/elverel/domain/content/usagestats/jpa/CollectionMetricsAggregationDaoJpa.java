/*
 * Keeps per-collection view counts compact by handing its table and id column to the shared
 * native-SQL routines of the generic base DAO. Reads give hit totals per collection id, and
 * maintenance rolls old day rows into months and years, then sums rows that share a date, id and
 * site.
 */
package com.elverel.domain.content.usagestats.jpa;

import com.elverel.domain.content.usagestats.entity.CollectionMetricsAggregation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CollectionMetricsAggregationDaoJpa extends MetricsAggregationDaoJpa<CollectionMetricsAggregation> {
    private static final String COLLECTION_METRICS_AGGREGATION_TABLE_NAME = "collection_metrics_aggregations";
    private static final String COLLECTION_METRICS_AGGREGATION_ID_COLUMN = "collection_id";

    public CollectionMetricsAggregationDaoJpa() {
        super(CollectionMetricsAggregation.class);
    }

    /**
     * Every requested id becomes a key, with 0 when it has no views after the cutoff; null or
     * empty ids give an empty map.
     */
    public Map<Integer, Long> getTotalHitsMapForCollections(Collection<Integer> collectionIds, int observableDays) {
        return getTotalHitsMap(COLLECTION_METRICS_AGGREGATION_TABLE_NAME, COLLECTION_METRICS_AGGREGATION_ID_COLUMN,
                collectionIds, observableDays);
    }

    public void aggregateRecords(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays,
            boolean aggregateAll) {
        if (aggregateAll) {
            verifyStoragePeriods(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays);
            // Marking must run before the merge: zeroing day_index gives all rows of an old month
            // the key (year, month, 0), so the merge then sums them.
            markRecordsForAggregationIntoMonthsForCollections(dayLevelStoragePeriodInDays);
            markRecordsForAggregationIntoYearsForCollections(monthLevelStoragePeriodInDays);
        }
        aggregateDuplicatesForCollections(aggregateAll);
    }

    private void markRecordsForAggregationIntoMonthsForCollections(int dayLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoMonths(COLLECTION_METRICS_AGGREGATION_TABLE_NAME,
                dayLevelStoragePeriodInDays);
    }

    private void markRecordsForAggregationIntoYearsForCollections(int monthLevelStoragePeriodInDays) {
        super.markRecordsForAggregationIntoYears(COLLECTION_METRICS_AGGREGATION_TABLE_NAME,
                monthLevelStoragePeriodInDays);
    }

    private void aggregateDuplicatesForCollections(boolean aggregateAll) {
        // The empty list means rows match on collection_id and site_id alone, besides the date.
        super.aggregateDuplicates(COLLECTION_METRICS_AGGREGATION_TABLE_NAME, COLLECTION_METRICS_AGGREGATION_ID_COLUMN,
                Collections.emptyList(), aggregateAll);
    }
}
