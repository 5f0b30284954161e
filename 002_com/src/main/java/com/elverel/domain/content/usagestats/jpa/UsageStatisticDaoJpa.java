package com.elverel.domain.content.usagestats.jpa;

import com.google.common.collect.Maps;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.usagestats.dao.IUsageStatisticDao;
import com.elverel.domain.content.usagestats.entity.UsageStatistic;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

/**
 * Rows are keyed by (year_index, month_index, day_index). Marking sets day_index to 0 for
 * month-level totals, and both to 0 for year-level totals. Native statements here bypass the
 * persistence context, so managed entities are not updated by them.
 */
@Repository
public class UsageStatisticDaoJpa extends BaseDaoJpa<UsageStatistic> implements IUsageStatisticDao
{
    public UsageStatisticDaoJpa()
    {
        super(UsageStatistic.class);
    }

    /**
     * Verifies the storage periods provided by calculator
     *
     * @param dayLevelStoragePeriodInDays
     * @param monthLevelStoragePeriodInDays
     */
    private void verifyStoragePeriods(int dayLevelStoragePeriodInDays, 
            int monthLevelStoragePeriodInDays)
    {
        // Zero is accepted for either period; only negatives are rejected.
        if ((monthLevelStoragePeriodInDays < 0) || (dayLevelStoragePeriodInDays < 0))
        {   
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, 
                    "Storage periods cannot have negative values");
        }
        // Equal periods pass. If the month period were shorter, rows between the two cutoffs would
        // go from day level straight to year level.
        if (monthLevelStoragePeriodInDays < dayLevelStoragePeriodInDays)
        {   
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, 
                    "Storage period for month-level records cannot be less than period for day-level records");
        }
    }

    /**
     * This method returns the time of the latest record we should aggregate
     * based on the days back to store and on the given date
     *
     * @param daysBack number of days to store
     * @return DateTime of the latest record we should aggregate
     */
    private DateTime getLatestRecordTimeToAggregate(DateTime date, Integer daysBack)
    {
        // daysBack 0 returns date unchanged. Otherwise the cutoff moves that many calendar days
        // earlier, across month and year boundaries as needed.
        return date.minusDays(daysBack);        
    }

        
    /**
     * This method sets days to zero in all records that should be moved/aggregated into Months
     * 
     * @param date
     * @param dayLevelStoragePeriodInDays
     */
    private void markRecordsForAggregationIntoMonths(DateTime date, int dayLevelStoragePeriodInDays)
    {
        // Pushes pending entity changes to the database so the native UPDATE sees them.
        m_entityManager.flush();
        
        DateTime time = getLatestRecordTimeToAggregate(date, dayLevelStoragePeriodInDays); 

        //aggregate the previous days for month only for previous days
        //current day's access count should not change.
        int year = time.getYear();
        int month = time.getMonthOfYear();
        int day = time.getDayOfMonth();
        // Row comparison is lexicographic. Against cutoff (y, 5, 3), rows at (y, 4, 28) and (y, 5,
        // 2) match but (y, 5, 3) does not, so the cutoff day keeps its daily rows. day_index <> 0
        // leaves coarser rows alone, since their zero day would also compare less.
        String queryString = "UPDATE usage_statistics SET day_index = 0" +
            " WHERE (year_index, month_index, day_index) < (?1, ?2, ?3)" +
            " AND day_index <> 0 ";

        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, year);
        query.setParameter(2, month);
        query.setParameter(3, day);

        query.executeUpdate();        
    }

    /**
     * This method sets months and days to zero in all records that should be moved/aggregated into Years
     * 
     * @param date
     * @param monthLevelStoragePeriodInDays
     */
    private void markRecordsForAggregationIntoYears(DateTime date, int monthLevelStoragePeriodInDays)
    {
        m_entityManager.flush();
        
        DateTime time = getLatestRecordTimeToAggregate(date, monthLevelStoragePeriodInDays); 
            
        //aggregate the previous months for years only for previous months. 
        //current day's access count should not change.
        int year = time.getYear();
        int month = time.getMonthOfYear();
        // Only year and month are compared, so the whole cutoff month keeps its detail: cutoff (y,
        // 5) matches (y, 4, 0) and (y, 4, 12) but not (y, 5, 1). Zeroing day_index too turns both
        // day- and month-level rows into (y, 0, 0). month_index <> 0 skips rows already at year
        // level.
        String queryString = "UPDATE usage_statistics SET month_index = 0, day_index = 0" +
            " WHERE (year_index, month_index) < (?1, ?2)" +
            " AND month_index <> 0 ";

        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, year);
        query.setParameter(2, month);

        query.executeUpdate();
    }

    /**
     * This method changes partition name to past for the previous day's records
     * 
     * @param date
     */
    private void updateRecordsPartitionName(DateTime date)
    {
        m_entityManager.flush();
        
        //we only change partition for records of the previous date(before current day)
        int year = date.getYear();
        int month = date.getMonthOfYear();
        int day = date.getDayOfMonth();
        // The strict comparison keeps rows on date itself in 'today'. Rows zeroed by the marking
        // steps also compare less and move to 'past'.
        String queryString = "UPDATE usage_statistics SET partition_name = 'past' " +
            "WHERE (year_index, month_index, day_index) < (?1, ?2, ?3)" +
            " AND partition_name = 'today' ";

        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, year);
        query.setParameter(2, month);
        query.setParameter(3, day);

        query.executeUpdate();
    }
    
    /**
     * This method aggregates all duplicate rows
     * 
     * @param date
     */
    private void aggregateDuplicates(DateTime date, boolean aggregateAll)
    {
        m_entityManager.flush();
        
        // With aggregateAll false, only rows on exactly date are merged. With true, rows on every
        // other date are merged and the date's own rows are left alone.
        String operator = " = ";
        if (aggregateAll){
            operator = " != "; //look for all not current date
        }
            
        String aggregationFilter = " WHERE (year_index, month_index, day_index)" +
            operator + "(" + date.getYear() + ", " + date.getMonthOfYear() + ", " +
            date.getDayOfMonth() + ")";     
        
        //find duplicates and aggregate them
        String queryString = "WITH dups AS " +
            "        (SELECT year_index, month_index, day_index, content_id, " +
            "content_type, site_id, " + 
            "         SUM(access_count), partition_name FROM usage_statistics " + aggregationFilter + 
            "         GROUP BY content_id, content_type, site_id, year_index, month_index, day_index, " +
            "             partition_name HAVING COUNT(id) > 1 ), " +
            "deleted AS " +
            "        (DELETE FROM usage_statistics AS us USING dups WHERE " +
            "            (us.year_index, us.month_index, us.day_index, us.content_id, us.content_type, " +
            "             us.site_id, us.partition_name) = " +
            "            (dups.year_index, dups.month_index, dups.day_index, dups.content_id, dups.content_type, " +
            "             dups.site_id, dups.partition_name) " +
            "         RETURNING id) " +            
            "INSERT INTO usage_statistics(year_index, month_index, day_index, content_id, " +
            "content_type, site_id, " +
            "     access_count, partition_name) SELECT * FROM dups";
        Query query = m_entityManager.createNativeQuery(queryString);
        query.executeUpdate();
    }
    
    
    /**
     * Returns a map of total hits by content of the specified type. The map contains all IDs
     * in the original list, unmatched entities will have 0 as value, and thus deleted records would not be returned.
     * 
     * @param contentType    The name of the entity type the IDs refer to (workbook, datasource, view...)
     * @param ids            List of IDs to get the hits info from
     * @param observableDays Number of days back from now to count hits for
     * 
     * @return map of total hits by entity
     */
    @Override
    public Map<Integer, Long> getTotalHitsMap(String contentType, Collection<Integer> ids, int observableDays)
    {
        // Null or empty ids return an empty map without querying.
        Map<Integer, Long> result = Maps.newHashMap();
        if ((ids == null) || ids.isEmpty())
        {
            return result;
        }
        
        // The window is measured from the current time, not from an aggregation date. The strict >
        // excludes the boundary day, and also the coarser rows of its month and year: (y, 5, 3) is
        // greater than (y, 5, 0) and (y, 0, 0).
        DateTime boundaryDate = new DateTime().minusDays(observableDays);

        StringBuilder querySB = new StringBuilder();
        querySB.append("SELECT content_id, SUM(access_counts) FROM ( ");
        querySB.append("SELECT m.content_id, ( ");
        querySB.append("SELECT COALESCE(SUM(ma.access_count),0) AS access_counts ");
        querySB.append("FROM usage_statistics AS ma ");
        querySB.append("WHERE ma.content_id = m.content_id ");
        querySB.append("AND ma.content_type = ?1 ");
        querySB.append("AND (year_index, month_index, day_index) > (?2, ?3, ?4)) ");
        // Each id becomes one VALUES row, so an id without statistics still yields 0 through
        // COALESCE. An id listed twice is summed twice by the outer GROUP BY.
        querySB.append("FROM ( VALUES " + getValuesString(ids) + ") AS m(content_id) ");
        querySB.append(") AS t ");
        querySB.append("GROUP BY content_id");

        Query query =  m_entityManager.createNativeQuery(querySB.toString());
        query.setParameter(1, contentType);
        query.setParameter(2, boundaryDate.getYear());
        query.setParameter(3, boundaryDate.getMonthOfYear());
        query.setParameter(4, boundaryDate.getDayOfMonth());
        List<Object[]> response = query.getResultList();
        
        // initialize map for non matching results
        for (int id : ids)
        {
            // Zero first, then overwritten by query rows, so every requested id is present.
            result.put(id, 0L);
        }
        for (Object[] row : response)
        {
            // The cast depends on the SUM arriving as BigDecimal.
            result.put((Integer) row[0], ((BigDecimal) row[1]).longValue());
        }
        return result;
    }

    /**
     * Helper function used to globally change the way we convert the IDs collection into a list of values
     * used in queries.
     * 
     * @param values collection of values
     * @return a string like "(x),(y),(z)" where x, y and z are the supplied values
     */
    private String getValuesString(Collection<Integer> values)
    {
        // For ids 1, 2, 3 this yields "(1),(2),(3)".
        return values.stream()
                     .map((v) -> "(" + v + ")")
                     .collect(Collectors.joining(","));
    }
    
    /**
     * Returns an array with the hits statistics for a particular content, aggregated by periods.
     * 
     * @param contentType   The type of the entity ("workbook", "datasource", "view", etc.)
     * @param contentIds    The ids of the entities whose hits you want to retrieve
     * @param daysPerPeriod How many days should each period span
     * @param periods       The total number of periods you want to retrieve
     * 
     * @return A List with the total number of hits for each period, from the oldest to the most recent.
     */
    @Override
    public List<Long> getHitsTimeSeries(String contentType, List<Integer> contentIds, int daysPerPeriod, int periods)
    {
        if ((contentIds == null) || contentIds.isEmpty())
        {
            return new ArrayList<>();
        }

        // generate_series yields one offset per period. 7 days and 4 periods give 7, 14, 21, 28,
        // meaning windows now-7d..now, now-14d..now-7d, and so on. periods 0 yields no offsets and
        // an empty list.
        int totalDays = daysPerPeriod * periods;
        StringBuilder querySB = new StringBuilder();
        querySB.append("WITH ranges AS ( ");
        // The backslashes stop the JPA provider from reading ::text as a named parameter.
        querySB.append("  SELECT current_timestamp - CAST((a\\:\\:text||' days') AS INTERVAL) AS min_date, ");
        querySB.append("         current_timestamp - CAST((a\\:\\:text||' days') AS INTERVAL) + ");
        querySB.append("             interval '" + daysPerPeriod + "days' AS max_date ");
        querySB.append("  FROM generate_series(" + daysPerPeriod + "," + totalDays + "," + daysPerPeriod + ")");
        querySB.append("              AS s(a) ");
        querySB.append(") ");
        querySB.append("SELECT sum(access_count) ");
        querySB.append("FROM ranges ");
        // The outer join keeps windows with no hits; their sum is null and becomes 0 below.
        querySB.append("  LEFT OUTER JOIN usage_statistics ");
        querySB.append("    ON content_id IN ( ?1 ) AND content_type = ?2 ");
        // BETWEEN includes both ends, so a day on a window edge counts in both adjacent windows.
        querySB.append("    AND (year_index,month_index,day_index) BETWEEN ");
        querySB.append("       (date_part('year',ranges.min_date),");
        querySB.append("        date_part('month',ranges.min_date),");
        querySB.append("        date_part('day',ranges.min_date)) AND ");
        querySB.append("       (date_part('year',ranges.max_date),");
        querySB.append("        date_part('month',ranges.max_date),");
        querySB.append("        date_part('day',ranges.max_date)) ");
        querySB.append("GROUP BY ranges.min_date ");
        // Ordering by min_date puts the oldest window first.
        querySB.append("ORDER BY ranges.min_date; ");
        
        Query query =  m_entityManager.createNativeQuery(querySB.toString());
        // The JPA provider expands the list into the IN clause.
        query.setParameter(1, contentIds);
        query.setParameter(2, contentType);
        List<BigDecimal> results = query.getResultList();

        return results.stream()
                      .map((v) -> (v == null ? 0L : v.longValue()))
                      .collect(Collectors.toList());
    }


    /**
     * Cleans all records for the specified entity (workbook, datasource, etc.). 
     * 
     * @param   contentType type of the content to clean
     * @param   contentId   id of the entity whose data will be deleted
     * @param   siteId      id of the site containing the entity
     */
    @Override
    public void cleanRecordsForContent(String contentType, int contentId, int siteId)
    {
        // Flushes so pending inserts for this content are deleted too.
        m_entityManager.flush();
 
        // We don't need month_index, day_index... to perform the query, filtering by content and site is enough
        String queryString = 
            "DELETE FROM usage_statistics WHERE content_type = ?1 "
            + "AND content_id = ?2 "
            + " AND site_id = ?3";
        
        Query query = m_entityManager.createNativeQuery(queryString);
        query.setParameter(1, contentType);
        query.setParameter(2, contentId);
        query.setParameter(3, siteId);

        query.executeUpdate();
    }
    
    
    /**
     * Deletes all the records for a particular site. USE WITH CAUTION.
     *  
     * @param siteId    Id of the site whose data is going to be deleted
     */
    @Override
    public void cleanRecordsForSite(int siteId)
    {
        m_entityManager.flush();

        String queryString = "DELETE FROM usage_statistics WHERE site_id = ?1";
        Query query = m_entityManager.createNativeQuery(queryString);

        query.setParameter(1, siteId);
        query.executeUpdate();
    }
    
    /**
     * Deletes records for sites which no longer exist
     */
    private void removeDeletedSiteRecords()
    {
        m_entityManager.flush();
        // Removes rows whose site_id matches no site. A null site_id never matches, so such rows
        // are removed as well.
        String queryString = "DELETE FROM usage_statistics us "
        + " WHERE NOT EXISTS (SELECT null FROM sites s WHERE us.site_id = s.id)";

        m_entityManager.createNativeQuery(queryString).executeUpdate();
    }
    
    /**
     * This method finds duplications for the entity and aggregates them.
     * Specifics are at the SQL queries above.
     */
    @Override
    public void aggregateRecords(DateTime date, int dayLevelStoragePeriodInDays, 
            int monthLevelStoragePeriodInDays, boolean aggregatePast)
    {
        // Periods are checked before any write, so invalid values change nothing. With
        // aggregatePast false, only duplicates on date itself are merged.
        if (aggregatePast)
        {
            this.verifyStoragePeriods(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays);
            // Marking and renaming run before aggregateDuplicates so re-dated rows merge in the
            // same call. It groups by partition_name, so former 'today' rows must be 'past' to
            // combine with existing 'past' rows.
            this.removeDeletedSiteRecords();
            this.markRecordsForAggregationIntoMonths(date, dayLevelStoragePeriodInDays);            
            this.markRecordsForAggregationIntoYears(date, monthLevelStoragePeriodInDays);
            this.updateRecordsPartitionName(date);            
        }
        this.aggregateDuplicates(date, aggregatePast);
    }
}
