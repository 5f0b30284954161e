package com.elverel.domain.materializedviews.service;

import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.model.workgroup.service.IHttpRequestService;
import com.elverel.model.workgroup.util.RequestFlags;
import com.elverel.utils.Pair;

import java.math.BigInteger;
import java.time.Instant;
import java.time.Period;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Provides reporting functionality related to Materialized Views.
 *
 */
public class MaterializedViewsReporter {

    private static final int ACCELERATION_BENEFIT_REPORT_DEFAULT_MAX_RESULTS = 10000;
    // The duration window in days over which to fetch benefits report
    private static final int ACCELERATION_BENEFIT_REPORT_DAFAULT_SPAN_DAYS = 30;

    private final IHttpRequestService m_httpRequestService;

    MaterializedViewsReporter(IHttpRequestService httpRequestService) {
        m_httpRequestService = httpRequestService;
    }

    /**
     * Compute the comparative benefits of data acceleration to users, over the
     * last ACCELERATION_BENEFIT_REPORT_DAFAULT_SPAN_DAYS days.
     *
     * @param siteId site for which you want results
     * @return Collection of DataAccelerationComparisonTuple.
     */
    public Collection<DataAccelerationComparisonTuple> getAccelerationBenefits(Integer siteId) {
        final Pair<Long, Long> floorCeilingPair = RequestFlags.getFloorAndCeilingBitRepresentation(RequestFlags.Flag.MATERIALIZED_VIEWS);
        // The window starts 30 days of 24 hours before now. Instant accepts Period.ofDays only
        // because it has no months or years; a month-based Period would throw
        // UnsupportedTemporalTypeException.
        final List<Object[]> rawResults = m_httpRequestService.computeMaterializedViewsBenefits(siteId, floorCeilingPair.first,
                floorCeilingPair.second, new Date(Instant.now().minus(Period.ofDays(ACCELERATION_BENEFIT_REPORT_DAFAULT_SPAN_DAYS)).toEpochMilli()),
                ACCELERATION_BENEFIT_REPORT_DEFAULT_MAX_RESULTS);

        // The result of the query is in the form of a list of objects arrays:
        // For accelerated querie bootstrap session: [sheet-uri, true, avg PLT, count, ds name]
        // For unaccelerated querie bootstrap session: [sheet-uri, false, avg PLT, count, ds name]
        // so there may be two result tuples per sheet. A map merges them into one
        // record per sheet-uri.
        final Map<String, DataAccelerationComparisonTuple> sheetRecords = new HashMap<String, DataAccelerationComparisonTuple>();
        for (Object[] row : rawResults) {
            // Column 0 is the merge key, so rows sharing a sheet URI update a single record.
            final String sheetUri = (String)row[0];
            final Boolean usedMaterialiedViews = (Boolean)row[1];
            DataAccelerationComparisonTuple record = sheetRecords.get(sheetUri);
            if (record == null) {
                // The data source name is taken from whichever row for the sheet arrives first.
                record = new DataAccelerationComparisonTuple(sheetUri, (String)row[4]);
                sheetRecords.put(sheetUri, record);
            }
            // A null in column 1 would throw NullPointerException when unboxed.
            if (usedMaterialiedViews) {
                // If two rows share both URI and flag, the later row overwrites the earlier
                // values.
                record.setAverageAcceleratedPLT(((Number)row[2]).doubleValue());
                // longValue keeps only the low 64 bits of a larger BigInteger.
                record.setAcceleratedSessionCount(((BigInteger)row[3]).longValue());
            } else {
                record.setAverageNonAcceleratedPLT(((Number)row[2]).doubleValue());
                record.setUnacceleratedSessionCount(((BigInteger)row[3]).longValue());
            }
        }

        // HashMap order is undefined, so the returned list has no particular order.
        final Collection<DataAccelerationComparisonTuple> results = sheetRecords.values();
        // Keep only the sheets that had accelerated bootstrap sessions.
        return results.stream().filter(r -> r.hasAcceleratedBootstraps()).collect(Collectors.toList());
    }

    /**
     * Compute the comparative benefits of data acceleration to users, for the
     * given views.
     *
     * @param viewIds resource ids of valid views for which you need benefits
     * @return Collection of DataAccelerationComparisonTuple.
     */
    public Collection<DataAccelerationComparisonTuple> getAccelerationBenefitsForViews(List<Integer> viewIds) {
        final Pair<Long, Long> floorCeilingPair = RequestFlags.getFloorAndCeilingBitRepresentation(RequestFlags.Flag.MATERIALIZED_VIEWS);
        // Unlike getAccelerationBenefits, no date or row limit is passed, only the view ids and a
        // null last argument.
        final List<Object[]> rawResults = m_httpRequestService.computeMaterializedViewsBenefitsForViews( floorCeilingPair.first,
                floorCeilingPair.second, viewIds, null);

        // The result of the query is in the form of a list of objects arrays:
        // For accelerated querie bootstrap session: [view-id, true, avg PLT, count, ...]
        // For unaccelerated querie bootstrap session: [view-id, false, avg PLT, count, ...]
        // so there may be two result tuples per view. A map merges them into one
        // record per view-id.
        final Map<Integer, DataAccelerationComparisonTuple> sheetRecords = new HashMap();
        for (Object[] row : rawResults) {
            // Column 0 is an Integer view id here, not a sheet URI; any other type would throw
            // ClassCastException.
            final Integer vizqlResourceId = (Integer)row[0];
            final Boolean usedMaterialiedViews = (Boolean)row[1];
            // The record is created the first time a view id is seen and is keyed by view id only.
            DataAccelerationComparisonTuple record = sheetRecords.computeIfAbsent(vizqlResourceId, k-> new DataAccelerationComparisonTuple(k));
            if (usedMaterialiedViews) {
                record.setAverageAcceleratedPLT(((Number)row[2]).doubleValue());
                record.setAcceleratedSessionCount(((BigInteger)row[3]).longValue());
            } else {
                record.setAverageNonAcceleratedPLT(((Number)row[2]).doubleValue());
                record.setUnacceleratedSessionCount(((BigInteger)row[3]).longValue());
            }
        }

        final Collection<DataAccelerationComparisonTuple> results = sheetRecords.values();
        // Keep only the views that had accelerated bootstrap sessions.
        return results.stream().filter(r -> r.hasAcceleratedBootstraps()).collect(Collectors.toList());
    }
}
