/*
 * Carries getTotalHitsMapInRecentDays from the long-running-transaction tracker into its
 * transactional step and returns its result; run reads the collector, content type, ids, boxed day
 * count and join point from state slots 0 to 4.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$GetTotalHitsMapInRecentDaysTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$GetTotalHitsMapInRecentDaysTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getTotalHitsMapInRecentDaysTransactional((GenericUsageStatCollector) state[0], (String) state[1], (Collection) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
