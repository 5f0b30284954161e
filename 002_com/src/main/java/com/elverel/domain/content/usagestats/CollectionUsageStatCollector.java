/*
 * Records collection views as one-view rows keyed by collection, site and calendar day, and
 * answers hit-count queries through the collection metrics DAO. recordUsage splits the view time
 * into day, month and year fields and persists a new row with a count of one inside a transaction.
 * aggregateRecords later hands those rows to the DAO for folding. Both total-hit lookups call the
 * same DAO query with a day window, and the all-time lookup passes Integer.MAX_VALUE as that
 * window.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.entity.CollectionMetricsAggregation;
import com.elverel.domain.content.usagestats.jpa.CollectionMetricsAggregationDaoJpa;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * An implementation of {@link IContentUsageStatCollector} that gathers hit count stats from collection views.
 */
@Component
public class CollectionUsageStatCollector implements IContentUsageStatCollector {
    private final Logger m_logger = LoggerFactory.getLogger(CollectionUsageStatCollector.class);
    private final CollectionMetricsAggregationDaoJpa m_collectionMetricsAggregationDaoJpa;

    /**
     * Constructor.
     * @param collectionMetricsAggregationDaoJpa collections usage metrics DAO.
     */
    @Autowired
    public CollectionUsageStatCollector(IAppConfig appConfig,
                                        CollectionMetricsAggregationDaoJpa collectionMetricsAggregationDaoJpa) {
        m_collectionMetricsAggregationDaoJpa = collectionMetricsAggregationDaoJpa;
    }

    @Override
    public ContentType getHandledContentType() {
        return ContentType.COLLECTION;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void recordUsage(int id, Date viewedAt, int siteId) {
        // Calendar.getInstance uses the JVM default time zone, so that zone decides which day a
        // view counts for. For example, a view at 23:30 UTC falls on the next day under UTC+2.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(viewedAt);

        CollectionMetricsAggregation collectionMetricsAggregation = new
                                                                    CollectionMetricsAggregation();
        collectionMetricsAggregation.setCollectionId(id);
        collectionMetricsAggregation.setDayIndex(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so adding one stores months as 1 to 12. A March view gives
        // MONTH 2 and a stored index of 3.
        collectionMetricsAggregation.setMonthIndex(calendar.get(Calendar.MONTH) + 1);
        collectionMetricsAggregation.setYearIndex(calendar.get(Calendar.YEAR));
        // Each call writes its own row with a count of one. Rows for the same collection, site and
        // day are not merged here.
        collectionMetricsAggregation.setViewCount(1);
        collectionMetricsAggregation.setSiteId(siteId);

        // With REQUIRED propagation this joins the caller's transaction if there is one, so a
        // rollback there discards this row too.
        m_collectionMetricsAggregationDaoJpa.persist(collectionMetricsAggregation);
    }

    @Override
    public void flush() {
    }

    @Override
    public Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> ids) {
        return m_collectionMetricsAggregationDaoJpa.getTotalHitsMapForCollections(ids, Integer.MAX_VALUE);
    }

    @Override
    public Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> ids, int days) {
        // days is passed as given. getTotalHitsMapForContent calls this same query with
        // Integer.MAX_VALUE.
        return m_collectionMetricsAggregationDaoJpa.getTotalHitsMapForCollections(ids, days);
    }

    @Override
    public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods) {
        throw new UnsupportedOperationException("method not implemented");
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void aggregateRecords(boolean aggregateAll) {
        // Failures are logged and rethrown, so the transaction rolls back and the caller sees them.
        try {
            m_collectionMetricsAggregationDaoJpa.aggregateRecords(182, 366, aggregateAll);
        } catch (Exception e) {
            m_logger.error("Error aggregating records for collections", e);
            throw new RuntimeException("Error aggregating records for collections", e);
        }
    }

    @Override
    public void cleanRecordsForContent(int contentId, int siteId) {
        // do nothing.
    }

    @Override
    public void cleanRecordsForSite(int siteId) {
        // do nothing.
    }
}
