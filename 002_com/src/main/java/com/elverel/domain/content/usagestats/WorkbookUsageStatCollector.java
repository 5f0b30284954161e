package com.elverel.domain.content.usagestats;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.jpa.ViewMetricsAggregationDaoJpa;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Workbook usage is derived from the usage of the workbook's views.
 */
@Component
public class WorkbookUsageStatCollector implements IContentUsageStatCollector {
    /**
     * Workbook totals are read from view aggregation data through this DAO.
     */
    private final ViewMetricsAggregationDaoJpa m_viewMetricsAggregationDaoJpa;
    /**
     * Static descriptors for the two transactional methods. ajc$preClinit sets them in the static
     * initializer, before any call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        ajc$preClinit();
    }

    @Autowired
    public WorkbookUsageStatCollector(ViewMetricsAggregationDaoJpa viewMetricsAggregationDaoJpa) {
        m_viewMetricsAggregationDaoJpa = viewMetricsAggregationDaoJpa;
    }

    /**
     * @return the type that this object handles
     */
    @Override
    public ContentType getHandledContentType () {
        return ContentType.WORKBOOK;
    }

    /*
     * workbook usage stat is collected from views, so recording it directly is not supported
     * @param id workbook id to record the use
     * @param viewedAt date the workbook was viewed at
     * @param siteId current site ID the workbook was viewed at
     */
    @Override
    public void recordUsage(int id, Date viewedAt, int siteId)
    {
        // Callers must record view usage instead. Any workbook recordUsage through
        // UsageStatsService reaches this throw.
        throw new UnsupportedOperationException("workbook usage count is done via their views");
    }

    /**
     * The DAO call runs inside the transaction aspect, which itself runs inside the
     * long running transaction logger.
     *
     * @param ids the ids of the content for stats
     * @return a map of contentId to combined count for all underlying views
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalHitsMapForContent(Collection<Integer> ids) {
        // Call chain: this method, then TransactionLoggerAspect, AjcClosure3, aroundBody2, the
        // transaction aspect, AjcClosure1, aroundBody0, and finally the DAO. The array holds
        // [this, ids, joinPoint], and the closures read it by index.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, ids);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] os = new Object[3];
        os[0] = this;
        os[1] = ids;
        os[2] = point;
        // 69648 is passed through unchanged to linkClosureAndJoinPoint.
        return (Map) aspect.trackLongRunningTransaction(
                new WorkbookUsageStatCollector$AjcClosure3(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * The DAO call runs inside the transaction aspect, which itself runs inside the
     * long running transaction logger.
     *
     * @param ids the ids of content for stats
     * @param days the number of days ago to aggregate stats for
     * @return a map of ids to the total hit count in recent days defined by input
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalHitsMapInRecentDays(Collection<Integer> ids, int days) {
        // The array holds [this, ids, boxed days, joinPoint]. days is boxed because the state
        // array holds only objects, and it is unboxed again in the closures.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, ids, Conversions.intObject(days));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] os = new Object[4];
        os[0] = this;
        os[1] = ids;
        os[2] = Conversions.intObject(days);
        os[3] = point;
        return (Map) aspect.trackLongRunningTransaction(
                new WorkbookUsageStatCollector$AjcClosure7(os).linkClosureAndJoinPoint(69648));
    }

    @Override
    public List<Long> getHitsTimeSeries(List<Integer> ids, int daysPerPeriod, int periods) {
        // UsageStatsService asks only the VIEW collector for a time series, so that path never
        // reaches this method.
        throw new UnsupportedOperationException("method not implemented");
    }

    /**
     * This collector never stores records, because recordUsage throws. Aggregation, flushing and
     * cleanup therefore have nothing to act on here.
     */
    @Override
    public void aggregateRecords(boolean aggregateAll) {
        //No-op
    }

    @Override
    public void flush() {
        //No-op
    }

    @Override
    public void cleanRecordsForContent(int contentId, int siteId) {
        //No-op
    }

    @Override
    public void cleanRecordsForSite(int siteId) {
        //No-op
    }

    /**
     * Innermost body and the only place the total-hits DAO query runs.
     */
    static final Map getTotalHitsMapForContent_aroundBody0(WorkbookUsageStatCollector collector, Collection ids,
            JoinPoint point) {
        return collector.m_viewMetricsAggregationDaoJpa.getTotalHitsCountForWorkbooks(ids);
    }

    /**
     * Runs inside the transaction logger and opens the read-only transaction described by
     * ajc$tjp_0 before continuing into AjcClosure1.
     */
    static final Map getTotalHitsMapForContent_aroundBody2(WorkbookUsageStatCollector collector, Collection ids,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] os = new Object[3];
        os[0] = collector;
        os[1] = ids;
        os[2] = point;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new WorkbookUsageStatCollector$AjcClosure1(os), ajc$tjp_0);
    }

    /**
     * Innermost body for recent-day hits, and the only place this DAO query runs.
     */
    static final Map getTotalHitsMapInRecentDays_aroundBody4(WorkbookUsageStatCollector collector, Collection ids,
            int days, JoinPoint point) {
        return collector.m_viewMetricsAggregationDaoJpa.getTotalHitsMapForWorkbooks(ids, days);
    }

    /**
     * Runs inside the transaction logger and opens the transaction described by ajc$tjp_1 before
     * continuing into AjcClosure5.
     */
    static final Map getTotalHitsMapInRecentDays_aroundBody6(WorkbookUsageStatCollector collector, Collection ids,
            int days, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] os = new Object[4];
        os[0] = collector;
        os[1] = ids;
        os[2] = Conversions.intObject(days);
        os[3] = point;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(collector,
                new WorkbookUsageStatCollector$AjcClosure5(os), ajc$tjp_1);
    }

    /**
     * The method names, parameter types and parameter names must match the two transactional
     * methods they describe.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("WorkbookUsageStatCollector.java", WorkbookUsageStatCollector.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTotalHitsMapForContent",
                "com.elverel.domain.content.usagestats.WorkbookUsageStatCollector", "java.util.Collection",
                "ids", "", "java.util.Map"), 55);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTotalHitsMapInRecentDays",
                "com.elverel.domain.content.usagestats.WorkbookUsageStatCollector", "java.util.Collection:int",
                "ids:days", "", "java.util.Map"), 61);
    }
}
