package com.elverel.domain.content.usagestats.jpa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.domain.content.usagestats.entity.ViewMetricsAggregation;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Content port for ViewMetricsAggregation 
 */
@Repository
public class ViewMetricsAggregationDaoJpa extends MetricsAggregationDaoJpa<ViewMetricsAggregation>
{
    /**
     * These table and column names are what the superclass helpers receive for this table.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ViewMetricsAggregationDaoJpa.class);
    private static final String VIEW_METRICS_AGGREGATION_TABLE_NAME = "view_metrics_aggregations";
    private static final String VIEW_METRICS_AGGREGATION_ID_COLUMN = "view_id";
    private static final String VIEW_METRICS_AGGREGATION_DEVICE_TYPE_COLUMN = "device_type";

    public ViewMetricsAggregationDaoJpa()
    {
        super(ViewMetricsAggregation.class);
    }

    /**
     * Returns a map of total view hits by view. The map contains all IDs
     * in the original list, unmatched entities will have 0 as value, and thus deleted records would not be returned.
     * 
     * @param viewIds        List of view IDs to get the hits info from
     * @param observableDays Number of days back from now to count hits for
     * @return map of total hits by entity
     */
    public Map<Integer, Long> getTotalHitsMapForViews(Collection<Integer> viewIds, int observableDays)
    {
        // Delegates with this table and its view id column.
        return getTotalHitsMap(VIEW_METRICS_AGGREGATION_TABLE_NAME, VIEW_METRICS_AGGREGATION_ID_COLUMN, viewIds, observableDays);
    }
    
    /**
     * Returns a map of total view hits by workbook. The map contains all IDs
     * in the original list, unmatched entities will have 0 as value, and thus deleted records would not be returned.
     * This method counts the views that belong to the provided workbook to retrieve the total.
     * 
     * @param workbookIds    List of workbook IDs to get the hits info from
     * @param observableDays Number of days back from now to count hits for
     * @return map of total hits by workbook
     */
    public Map<Integer, Long> getTotalHitsMapForWorkbooks(Collection<Integer> workbookIds, int observableDays)
    {
        Map<Integer, Long> result = Maps.newHashMap();
        if ((workbookIds == null) || workbookIds.isEmpty())
        {
            return result;
        }
        
        // Measured from now. The strict > excludes the boundary day and the coarser rows of its
        // month and year.
        DateTime boundaryDate = new DateTime().minusDays(observableDays);

        StringBuilder querySB = new StringBuilder();
        querySB.append("SELECT workbook_id, SUM(view_counts) FROM ( ");
        querySB.append("SELECT w.workbook_id, v.id AS view_id, ( ");
        querySB.append("SELECT COALESCE(SUM(vma.view_count),0) AS view_counts ");
        querySB.append("FROM view_metrics_aggregations AS vma ");
        querySB.append("WHERE vma.view_id = v.id ");
        querySB.append("AND (year_index, month_index, day_index) > (?1, ?2, ?3)) ");
        querySB.append("FROM ( VALUES " + getValuesString(workbookIds) + ") AS w(workbook_id) ");
        // The inner join gives a workbook without views no row; the zero prefill below keeps it in
        // the map. Each view contributes one row, summed per workbook. A workbook id listed twice
        // doubles its total.
        querySB.append("INNER JOIN views AS v ON v.workbook_id = w.workbook_id ");
        querySB.append(") AS t ");
        querySB.append("GROUP BY workbook_id");

        Query query =  m_entityManager.createNativeQuery(querySB.toString());
        query.setParameter(1, boundaryDate.getYear());
        query.setParameter(2, boundaryDate.getMonthOfYear());
        query.setParameter(3, boundaryDate.getDayOfMonth());
        List<Object[]> response = query.getResultList();
        
        // initialize map for non matching results
        for (int id : workbookIds)
        {
            result.put(id, 0L);
        }
        for (Object[] row : response)
        {
            // The cast depends on the SUM arriving as BigDecimal.
            result.put((Integer)row[0], ((BigDecimal)row[1]).longValue());
        }
        return result;
    }
    
    
    /**
     * Returns an array with the hits statistics for a particular view, aggregated by periods.
     * 
     * @param viewIds       The ids of views whose hits you want to retrieve
     * @param daysPerPeriod How many days should each period span
     * @param periods       The total number of periods you want to retrieve
     * 
     * @return A List with the total number of hits for each period, from the oldest to the most recent.
     */
    public List<Long> getHitsTimeSeries(List<Integer> viewIds, int daysPerPeriod, int periods)
    {
        if ((viewIds == null) || viewIds.isEmpty())
        {
            return new ArrayList<>();
        }

        // 5 days and 3 periods give offsets 5, 10, 15, one window each, oldest first. BETWEEN
        // counts edge days in both adjacent windows, and windows without rows give 0.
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
        querySB.append("SELECT sum(view_count) ");
        querySB.append("FROM ranges ");
        querySB.append("  LEFT OUTER JOIN view_metrics_aggregations ");
        querySB.append("    ON view_id IN ( ?1 ) AND (year_index,month_index,day_index) BETWEEN ");
        querySB.append("       (date_part('year',ranges.min_date),");
        querySB.append("        date_part('month',ranges.min_date),");
        querySB.append("        date_part('day',ranges.min_date)) AND ");
        querySB.append("       (date_part('year',ranges.max_date),");
        querySB.append("        date_part('month',ranges.max_date),");
        querySB.append("        date_part('day',ranges.max_date)) ");
        querySB.append("GROUP BY ranges.min_date ");
        querySB.append("ORDER BY ranges.min_date; ");
        
        Query query =  m_entityManager.createNativeQuery(querySB.toString());
        query.setParameter(1, viewIds);
        @SuppressWarnings("unchecked")
        List<BigInteger> bigIntegerResult = query.getResultList();
        List<Long> normalIntegerResult = Lists.newArrayListWithExpectedSize(bigIntegerResult.size());
        for (BigInteger bigInteger : bigIntegerResult)
        {
            normalIntegerResult.add(bigInteger == null ? 0L : bigInteger.longValue());
        }
        
        return normalIntegerResult;
    }
    
