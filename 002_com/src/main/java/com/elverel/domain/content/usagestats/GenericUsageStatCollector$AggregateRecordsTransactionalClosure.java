/*
 * Carries aggregateRecords from the long-running-transaction tracker into its transactional step;
 * run ignores its own arguments and reads the collector, the boxed flag and the join point from
 * captured state slots 0 to 2.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$AggregateRecordsTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$AggregateRecordsTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.aggregateRecordsTransactional((GenericUsageStatCollector) state[0], Conversions.booleanValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
