/*
 * Records content usage rows, answers hit-count queries, rolls up and deletes usage data, and
 * queues used content ids so that flush can schedule them for search reindexing. Each public
 * operation builds a JoinPoint from its arguments and hands a closure to TransactionLoggerAspect.
 * That closure calls the matching *Transactional method, which wraps a *Body closure in Spring's
 * AnnotationTransactionAspect, and the static *Body method then does the work through
 * UsageStatisticDaoJpa. recordUsage fills a lock-guarded map of pending ids per content type, and
 * flush drains that map for one type.
 */
package com.elverel.domain.content.usagestats;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.usagestats.entity.UsageStatistic;
import com.elverel.domain.content.usagestats.jpa.UsageStatisticDaoJpa;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Collects usage events.
 *
 * Each advised method passes its work through the long-running-transaction aspect and then the
 * transaction aspect by way of AspectJ closures; the static *Body methods hold the actual work.
 */
@Component
public class GenericUsageStatCollector implements IGenericUsageStatCollector   {
    /**
     * The logger belongs to each instance, so the static body methods reach it through their
     * collector argument.
     */
    private final Logger m_logger = LoggerFactory.getLogger(GenericUsageStatCollector.class);

    /**
     * Guards every read and write of m_usageIdsPendingReindexing; the map is a plain HashMap, so
     * concurrent recordUsage calls and flush would otherwise race on it.
     */
    private final Object m_usageIdsPendingReindexingLock = new Object();
    /**
     * Maps a content type string to the content ids recorded since that type was last flushed;
     * once a set is created it stays in the map and is emptied, not removed.
     */
    private final Map<String, Set<Integer>> m_usageIdsPendingReindexing = new HashMap<String, Set<Integer>>();

    private final UsageStatisticDaoJpa m_usageStatisticDaoJpa;
    /**
     * Read once at construction; when it is false, recordUsage queues nothing and flush does
     * nothing.
     */
    private final boolean m_reindexPendingContentEnabled;
    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * Holds one static part per advised join point, each describing a method signature; the static
     * initializer builds them, and they are passed both to Factory.makeJP and to the transaction
     * aspect.
     */
    private static JoinPoint.StaticPart s_recordUsagePart;
    private static JoinPoint.StaticPart s_getTotalHitsMapForContentPart;
    private static JoinPoint.StaticPart s_getTotalHitsMapInRecentDaysPart;
    private static JoinPoint.StaticPart s_getHitsTimeSeriesPart;
    private static JoinPoint.StaticPart s_aggregateRecordsPart;
    private static JoinPoint.StaticPart s_reindexPendingIdsCallPart;
    private static JoinPoint.StaticPart s_reindexPendingIdsPart;
    private static JoinPoint.StaticPart s_cleanRecordsForContentPart;
    private static JoinPoint.StaticPart s_cleanRecordsForSitePart;

    static {
        // Must run before any advised method, because every public operation reads these static
        // parts.
        initJoinPointParts();
    }

    @Autowired
    public GenericUsageStatCollector(final IAppConfig appConfig, final UsageStatisticDaoJpa usageStatisticDaoJpa, final IPendingItemsTrackerFactory trackerFactory) {
        m_usageStatisticDaoJpa = usageStatisticDaoJpa;
        m_trackerFactory = trackerFactory;
        // The flag defaults to true when the property is not configured.
        m_reindexPendingContentEnabled = appConfig.getProperty("vizqlserver.reindex_pending_content.enabled", Boolean.class).orElse(true);
    }