    /**
     * This method finds duplications for the entity and aggregates them.
     */
    public void aggregateRecords(int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays, boolean aggregateAll)
    {
        // Periods are checked before any update. With aggregateAll false, only duplicates are
        // merged.
        if (aggregateAll)
        {
            this.verifyStoragePeriods(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays);
            this.markRecordsForAggregationIntoMonthsForViews(dayLevelStoragePeriodInDays);            
            this.markRecordsForAggregationIntoYearsForViews(monthLevelStoragePeriodInDays);
        }
        this.aggregateDuplicatesForViews(aggregateAll);
    }

    /**
     * This method sets days to zero in all records that should be moved/aggregated into Months
     * 
     * @param dayLevelStoragePeriodInDays
     */
    private void markRecordsForAggregationIntoMonthsForViews(int dayLevelStoragePeriodInDays)
    {
        super.markRecordsForAggregationIntoMonths(VIEW_METRICS_AGGREGATION_TABLE_NAME, dayLevelStoragePeriodInDays);
    }

    /**
     * This method sets months and days to zero in all records that should be moved/aggregated into Years
     * 
     * @param monthLevelStoragePeriodInDays
     */
    private void markRecordsForAggregationIntoYearsForViews(int monthLevelStoragePeriodInDays)
    {
        super.markRecordsForAggregationIntoYears(VIEW_METRICS_AGGREGATION_TABLE_NAME, monthLevelStoragePeriodInDays);
    }

    /**
     * Removes all duplicate data
     * 
     * @param aggregateAll
     */
    private void aggregateDuplicatesForViews(boolean aggregateAll)
    {
        // device_type goes in as a one-element list alongside view_id.
        super.aggregateDuplicates(VIEW_METRICS_AGGREGATION_TABLE_NAME, VIEW_METRICS_AGGREGATION_ID_COLUMN, Collections.singletonList(VIEW_METRICS_AGGREGATION_DEVICE_TYPE_COLUMN), aggregateAll);
    }
    
