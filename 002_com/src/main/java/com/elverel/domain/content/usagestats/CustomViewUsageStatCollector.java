/*
 * Records custom-view usage and serves hit counts and aggregation through the JPA dao. Each public
 * method packs its arguments into an Object array, builds a JoinPoint from a static part set up at
 * class load, and hands a closure to TransactionLoggerAspect.trackLongRunningTransaction; the
 * closure calls a static aroundBody method. For recordUsage and aggregateRecords, that body goes
 * through Spring's AnnotationTransactionAspect with a second closure, so the logger aspect wraps
 * the transaction and the real work runs inside it. The two hit-count reads open no transaction of
 * their own here.
 */
package com.elverel.domain.content.usagestats;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.entity.CustomViewMetricsAggregation;
import com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * It provides a thin wrapper on the dao, making sure the write operations are transactional.
 */
@Component
public class CustomViewUsageStatCollector implements IContentUsageStatCollector {
    /**
     * Used only by aggregateRecords_aroundBody10 to log an aggregation failure before rethrowing
     * it.
     */
    private final Logger m_logger = LoggerFactory.getLogger(CustomViewUsageStatCollector.class);

    /**
     * Set once by constructor injection; every read, write and aggregation goes through this dao.
     */
    private final CustomViewMetricsAggregationDaoJpa m_customviewMetricsAggregationDaoJpa;

