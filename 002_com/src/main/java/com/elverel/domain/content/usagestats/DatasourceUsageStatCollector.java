/*
 * Records datasource usage: for each view, one aggregation row is written per published datasource
 * tied to that view, counting one hit and stamped with the day, month and year of access. When
 * reindexing is enabled in config, each recorded datasource id is also put in a shared in-memory
 * set guarded by a lock, and flush drains that set and schedules one search-index update per id.
 * Hit totals and the roll-up of stored rows are both delegated to the same JPA DAO.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.usagestats.entity.DatasourceMetricsAggregation;
import com.elverel.domain.content.usagestats.jpa.DatasourceMetricsAggregationDaoJpa;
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

@Component
public class DatasourceUsageStatCollector implements IContentUsageStatCollector
{

    private final Logger m_logger = LoggerFactory.getLogger( DatasourceUsageStatCollector.class );

    /**
     * Both the add path and the copy-and-clear path synchronize on this object, so ids added by
     * concurrent recordUsage calls cannot slip in between the copy and the clear during flush.
     */
    private final Object m_datasourceIdsPendingReindexingLock = new Object();
    /**
     * Being a set, it collapses duplicates: a datasource viewed many times between two flushes is
     * scheduled for reindexing once.
     */
    private final Set<Integer> m_datasourceIdsPendingReindexing = new HashSet<>();

    private final IDatasourceDao m_datasourceDao;
    private final DatasourceMetricsAggregationDaoJpa m_datasourceMetricsAggregationDaoJpa;
    private final boolean m_reindexPendingContentEnabled;
    private final IPendingItemsTrackerFactory m_trackerFactory;

    @Autowired
    public DatasourceUsageStatCollector( IAppConfig appConfig,
                                         IDatasourceDao datasourceDao,
                                         DatasourceMetricsAggregationDaoJpa datasourceMetricsAggregationDaoJpa,
                                         IPendingItemsTrackerFactory trackerFactory )
    {
        m_datasourceDao = datasourceDao;
        m_datasourceMetricsAggregationDaoJpa = datasourceMetricsAggregationDaoJpa;
        m_trackerFactory = trackerFactory;
        // The property is read once at construction, and an absent property means enabled, so
        // changing it takes effect only in a new instance.
        m_reindexPendingContentEnabled = appConfig.getProperty( "vizqlserver.reindex_pending_content.enabled", Boolean.class )
                                                  .orElse( true );
    }

    @Override
    public ContentType getHandledContentType()
    {
        return ContentType.DATASOURCE;
    }

    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    @Override
    public void recordUsage(final int viewId, final Date viewedAt, final int siteId)
    {
        // A view may draw on several published datasources; an empty list writes no rows and
        // queues nothing.
        List<Integer> datasourceIds = m_datasourceDao.findPublishedIdsByViewId( viewId );
        for (int datasourceId: datasourceIds) {
            createStatRecord(datasourceId, viewedAt, siteId);
        }
    }
    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    private void createStatRecord(final int datasourceId, final Date accessedAt, final int siteId)
    {
        // Calendar.getInstance uses the JVM default time zone, so the day, month and year stored
        // below follow the server's zone, and a view near midnight may land on a different day
        // than in another zone.
        final Calendar accessCal = Calendar.getInstance();
        accessCal.setTime( accessedAt );

        final DatasourceMetricsAggregation agg = new DatasourceMetricsAggregation();
        agg.setDatasourceId( datasourceId );
        agg.setSiteId( siteId );
        // The day index runs 1 to 31 and the year is the full calendar year.
        agg.setDayIndex( accessCal.get( Calendar.DAY_OF_MONTH ) );
        agg.setMonthIndex( accessCal.get( Calendar.MONTH ) + 1 ); //Because Calendar.MONTH is 0-based
        agg.setYearIndex( accessCal.get( Calendar.YEAR ) );
        // Each persisted row stands for exactly one view.
        agg.setViewCount( 1 );

        m_datasourceMetricsAggregationDaoJpa.persist( agg );
        // This is reached only after persist returns normally, so a failed insert never queues its
        // id for reindexing.
        if ( m_reindexPendingContentEnabled ) {
            addIdPendingReindexing( datasourceId );
        }
    }
    @Override
    public void cleanRecordsForSite(int siteId)
    {

    }

    @Override
    public void cleanRecordsForContent(int contentId, int siteId)
    {

    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> ids)
    {
        // Passing Integer.MAX_VALUE as the day window uses the same DAO query as the recent-days
        // variant, with a window wide enough to take in all stored rows.
        return m_datasourceMetricsAggregationDaoJpa.getTotalHitsMapForDatasources(ids, Integer.MAX_VALUE);
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> ids, int days)
    {
        return m_datasourceMetricsAggregationDaoJpa.getTotalHitsMapForDatasources(ids, days);
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true )
    public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods) {
        throw new UnsupportedOperationException("method not implemented");
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    public void aggregateRecords(boolean aggregateAll)
    {
        // Failures are logged and rethrown, so the transaction rolls back and the caller sees them.
        try {
            int days = 182;
            int maxDays = 366;
            // Both day limits are fixed here and passed straight through with the aggregateAll
            // flag.
            m_datasourceMetricsAggregationDaoJpa.aggregateRecords(days, maxDays, aggregateAll);
        } catch (Exception e) {
            m_logger.error( "Error aggregating records for datasources", e );
            throw new RuntimeException("Error aggregating records for datasources", e);
        }
    }

    @Override
    public void flush()
    {
        // When the flag is off, createStatRecord never adds ids, so skipping the drain loses
        // nothing.
        if (m_reindexPendingContentEnabled) {
            m_logger.debug("Beginning reindex Pending Datasources");
            // The set is drained under the lock and scheduled outside it, so views recorded while
            // scheduling runs go into the emptied set and wait for the next flush.
            this.reindexPendingIds(this.getAndClearIdsPendingReindexing());
        }
    }

    private void addIdPendingReindexing(int datasourceId)
    {
        synchronized ( m_datasourceIdsPendingReindexingLock ) {
            m_datasourceIdsPendingReindexing.add( datasourceId );
        }
    }

    /**
     * Make a copy of the pending queue and clear the pending queue.
     * @return a copy of the current contents of the pending queue.
     */
    private Set<Integer> getAndClearIdsPendingReindexing()
    {
        synchronized ( m_datasourceIdsPendingReindexingLock ) {
            // The copy is taken before the clear, inside one lock hold, so the caller gets every
            // id queued up to this point.
            Set<Integer> datasourceIds = new HashSet<>( m_datasourceIdsPendingReindexing );
            m_datasourceIdsPendingReindexing.clear();
            return datasourceIds;
        }
    }

    @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
    private void reindexPendingIds(final Set<Integer> datasourceIds)
    {
        // An empty set only logs a zero count and never asks the factory for a tracker.
        if (!datasourceIds.isEmpty()) {
            // One tracker is fetched per flush and shared by every id in the batch.
            final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
            m_logger.info( "reindexPendingDatasources is reindexing {} datasources.", datasourceIds.size() );
            // Each id is scheduled as an UPDATE of the datasource entity type, in HashSet
            // iteration order rather than the order the views happened.
            datasourceIds.stream()
                         .forEach(datasourceId -> pendingItemsTracker.scheduleForIndexing( SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId ) );
        } else {
            m_logger.info( "reindexPendingDatasources is reindexing 0 items." );
        }
    }

}