    /**
     * Returns a map of total hits by view. The map contains all IDs
     * in the original list, unmatched entities will have 0 as value, and thus deleted records would not be returned.
     * 
     * Note:
     * This return values in a Map<Integer, Long> in order to match Collection<Integer> of viewIds
     * 
     * @param viewIds List               
     * @return map of total hits by entity
     */  
    public Map<Integer, Long> getTotalHitsCountForViews(Collection<Integer> viewIds)
    {
        if ((viewIds == null) || viewIds.isEmpty())
        {
            return new HashMap<Integer, Long>();
        }
        
        //Note native query returns values in Object Array
        String querySql = 
            "SELECT sum(nViews), view_id FROM views_stats "
            + "WHERE views_stats.view_id IN (:ids) GROUP BY views_stats.view_id";

        // The query returns the sum first and the id second, the order getTotalHitsCount reads.
        return getTotalHitsCount(viewIds, querySql);
    }
    
    /**
     * Returns a map of total hits by workbooks for the views that belongs to the provided workbook 
     * The map contains all IDs in the original list, unmatched entities will have 0 as value, and 
     * thus deleted records would not be returned.
     * 
     * Note: 
     * This return values in a Map<Integer, Long> in order to match Collection<Integer> of workbookIds 
     * 
     * @param workbookIds List              
     * @return map of total hits by entity
     */  
    public Map<Integer, Long> getTotalHitsCountForWorkbooks(Collection<Integer> workbookIds)
    {
        if ((workbookIds == null) || workbookIds.isEmpty())
        {
            return new HashMap<Integer, Long>();
        }
        
        //Note native query returns values in Object Array
        String querySql = "SELECT sum(nViews), workbooks.id "
                + "FROM views_stats, views, workbooks "
                + " WHERE views_stats.view_id = views.id AND views.workbook_id = workbooks.id "
                + " AND workbooks.id IN (:ids) " 
                + " GROUP BY workbooks.id";

        // Workbooks whose views have no stats get no row and keep their zero.
        return getTotalHitsCount(workbookIds, querySql);
    }
    
    /**
     *  Returns a map of total hits by content of the specified type
     * 
     * @param ids       List of IDs to get the hits info from 
     * @param querySql  SQL query to be executed
     * @return  map of total hits by entity
     */

    private Map<Integer, Long> getTotalHitsCount(Collection<Integer> ids,
                                                 String querySql)
    {        
        if ((ids == null) || ids.isEmpty())
        {
            return Maps.newHashMap();
        }
        
        // Every id starts at 0 so ids without rows are still returned. Maps.toMap gives an
        // immutable map, hence the mutable copy for the puts below.
        Map<Integer, Long> totalHitsCount = Maps.newHashMap(Maps.<Integer, Long>toMap(ids, id -> 0L));

        Query query = m_entityManager.createNativeQuery(querySql);        
        // The named :ids parameter is expanded into the IN list.
        query.setParameter("ids", ids);
        @SuppressWarnings("unchecked")
        List<Object[]> result = query.getResultList();
                
        for (Object[] row : result)
        {
            Long hitsTotal = 0L;
            try
            {
                // A null sum, when every nViews in the group is null, keeps 0.
                if (row[0] != null)
                {
                    // longValueExact throws instead of wrapping when the sum exceeds a long; the
                    // catch clamps it to Long.MAX_VALUE.
                    hitsTotal = ((BigInteger)row[0]).longValueExact();
                }
            }
            catch (ArithmeticException e)
            {
                m_logger.warn("The total number of hits per view is greater than  max Long value '" + Long.MAX_VALUE 
                        + "'. truncating to Max value", e);
                hitsTotal = Long.MAX_VALUE;
            }
            // Column 1 holds the view or workbook id, depending on the caller's query.
            Integer viewId = (Integer)row[1];
            totalHitsCount.put(viewId, hitsTotal);
        }

        return totalHitsCount;
    }
    
}