    /**
     * 1. Record individual usage metric
     */
    
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void recordUsage(final String contentType, final int contentId, final Date accessedAt, final int siteId){                
        // Primitive arguments are boxed with Conversions.intObject because the join point
        // arguments and the closure state are Object arrays.
        final JoinPoint joinPoint = Factory.makeJP(s_recordUsagePart, this, this, new Object[] {
                contentType, Conversions.intObject(contentId), accessedAt, Conversions.intObject(siteId)});
        // The closure state order is collector, content type, content id, access date, site id,
        // join point; RecordUsageTransactionalClosure reads the values by those slot positions, so
        // the two must change together.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$RecordUsageTransactionalClosure(new Object[] {
                        this, contentType, Conversions.intObject(contentId), accessedAt,
                        Conversions.intObject(siteId), joinPoint}).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * Public API
     */
    
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public Map<Integer, Long> getTotalHitsMapForContent(final String contentType, final Collection<Integer> ids) {
        // This Factory overload takes the two arguments directly instead of an array.
        final JoinPoint joinPoint = Factory.makeJP(s_getTotalHitsMapForContentPart, this, this, contentType, ids);
        // The closure chain returns Object, hence the unchecked cast back to the map the DAO
        // built.
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$GetTotalHitsMapForContentTransactionalClosure(new Object[] {
                        this, contentType, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public Map<Integer, Long> getTotalHitsMapInRecentDays(final String contentType, final Collection<Integer> ids, final int days) {
        final JoinPoint joinPoint = Factory.makeJP(s_getTotalHitsMapInRecentDaysPart, this, this, new Object[] {
                contentType, ids, Conversions.intObject(days)});
        // days is boxed here and unboxed again by the body closure before it reaches the DAO.
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$GetTotalHitsMapInRecentDaysTransactionalClosure(new Object[] {
                        this, contentType, ids, Conversions.intObject(days), joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public List<Long> getHitsTimeSeries(final String contentType, final List<Integer> ids, 
            final int daysPerPeriod, final int periods) {
        final JoinPoint joinPoint = Factory.makeJP(s_getHitsTimeSeriesPart, this, this, new Object[] {
                contentType, ids, Conversions.intObject(daysPerPeriod), Conversions.intObject(periods)});
        // daysPerPeriod and periods are not checked on this path; they reach
        // UsageStatisticDaoJpa.getHitsTimeSeries exactly as given.
        return (List<Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$GetHitsTimeSeriesTransactionalClosure(new Object[] {
                        this, contentType, ids, Conversions.intObject(daysPerPeriod), Conversions.intObject(periods),
                        joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * 2. Aggregation:  Roll up usage metrics from today to coarser grained partitions.
     */
    
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void aggregateRecords(final boolean aggregateAll) {
        // aggregateAll is forwarded to the DAO. Failures are logged inside the body and then
        // thrown on, so the transaction rolls back and this call fails.
        final JoinPoint joinPoint = Factory.makeJP(s_aggregateRecordsPart, this, this, Conversions.booleanObject(aggregateAll));
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$AggregateRecordsTransactionalClosure(new Object[] {
                        this, Conversions.booleanObject(aggregateAll), joinPoint}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * 3. Update usage data into SearchIndex
     */
    
    @Override
    public void flush(final String contentType) {
        // When the flag is off, recordUsage never fills the map either, so the map stays empty and
        // skipping the drain leaves nothing behind.
        if ( m_reindexPendingContentEnabled ) {
            m_logger.debug("Beginning reindexPendingUsage");
            // The map is drained before the transaction begins, so ids recorded while the reindex
            // runs go to the next flush; ids drained here are not put back into the map if the
            // reindex throws.
            final Set<Integer> usageIds = getAndClearIdsPendingReindexing(contentType);
            // This is a method-call join point with this as both caller and target, because the
            // private reindexPendingIds is reached through reindexPendingIdsCall rather than
            // directly.
            final JoinPoint joinPoint = Factory.makeJP(s_reindexPendingIdsCallPart, this, this, contentType, usageIds);
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                    new GenericUsageStatCollector$ReindexPendingIdsCallClosure(new Object[] {
                            this, this, contentType, usageIds, joinPoint}).linkClosureAndJoinPoint(4112));
        }        
    }

    /**
     * Its only caller is reindexPendingIdsCall. It passes through the same tracker and transaction
     * chain as the public methods, and with REQUIRED propagation it joins any transaction already
     * open on the thread.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void reindexPendingIds(final String contentType, final Set<Integer> usageIds) {
        final JoinPoint joinPoint = Factory.makeJP(s_reindexPendingIdsPart, this, this, contentType, usageIds);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$ReindexPendingIdsTransactionalClosure(new Object[] {
                        this, contentType, usageIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Called only from recordUsageBody. The set removes duplicates, so a content id used many
     * times between flushes is queued once; three recordUsage calls for id 42, for example, leave
     * the set holding just 42.
     */
    private void addIdPendingReindexing(final String contentType, final int contentId) {
        synchronized(m_usageIdsPendingReindexingLock) {
            final Set<Integer> ids = m_usageIdsPendingReindexing.get(contentType);
            if ( ids == null ) {
                // For the first id of a type, Arrays.asList boxes contentId into a one-element
                // list that seeds the new set.
                m_usageIdsPendingReindexing.put(contentType, new HashSet<Integer>(Arrays.asList(contentId)));
            } else {
                ids.add(contentId);
            }
        }
    }

    /**
     * Returns a snapshot that the caller owns and is never null; an unknown content type yields a
     * fresh empty set.
     */
    private Set<Integer> getAndClearIdsPendingReindexing(final String contentType) {
        synchronized(m_usageIdsPendingReindexingLock) {
            final Set<Integer> ids = m_usageIdsPendingReindexing.get(contentType);
            if ( ids == null ) {
                return new HashSet<Integer>();
            }
            // The copy and the clear both happen under the lock, so an id added concurrently lands
            // either in this snapshot or in the emptied set for the next flush, and never in
            // neither.
            final Set<Integer> clonedIds = new HashSet<Integer>(ids);
            ids.clear();
            return clonedIds;
        }
    }

    /**
     * Derives the enum name by replacing spaces with underscores and upper-casing, so "data
     * source" would look up DATA_SOURCE; valueOf throws IllegalArgumentException when no constant
     * has that name.
     */
    private SearchIndexEntityType convertToSearchIndexEntityType(final String contentType) {
        return SearchIndexEntityType.valueOf(contentType.replaceAll(" ", "_").toUpperCase());
    }

    /**
     * Deletion
     */
    
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void cleanRecordsForContent(final String contentType, final int contentId, final int siteId) {
        final JoinPoint joinPoint = Factory.makeJP(s_cleanRecordsForContentPart, this, this, new Object[] {
                contentType, Conversions.intObject(contentId), Conversions.intObject(siteId)});
        // The state holds the content type, boxed content id and boxed site id in that order, and
        // the body closure unboxes them from the same slots.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$CleanRecordsForContentTransactionalClosure(new Object[] {
                        this, contentType, Conversions.intObject(contentId), Conversions.intObject(siteId),
                        joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void cleanRecordsForSite(final int siteId) {
        final JoinPoint joinPoint = Factory.makeJP(s_cleanRecordsForSitePart, this, this, Conversions.intObject(siteId));
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new GenericUsageStatCollector$CleanRecordsForSiteTransactionalClosure(new Object[] {
                        this, Conversions.intObject(siteId), joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Inserts one new row per call and never updates an existing row: the row has access count 1,
     * partition "today", and the day, month and year taken from accessedAt.
     */
    static final void recordUsageBody(final GenericUsageStatCollector collector, final String contentType, final int contentId,
            final Date accessedAt, final int siteId, final JoinPoint joinPoint) {
        // Calendar.getInstance uses the JVM default time zone, so the day, month and year indexes
        // follow that zone.
        final Calendar accessedAtCal = Calendar.getInstance();
        accessedAtCal.setTime(accessedAt);
        final UsageStatistic usage = new UsageStatistic();
        usage.setContentId(contentId);
        usage.setContentType(contentType);
        usage.setSiteId(siteId);
        usage.setDayIndex(accessedAtCal.get(Calendar.DATE));
        // Calendar months count from zero, hence the +1; an access on 5 March gives dayIndex 5 and
        // monthIndex 3.
        usage.setMonthIndex(accessedAtCal.get(Calendar.MONTH)+1);
        usage.setYearIndex(accessedAtCal.get(Calendar.YEAR));        
        usage.setAccessCount(1L);
        usage.setPartitionName("today");
        collector.m_usageStatisticDaoJpa.persist(usage);
        
        // The id is queued only after persist returns, so a failed insert queues nothing; if the
        // transaction later rolls back, the queued id stays in the map.
        if ( collector.m_reindexPendingContentEnabled ) {
            collector.addIdPendingReindexing(contentType, contentId);
        }
    }

    /**
     * Runs as the tracker's proceed step. It fetches the Spring transaction aspect singleton and
     * calls its around advice with the collector as target, the body closure and the recordUsage
     * static part; that advice proceeds into RecordUsageBodyClosure, which calls recordUsageBody.
     */
    static final void recordUsageTransactional(final GenericUsageStatCollector collector, final String contentType,
            final int contentId, final Date accessedAt, final int siteId, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$RecordUsageBodyClosure(new Object[] {
                        collector, contentType, Conversions.intObject(contentId), accessedAt,
                        Conversions.intObject(siteId), joinPoint}), s_recordUsagePart);
    }

    static final Map<Integer, Long> getTotalHitsMapForContentBody(final GenericUsageStatCollector collector,
            final String contentType, final Collection<Integer> ids, final JoinPoint joinPoint) {
        // Integer.MAX_VALUE fills the days parameter that getTotalHitsMapInRecentDaysBody takes
        // from its caller, so this query is bounded only by the largest int day count.
        return collector.m_usageStatisticDaoJpa.getTotalHitsMap(contentType, ids, Integer.MAX_VALUE);
    }

    /**
     * Uses the same transaction wrapping as recordUsageTransactional and returns the DAO map as
     * Object.
     */
    static final Object getTotalHitsMapForContentTransactional(final GenericUsageStatCollector collector,
            final String contentType, final Collection<Integer> ids, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$GetTotalHitsMapForContentBodyClosure(new Object[] {
                        collector, contentType, ids, joinPoint}), s_getTotalHitsMapForContentPart);
    }

    static final Map<Integer, Long> getTotalHitsMapInRecentDaysBody(final GenericUsageStatCollector collector,
            final String contentType, final Collection<Integer> ids, final int days, final JoinPoint joinPoint) {
        // days is passed as given; nothing here checks its range, so zero or negative values reach
        // the DAO.
        return collector.m_usageStatisticDaoJpa.getTotalHitsMap(contentType, ids, days);
    }

    static final Object getTotalHitsMapInRecentDaysTransactional(final GenericUsageStatCollector collector,
            final String contentType, final Collection<Integer> ids, final int days, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$GetTotalHitsMapInRecentDaysBodyClosure(new Object[] {
                        collector, contentType, ids, Conversions.intObject(days), joinPoint}),
                s_getTotalHitsMapInRecentDaysPart);
    }

    static final List<Long> getHitsTimeSeriesBody(final GenericUsageStatCollector collector, final String contentType,
            final List<Integer> ids, final int daysPerPeriod, final int periods, final JoinPoint joinPoint) {
        return collector.m_usageStatisticDaoJpa.getHitsTimeSeries(contentType, ids, daysPerPeriod, periods);
    }

    static final Object getHitsTimeSeriesTransactional(final GenericUsageStatCollector collector, final String contentType,
            final List<Integer> ids, final int daysPerPeriod, final int periods, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$GetHitsTimeSeriesBodyClosure(new Object[] {
                        collector, contentType, ids, Conversions.intObject(daysPerPeriod),
                        Conversions.intObject(periods), joinPoint}), s_getHitsTimeSeriesPart);
    }

    /**
     * Takes one timestamp at entry and passes it to the DAO with two fixed integer arguments and
     * the caller's flag, so the whole roll-up call receives a single now.
     */
    static final void aggregateRecordsBody(final GenericUsageStatCollector collector, final boolean aggregateAll,
            final JoinPoint joinPoint) {
        try {
            final DateTime now = DateTime.now();
            collector.m_usageStatisticDaoJpa.aggregateRecords(now, 182, 366, aggregateAll);
        } catch(final Exception ex) {
            collector.m_logger.error("Error aggregating records for usage", ex);
            throw new RuntimeException("Error aggregating records for usage", ex);
        }
    }

    static final void aggregateRecordsTransactional(final GenericUsageStatCollector collector, final boolean aggregateAll,
            final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$AggregateRecordsBodyClosure(new Object[] {
                        collector, Conversions.booleanObject(aggregateAll), joinPoint}), s_aggregateRecordsPart);
    }

    /**
     * caller is not used; the call goes to target, which flush sets to the same collector.
     */
    static final void reindexPendingIdsCall(final GenericUsageStatCollector caller, final GenericUsageStatCollector target,
            final String contentType, final Set<Integer> usageIds, final JoinPoint joinPoint) {
        target.reindexPendingIds(contentType, usageIds);     
    }

    static final void reindexPendingIdsBody(final GenericUsageStatCollector collector, final String contentType,
            final Set<Integer> usageIds, final JoinPoint joinPoint) {
        // An empty set logs zero items and skips fetching a tracker.
        if (!usageIds.isEmpty()) {
            // The tracker is fetched once per non-empty batch.
            final IPendingItemsTracker pendingItemsTracker = collector.m_trackerFactory.getPendingItemsTracker();

            collector.m_logger.info("reindexPendingUsage is reindexing " + contentType + " " + usageIds.size());
            for ( final int id: usageIds ) {
                // The type conversion is repeated for every id; an unmatched content type throws
                // on the first id, and that exception leaves through the transaction aspect and
                // rolls the transaction back.
                pendingItemsTracker.scheduleForIndexing(collector.convertToSearchIndexEntityType(contentType), 
                        IPendingSearchUpdate.IndexOperation.UPDATE, id);            
            }        
        } else {
            collector.m_logger.info("reindexPendingUsage is reindexing 0 items.");
        }
    }

    /**
     * Wraps the execution join point of reindexPendingIds, not the call join point that flush
     * uses.
     */
    static final void reindexPendingIdsTransactional(final GenericUsageStatCollector collector, final String contentType,
            final Set<Integer> usageIds, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$ReindexPendingIdsBodyClosure(new Object[] {
                        collector, contentType, usageIds, joinPoint}), s_reindexPendingIdsPart);
    }

    static final void cleanRecordsForContentBody(final GenericUsageStatCollector collector, final String contentType,
            final int contentId, final int siteId, final JoinPoint joinPoint) {
        // Deletion is delegated entirely to the DAO, which is scoped by content type, content id
        // and site id.
        collector.m_usageStatisticDaoJpa.cleanRecordsForContent(contentType, contentId, siteId);
    }

    static final void cleanRecordsForContentTransactional(final GenericUsageStatCollector collector, final String contentType,
            final int contentId, final int siteId, final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$CleanRecordsForContentBodyClosure(new Object[] {
                        collector, contentType, Conversions.intObject(contentId), Conversions.intObject(siteId),
                        joinPoint}), s_cleanRecordsForContentPart);
    }

    static final void cleanRecordsForSiteBody(final GenericUsageStatCollector collector, final int siteId,
            final JoinPoint joinPoint) {
        // Delegates removal of every usage row for the site to the DAO.
        collector.m_usageStatisticDaoJpa.cleanRecordsForSite(siteId);        
    }

    static final void cleanRecordsForSiteTransactional(final GenericUsageStatCollector collector, final int siteId,
            final JoinPoint joinPoint) {
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new GenericUsageStatCollector$CleanRecordsForSiteBodyClosure(new Object[] {
                        collector, Conversions.intObject(siteId), joinPoint}), s_cleanRecordsForSitePart);
    }

    /**
     * Each part pairs a join point kind with a method signature made of modifiers (1 public, 2
     * private, as in java.lang.reflect.Modifier), name, declaring type, colon-separated parameter
     * types and names, exceptions and return type; these strings must be kept in step when a
     * method signature changes.
     */
    private static void initJoinPointParts() {
        final Factory factory = new Factory("GenericUsageStatCollector.java", GenericUsageStatCollector.class);
        s_recordUsagePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recordUsage",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:int:java.util.Date:int", "contentType:contentId:accessedAt:siteId", "", "void"), 56);
        s_getTotalHitsMapForContentPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTotalHitsMapForContent",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:java.util.Collection", "contentType:ids", "", "java.util.Map"), 79);
        s_getTotalHitsMapInRecentDaysPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTotalHitsMapInRecentDays",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:java.util.Collection:int", "contentType:ids:days", "", "java.util.Map"), 85);
        s_getHitsTimeSeriesPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getHitsTimeSeries",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:java.util.List:int:int", "contentType:ids:daysPerPeriod:periods", "",
                "java.util.List"), 91);
        s_aggregateRecordsPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "aggregateRecords",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector", "boolean", "aggregateAll",
                "", "void"), 98);
        // reindexPendingIds has two parts: this call part, used by flush, and the execution part
        // below, used inside reindexPendingIds itself.
        s_reindexPendingIdsCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "reindexPendingIds",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:java.util.Set", "contentType:usageIds", "", "void"), 109);
        s_reindexPendingIdsPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "reindexPendingIds",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector",
                "java.lang.String:java.util.Set", "contentType:usageIds", "", "void"), 115);
        s_cleanRecordsForContentPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cleanRecordsForContent",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector", "java.lang.String:int:int",
                "contentType:contentId:siteId", "", "void"), 159);
        s_cleanRecordsForSitePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cleanRecordsForSite",
                "com.elverel.domain.content.usagestats.GenericUsageStatCollector", "int", "siteId", "", "void"),
                165);
    }
}