    /**
     * Filled by ajc$preClinit. Parts 0 and 4 describe execution of recordUsage and
     * aggregateRecords, 1 and 2 the dao hit-count call, and 3 the dao aggregation call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    static {
        // Fills the static parts at class initialization, before any method can pass them to
        // Factory.makeJP or the transaction advice.
        ajc$preClinit();
    }

    @Autowired
    public CustomViewUsageStatCollector(CustomViewMetricsAggregationDaoJpa customviewMetricsAggregationDaoJpa) {
        m_customviewMetricsAggregationDaoJpa = customviewMetricsAggregationDaoJpa;
    }

    @Override
    public ContentType getHandledContentType() {
        return ContentType.CUSTOMVIEW;
    }

    /**
     * Saves one usage row per call. The args array feeds the JoinPoint the logger aspect sees. The
     * state array holds collector, id, date, site and join point, and its slots must stay in the
     * order Closure3 reads them.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void recordUsage(int customViewId, Date accessedAt, int siteId) {
        Object[] args = new Object[3];
        args[0] = Conversions.intObject(customViewId);
        args[1] = accessedAt;
        args[2] = Conversions.intObject(siteId);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[5];
        state[0] = this;
        state[1] = Conversions.intObject(customViewId);
        state[2] = accessedAt;
        state[3] = Conversions.intObject(siteId);
        state[4] = joinPoint;
        aspect.trackLongRunningTransaction(new CustomViewUsageStatCollector$AjcClosure3(state)
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * Total hits over the widest day window an int allows, since Integer.MAX_VALUE goes to the dao
     * as observableDays. The dao is put into state so the closure calls the same instance the join
     * point names as target.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> ids) {
        CustomViewMetricsAggregationDaoJpa dao = m_customviewMetricsAggregationDaoJpa;
        int observableDays = Integer.MAX_VALUE;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, dao, ids, Conversions.intObject(observableDays));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[5];
        state[0] = this;
        state[1] = dao;
        state[2] = ids;
        state[3] = Conversions.intObject(observableDays);
        state[4] = joinPoint;
        // The logger aspect returns Object, so this unchecked cast relies on the dao returning a
        // Map of Integer to Long.
        return (Map<Integer, Long>) aspect.trackLongRunningTransaction(new CustomViewUsageStatCollector$AjcClosure5(state)
                .linkClosureAndJoinPoint(4112));
    }

    /**
     * Same path as getTotalHitsMapForContent, but the caller's days go to the dao unchanged; zero
     * or negative values are not checked here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> ids, int days) {
        CustomViewMetricsAggregationDaoJpa dao = m_customviewMetricsAggregationDaoJpa;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, dao, ids, Conversions.intObject(days));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[5];
        state[0] = this;
        state[1] = dao;
        state[2] = ids;
        state[3] = Conversions.intObject(days);
        state[4] = joinPoint;
        return (Map<Integer, Long>) aspect.trackLongRunningTransaction(new CustomViewUsageStatCollector$AjcClosure7(state)
                .linkClosureAndJoinPoint(4112));
    }


    /**
     * Not supported for custom views; every call fails with UnsupportedOperationException.
     */
    @Override
    public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods) {
        throw new UnsupportedOperationException("method not implemented");
    }

    /**
     * This class keeps no pending records, since recordUsage hands each row straight to the dao.
     */
    @Override
    public void flush() {
        return;
    }

    /**
     * The chain runs Closure13, then aggregateRecords_aroundBody12 opens the transaction, then
     * Closure11 runs aggregateRecords_aroundBody10, which wraps the dao call in the logger aspect
     * again through Closure9. Propagation REQUIRED joins a caller's open transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void aggregateRecords(boolean aggregateAll) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, Conversions.booleanObject(aggregateAll));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[3];
        state[0] = this;
        state[1] = Conversions.booleanObject(aggregateAll);
        state[2] = joinPoint;
        aspect.trackLongRunningTransaction(new CustomViewUsageStatCollector$AjcClosure13(state)
                .linkClosureAndJoinPoint(69648));
    }

    @Override
    public void cleanRecordsForContent(int contentId, int siteId) {
        // NOOP.
    }

    @Override
    public void cleanRecordsForSite(int siteId) {
        // NOOP.
    }

    /**
     * Does the actual recording. It splits accessedAt with a default Calendar and stores one row.
     * For example, the 15th day of the third month gives DAY_OF_MONTH 15 and MONTH 2, which is
     * stored as 3.
     */
    static final void recordUsage_aroundBody0(CustomViewUsageStatCollector ajc$this, int customViewId, Date accessedAt,
            int siteId, JoinPoint joinPoint) {
        // Calendar.getInstance uses the JVM default time zone, so the stored day follows that
        // zone, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(accessedAt);

        CustomViewMetricsAggregation aggregation = new CustomViewMetricsAggregation();

        aggregation.setCustomViewId(customViewId);
        aggregation.setSiteId(siteId);
        aggregation.setDayIndex(calendar.get(Calendar.DAY_OF_MONTH));
        aggregation.setMonthIndex(calendar.get(Calendar.MONTH) + 1); // adjusting to 1-based month index
        aggregation.setYearIndex(calendar.get(Calendar.YEAR));
        // Each call stores a separate row counting one view; rows are not merged here.
        aggregation.setViewCount(1);

        ajc$this.m_customviewMetricsAggregationDaoJpa.persist(aggregation);
    }

    // Runs the recording inside the Spring transaction aspect
    static final void recordUsage_aroundBody2(CustomViewUsageStatCollector collector, int customViewId, Date accessedAt,
            int siteId, JoinPoint joinPoint) {
        // Passes the collector as target and tjp_0, the recordUsage execution part, to Spring's
        // around advice. The advice takes the @Transactional settings from that signature and runs
        // Closure1 inside the transaction.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[5];
        state[0] = collector;
        state[1] = Conversions.intObject(customViewId);
        state[2] = accessedAt;
        state[3] = Conversions.intObject(siteId);
        state[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new CustomViewUsageStatCollector$AjcClosure1(state), ajc$tjp_0);
    }

    /**
     * Body run by Closure5; the map comes straight from the dao.
     */
    static final Map getTotalHitsMapForCustomViews_aroundBody4(CustomViewUsageStatCollector collector,
            CustomViewMetricsAggregationDaoJpa dao, Collection ids, int observableDays, JoinPoint joinPoint) {
        return dao.getTotalHitsMapForCustomViews(ids, observableDays);
    }

    static final Map getTotalHitsMapForCustomViews_aroundBody6(CustomViewUsageStatCollector collector,
            CustomViewMetricsAggregationDaoJpa dao, Collection ids, int observableDays, JoinPoint joinPoint) {
        return dao.getTotalHitsMapForCustomViews(ids, observableDays);
    }

    /**
     * Body run by Closure9; it forwards both periods and the flag, day level first, as the dao
     * signature in tjp_3 expects.
     */
    static final void aggregateRecords_aroundBody8(CustomViewUsageStatCollector collector,
            CustomViewMetricsAggregationDaoJpa dao, int dayLevelStoragePeriodInDays, int monthLevelStoragePeriodInDays,
            boolean aggregateAll, JoinPoint joinPoint) {
        dao.aggregateRecords(dayLevelStoragePeriodInDays, monthLevelStoragePeriodInDays, aggregateAll);
    }

    /**
     * This runs inside the transaction opened by aggregateRecords_aroundBody12. Any Exception from
     * the dao is logged and rethrown, so the transaction aspect rolls back and the caller sees the
     * failure.
     */
    static final void aggregateRecords_aroundBody10(CustomViewUsageStatCollector ajc$this, boolean aggregateAll,
            JoinPoint joinPoint) {
        try {
            CustomViewMetricsAggregationDaoJpa dao = ajc$this.m_customviewMetricsAggregationDaoJpa;
            // Storage periods passed to the dao: 182 days for day level and 366 for month level.
            // Both are ints, so swapping them in args or state would compile and silently change
            // what the dao receives.
            int monthLevelStoragePeriodInDays = 366;
            int dayLevelStoragePeriodInDays = 182;
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(dayLevelStoragePeriodInDays);
            args[1] = Conversions.intObject(monthLevelStoragePeriodInDays);
            args[2] = Conversions.booleanObject(aggregateAll);
            // tjp_3 names the dao as target, so the logger aspect sees the dao call itself, not
            // the collector method.
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_3, ajc$this, dao, args);
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] state = new Object[6];
            state[0] = ajc$this;
            state[1] = dao;
            state[2] = Conversions.intObject(dayLevelStoragePeriodInDays);
            state[3] = Conversions.intObject(monthLevelStoragePeriodInDays);
            state[4] = Conversions.booleanObject(aggregateAll);
            state[5] = callJoinPoint;
            aspect.trackLongRunningTransaction(new CustomViewUsageStatCollector$AjcClosure9(state)
                    .linkClosureAndJoinPoint(4112));
        } catch(Exception e) {
            // Only Exception is caught, so an Error passes through unlogged.
            ajc$this.m_logger.error("Error aggregating records for custom view metrics", e);
            // Unchecked exceptions are rethrown as they are, and checked ones are wrapped. Either
            // way the transaction advice sees a failure and, with rollbackFor Exception, rolls
            // back.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    // Runs the aggregation inside the Spring transaction aspect
    static final void aggregateRecords_aroundBody12(CustomViewUsageStatCollector collector, boolean aggregateAll,
            JoinPoint joinPoint) {
        // Mirrors recordUsage_aroundBody2 for aggregation, using tjp_4 so the advice applies
        // aggregateRecords' transaction settings while it runs Closure11.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[3];
        state[0] = collector;
        state[1] = Conversions.booleanObject(aggregateAll);
        state[2] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new CustomViewUsageStatCollector$AjcClosure11(state), ajc$tjp_4);
    }

    /**
     * Builds each static part once from a kind, a method signature and its declaring type, which
     * the aspects use to identify the join point.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("CustomViewUsageStatCollector.java", CustomViewUsageStatCollector.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recordUsage",
                "com.elverel.domain.content.usagestats.CustomViewUsageStatCollector", "int:java.util.Date:int",
                "customViewId:accessedAt:siteId", "", "void"), 62);
        ajc$tjp_1 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getTotalHitsMapForCustomViews",
                "com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa",
                "java.util.Collection:int", "customViewIds:observableDays", "", "java.util.Map"), 78);
        ajc$tjp_2 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getTotalHitsMapForCustomViews",
                "com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa",
                "java.util.Collection:int", "customViewIds:observableDays", "", "java.util.Map"), 83);
        ajc$tjp_3 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "aggregateRecords",
                "com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa",
                "int:int:boolean", "dayLevelStoragePeriodInDays:monthLevelStoragePeriodInDays:aggregateAll", "", "void"),
                95);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "aggregateRecords",
                "com.elverel.domain.content.usagestats.CustomViewUsageStatCollector", "boolean", "aggregateAll",
                "", "void"), 95);
    }
}
