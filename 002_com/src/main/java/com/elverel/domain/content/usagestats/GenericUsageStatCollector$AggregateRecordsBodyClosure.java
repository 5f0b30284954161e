/*
 * Resumes aggregateRecords inside the transaction: run takes the collector from the arguments the
 * transaction aspect proceeds with, and takes the unboxed aggregateAll flag and the join point
 * from captured state slots 1 and 2.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$AggregateRecordsBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$AggregateRecordsBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.aggregateRecordsBody((GenericUsageStatCollector) args[0], Conversions.booleanValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
