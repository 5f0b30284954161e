/*
 * Carries cleanRecordsForContent from the long-running-transaction tracker into its transactional
 * step; run ignores its own arguments and reads the collector, content type, boxed content id,
 * boxed site id and join point from state slots 0 to 4.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$CleanRecordsForContentTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$CleanRecordsForContentTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.cleanRecordsForContentTransactional((GenericUsageStatCollector) state[0], (String) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
