package com.elverel.domain.content.usagestats.jpa;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.joda.time.DateTime;

/**
 * View counts are stored per object and keyed by year_index, month_index and day_index. day_index
 * 0 marks a month-level row, and month_index and day_index both 0 mark a year-level row. The
 * native queries use PostgreSQL syntax.
 */
public abstract class MetricsAggregationDaoJpa<T extends Serializable> extends BaseDaoJpa<T> {
    private static final Joiner COLUMN_JOINER = Joiner.on(", ");
    private static final Joiner SPACE_JOINER = Joiner.on(" ");
    private static final String SITE_ID = "site_id";

    protected MetricsAggregationDaoJpa(Class<T> type) {
        super(type);
    }

    /**
     * Rolls the day rows older than the day-level period up into months and the month rows older
     * than the month-level period up into years (only with aggregateAll), then merges duplicates.
     */
    public abstract void aggregateRecords(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays,
            boolean aggregateAll);

    /**
     * A day period of 30 with a month period of 10 is rejected, and 30 with 30 passes. A shorter
     * month period would fold rows into years before their days were folded into months.
     */
    protected void verifyStoragePeriods(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays) {
        if (monthLevelStoragePeriodInDays < 0 || dayLevelStoragePeriodInDays < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Storage periods cannot have negative values");
        }
        if (monthLevelStoragePeriodInDays < dayLevelStoragePeriodInDays) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Storage period for month-level records cannot be less than period for day-level records");
        }
    }

    /**
     * new DateTime() uses the JVM default time zone, so boundaries follow that zone's calendar.
     */
    protected DateTime getLatestRecordTimeToAggregate(int daysBack) {
        return new DateTime().minusDays(daysBack);
    }

    protected void markRecordsForAggregationIntoMonths(String tableName, int dayLevelStoragePeriodInDays) {
        // Pending entity writes must reach the table before the native UPDATE reads it.
        m_entityManager.flush();
        DateTime time = getLatestRecordTimeToAggregate(dayLevelStoragePeriodInDays);
        int year = time.getYear();
        int month = time.getMonthOfYear();
        int day = time.getDayOfMonth();
        // Row-value comparison is lexicographic. With a boundary of day 15 of month M, days 1-14
        // of M and every earlier month become month rows. Rows already at day_index 0 are left as
        // they are.
        String queryString = "UPDATE " + tableName + " " +
                "SET day_index = 0 " +
                "WHERE (year_index, month_index, day_index) < (?1, ?2, ?3) " +
                "AND day_index <> 0 ";
        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, year);
        query.setParameter(2, month);
        query.setParameter(3, day);
        query.executeUpdate();
    }

    protected void markRecordsForAggregationIntoYears(String tableName, int monthLevelStoragePeriodInDays) {
        m_entityManager.flush();
        DateTime time = getLatestRecordTimeToAggregate(monthLevelStoragePeriodInDays);
        int year = time.getYear();
        int month = time.getMonthOfYear();
        // Only months before the boundary month are folded, so the boundary month keeps its rows.
        // Rows already at year level (month_index 0) are skipped.
        String queryString = "UPDATE " + tableName + " " +
                "SET month_index = 0, day_index = 0 " +
                "WHERE (year_index, month_index) < (?1, ?2) " +
                "AND month_index <> 0 ";
        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, year);
        query.setParameter(2, month);
        query.executeUpdate();
    }

    protected void aggregateDuplicates(String tableName, String idName,
            List<String> additionalNullableDimensions, boolean aggregateAll) {
        m_entityManager.flush(); // we need this in order to have a proper view counts in a CTE

        // the columns other than view_count and year/month/day indices
        List<String> nonDateColumns = ImmutableList.
                        <String>builder().
                        add(idName).
                        add(SITE_ID).
                        addAll(additionalNullableDimensions).
                        build();

        List<String> additionalCols = ImmutableList.
                <String>builder().
                addAll(additionalNullableDimensions).
                build();

        String cols = COLUMN_JOINER.join(nonDateColumns);

        // SQL = is never true for NULL, so each extra dimension needs an explicit both-NULL branch
        // to count as equal.
        String nullableCols = SPACE_JOINER.join(Lists.transform(additionalCols,
                col -> "AND (vma." + col + " = dups." + col + " OR " +
                                "(vma." + col + " IS NULL AND dups." + col + " IS NULL))"));

        String operator = " = ";
        if (aggregateAll) {
            operator = " != "; // aggregate dup rows of every date except today instead of only today's
        }

        // The date parts are ints from the clock and are inlined rather than bound.
        DateTime date = DateTime.now();
        String aggregationFilter = " " +
                "WHERE (year_index, month_index, day_index)" + operator +
                "(" + date.getYear() + ", " + date.getMonthOfYear() + ", " + date.getDayOfMonth() + ")";

        // this is a CTE (common table expression) where we group the duplicates
        // and aggregate their fact sums into a temporary table dups
        // then the deleted CTE deletes all 1st level duplicate records (with the same dimensions except day, month and year)
        // then we insert all records from dups table to the original table
        String queryString = "" +
                "WITH " +
                "    dups AS " +
                "        (SELECT year_index, month_index, day_index, " + cols + ", " +
                "         SUM(view_count) " +
                "         FROM " + tableName + aggregationFilter +
                "         GROUP BY " + cols + ", day_index, month_index, year_index " +
                "         HAVING COUNT(id) > 1 " +
                "         ), " +
                "    deleted AS " +
                "        (DELETE FROM " + tableName + " AS vma USING dups " +
                "         WHERE " +
                "            (vma.year_index, vma.month_index, vma.day_index, vma." + idName + ") = " +
                "            (dups.year_index, dups.month_index, dups.day_index, dups." + idName + ") " +
                nullableCols +
                "         RETURNING id) " +
                "INSERT INTO " + tableName + "(year_index, month_index, day_index," + cols + ", view_count) " +
                "SELECT * FROM dups";

        // In PostgreSQL every CTE sees the same snapshot. dups therefore holds sums taken before
        // deleted removes the originals, and deleted runs even though nothing references it. The
        // INSERT column list must match the SELECT * order from dups: indices, then cols, then the
        // sum.
        Query query = m_entityManager.createNativeQuery(queryString);
        query.executeUpdate();
    }

    protected Map<Integer, Long> getTotalHitsMap(String tableName, String idName, Collection<Integer> ids,
            int observableDays) {
        Map<Integer, Long> result = Maps.newHashMap();
        // Null or empty ids return an empty map without a query, because an empty VALUES list is
        // not valid SQL.
        if (ids != null && !ids.isEmpty()) {
            DateTime boundaryDate = new DateTime().minusDays(observableDays);

            StringBuilder querySB = new StringBuilder();
            querySB.append("SELECT " + idName + ", SUM(view_counts) FROM ( ");
            // each id is matched with the sum of its view counts after the boundary date
            querySB.append("SELECT m." + idName + ", ( ");
            querySB.append("SELECT COALESCE(SUM(ma.view_count),0) AS view_counts ");
            querySB.append("FROM " + tableName + " AS ma ");
            querySB.append("WHERE ma." + idName + " = m." + idName + " ");
            // This keeps rows strictly after the boundary day. Aggregated rows compare with a 0
            // index, so a month row counts only if its month follows the boundary month. A year
            // row counts only if its year follows the boundary year.
            querySB.append("AND (year_index, month_index, day_index) > (?1, ?2, ?3)) ");
            // The ids are Integers, so inlining them adds only numbers to the SQL.
            querySB.append("FROM ( VALUES " + getValuesString(ids) + ") AS m(" + idName + ") ");
            querySB.append(") AS t ");
            querySB.append("GROUP BY " + idName);

            Query query = m_entityManager.createNativeQuery(querySB.toString());

            query.setParameter(1, boundaryDate.getYear());
            query.setParameter(2, boundaryDate.getMonthOfYear());
            query.setParameter(3, boundaryDate.getDayOfMonth());

            @SuppressWarnings("unchecked")
            List<Object[]> response = query.getResultList();

            // we return all ids specified by parameter with 0 count
            for (int id : ids) {
                result.put(id, 0L);
            }

            // putting actual counts for ids
            for (Object[] row : response) {
                // The cast expects SUM to come back as a numeric value mapped to BigDecimal.
                result.put((Integer) row[0], ((BigDecimal) row[1]).longValue());
            }
        }

        return result;
    }

    /**
     The following method takes collection of integers, for instance, (1,2,3)
     and returns comma-separated values, i.e. "(1),(2),(3)" in order to use it in SQL query
     like that: select * from (values (1),(2),(3)) as t(x).
     Note, empty collection is not handled gracefully.

     @param values a collection of integers
     @return comma separated values in parentheses
     */
    protected String getValuesString(Collection<Integer> values) {
        return values.stream().
                map(v -> "(" + v + ")"). // turns values (1,2,3) into (1),(2),(3)
                        collect(Collectors.joining(",")); // joins them into "(1),(2),(3)"
    }
}
