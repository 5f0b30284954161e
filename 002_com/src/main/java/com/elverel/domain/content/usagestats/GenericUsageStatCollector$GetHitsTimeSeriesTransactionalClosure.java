/*
 * Carries getHitsTimeSeries from the long-running-transaction tracker into its transactional step
 * and returns whatever that step yields; every input, the collector included, is read from state
 * slots 0 to 5 rather than from run's arguments.
 */
package com.elverel.domain.content.usagestats;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$GetHitsTimeSeriesTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$GetHitsTimeSeriesTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getHitsTimeSeriesTransactional((GenericUsageStatCollector) state[0], (String) state[1], (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
