/*
 * Answers whether a site's customized views are unreferenced by metrics by asking the metric DAO,
 * with two AspectJ around advices layered on the call. The public method captures its arguments in
 * a four-slot state array and hands Closure3 to TransactionLoggerAspect. That closure runs
 * aroundBody2, which passes Closure1 to the Spring transaction aspect. Closure1 then runs
 * aroundBody0 and the DAO query. The static join point part is built at class initialization and
 * describes the method to both aspects.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.metrics.dao.IMetricDao;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MetricCustomizedViewUsageService implements IMetricCustomizedViewUsageService {

    private final IMetricDao m_metricDao;
    /**
     * Static join point description read by makeJP and by the transaction aspect, so the static
     * initializer must set it before any call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    @Autowired
    public MetricCustomizedViewUsageService(IMetricDao metricDao) {
        m_metricDao = metricDao;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public boolean areCustomizedViewsUnusedByMetrics(int siteId, List<Integer> customizedViewIds) {
        int id = siteId;
        List list = customizedViewIds;
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(id), list);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Slot order matters: index 0 holds the service, 1 the boxed site id, 2 the list and 3 the
        // join point. Both closure classes read these exact positions.
        Object[] state = new Object[4];
        state[0] = this;
        state[1] = Conversions.intObject(id);
        state[2] = list;
        state[3] = point;
        MetricCustomizedViewUsageService$AjcClosure3 closure;
        // The transaction logger wraps the transactional call, which in turn wraps the DAO call.
        return Conversions.booleanValue(aspect.trackLongRunningTransaction(((AroundClosure) (closure = new MetricCustomizedViewUsageService$AjcClosure3(state)))
                .linkClosureAndJoinPoint(69648)));
    }

    static final boolean areCustomizedViewsUnusedByMetrics_aroundBody0(MetricCustomizedViewUsageService ajc$this,
            int siteId, List customizedViewIds, JoinPoint point) {
        return ajc$this.m_metricDao.areCustomizedViewsUnusedByMetrics(siteId, customizedViewIds);
    }

    /**
     * Middle layer that reuses the same slot layout for Closure1, so the transaction aspect can
     * proceed to the DAO call inside a read-only transaction that is not rolled back for
     * Exception.
     */
    static final boolean areCustomizedViewsUnusedByMetrics_aroundBody2(MetricCustomizedViewUsageService service, int siteId,
            List customizedViewIds, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[4];
        state[0] = service;
        state[1] = Conversions.intObject(siteId);
        state[2] = customizedViewIds;
        state[3] = point;
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MetricCustomizedViewUsageService$AjcClosure1(state), ajc$tjp_0));
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MetricCustomizedViewUsageService.java", MetricCustomizedViewUsageService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "areCustomizedViewsUnusedByMetrics",
                "com.elverel.domain.content.metrics.service.MetricCustomizedViewUsageService",
                "int:java.util.List", "siteId:customizedViewIds", "", "boolean"), 36);
    }
}
