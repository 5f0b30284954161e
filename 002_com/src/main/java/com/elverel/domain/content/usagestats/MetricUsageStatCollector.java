/*
 * Records each metric access as its own aggregation row, holding a day, month and year and a view
 * count of one. It answers total-hit queries by delegating to MetricMetricsAggregationDaoJpa. When
 * reindexing of pending content is enabled, recordUsage also adds the metric id to a shared
 * in-memory set. flush then drains that set under a lock and schedules one search-index UPDATE per
 * distinct metric. The two methods may run on different threads, and only the lock orders their
 * access to the set; an id recorded after flush has copied the set waits for the next flush.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.entity.MetricMetricsAggregation;
import com.elverel.domain.content.usagestats.jpa.MetricMetricsAggregationDaoJpa;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records metric usage, one row per access, and queues the used metrics so a later flush schedules
 * them for search reindexing.
 */
@Component
public class MetricUsageStatCollector implements IContentUsageStatCollector
{
    private final Logger m_logger = LoggerFactory.getLogger( MetricUsageStatCollector.class );

    /**
     * This monitor guards only the pending set, so an add in recordUsage never interleaves with
     * the copy-and-clear in flush.
     */
    private final Object m_metricIdsPendingReindexingLock = new Object();

    // Guarded by m_metricIdsPendingReindexingLock.
    private final Set<Integer> m_metricIdsPendingReindexing = new HashSet<>();

    private final MetricMetricsAggregationDaoJpa m_metricMetricsAggregationDaoJpa;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    /**
     * Read once at construction. When it is false, recordUsage queues nothing and flush returns at
     * once, so a change to the property takes effect only for a new instance.
     */
    private final boolean m_reindexPendingContentEnabled;

    @Autowired
    public MetricUsageStatCollector( IAppConfig appConfig,
                                     MetricMetricsAggregationDaoJpa metricMetricsAggregationDaoJpa,
                                     IPendingItemsTrackerFactory trackerFactory )
    {
        m_metricMetricsAggregationDaoJpa = metricMetricsAggregationDaoJpa;
        m_trackerFactory = trackerFactory;
        // The property defaults to true when it is absent from the configuration.
        m_reindexPendingContentEnabled = appConfig.getProperty( "vizqlserver.reindex_pending_content.enabled", Boolean.class )
                                                  .orElse( true );
    }

    @Override
    public ContentType getHandledContentType()
    {
        return ContentType.METRIC;
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll the transaction back as well,
     * not only runtime ones.
     */
    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    @Override
    public void recordUsage(final int metricId, final Date accessedAt, final int siteId)
    {
        // Calendar.getInstance uses the JVM's default time zone, so the day, month and year stored
        // are those of the access time in that zone.
        final Calendar accessCal = Calendar.getInstance();
        accessCal.setTime( accessedAt );

        final MetricMetricsAggregation agg = new MetricMetricsAggregation();
        agg.setMetricId( metricId );
        agg.setSiteId( siteId );
        // For example, an access in March yields Calendar.MONTH 2 and so a monthIndex of 3.
        agg.setDayIndex( accessCal.get( Calendar.DAY_OF_MONTH ) );
        agg.setMonthIndex( accessCal.get( Calendar.MONTH ) + 1 ); //Because Calendar.MONTH is 0-based
        agg.setYearIndex( accessCal.get( Calendar.YEAR ) );
        // Every access gets a row of its own with a count of one; aggregateRecords is what later
        // combines rows.
        agg.setViewCount( 1 );

        m_metricMetricsAggregationDaoJpa.persist( agg );
        // The id is queued only after persist returns, so a persist that throws leaves nothing to
        // reindex.
        if ( m_reindexPendingContentEnabled ) {
            synchronized ( m_metricIdsPendingReindexingLock ) {
                m_metricIdsPendingReindexing.add( metricId );
            }
        }
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true )
    public Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> ids)
    {
        // Passes Integer.MAX_VALUE in the position where getTotalHitsMapInRecentDays passes its
        // day count.
        return m_metricMetricsAggregationDaoJpa.getTotalHitsMapForMetrics( ids, Integer.MAX_VALUE );
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true )
    public Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> ids, int days)
    {
        return m_metricMetricsAggregationDaoJpa.getTotalHitsMapForMetrics( ids, days );
    }

    @Override
    public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods)
    {
        throw new UnsupportedOperationException( "method not implemented" );
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    public void aggregateRecords(boolean aggregateAll)
    {
        // Failures are logged here and rethrown unchecked, so the transaction rolls back and the
        // caller still sees the cause.
        try {
            m_metricMetricsAggregationDaoJpa.aggregateRecords( 182, 366, aggregateAll );
        } catch (Exception e) {
            m_logger.error( "Error aggregating records for metrics", e );
            throw new RuntimeException("Error aggregating records for metrics", e);
        }
    }

    @Override
    public void flush()
    {
        // With reindexing disabled, recordUsage never fills the set, so there is nothing to drain.
        if ( !m_reindexPendingContentEnabled ) {
            return;
        }
        final Set<Integer> metricIds;
        // Copying and clearing under one lock hands the batch over in one step. Scheduling then
        // runs outside the lock, so recordUsage isn't blocked while the tracker works.
        synchronized ( m_metricIdsPendingReindexingLock ) {
            metricIds = new HashSet<>( m_metricIdsPendingReindexing );
            m_metricIdsPendingReindexing.clear();
        }
        // Because the ids were kept in a Set, a metric used many times between flushes is
        // scheduled once. For example, accesses to metrics 4, 4 and 9 schedule two UPDATEs.
        if ( !metricIds.isEmpty() ) {
            // A tracker is fetched from the factory on each flush rather than held in a field.
            final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            m_logger.info( "reindexPendingMetrics is reindexing {} metrics.", metricIds.size() );
            metricIds.forEach( metricId -> tracker.scheduleForIndexing( SearchIndexEntityType.METRIC,
                    IPendingSearchUpdate.IndexOperation.UPDATE, metricId ) );
        }
    }

    @Override
    public void cleanRecordsForContent(int contentId, int siteId)
    {
    }

    @Override
    public void cleanRecordsForSite(int siteId)
    {
    }
}
