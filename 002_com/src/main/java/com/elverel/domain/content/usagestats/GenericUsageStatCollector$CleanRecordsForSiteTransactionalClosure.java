/*
 * Carries cleanRecordsForSite from the long-running-transaction tracker into its transactional
 * step; run ignores its own arguments and reads the collector, boxed site id and join point from
 * state slots 0 to 2.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$CleanRecordsForSiteTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$CleanRecordsForSiteTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.cleanRecordsForSiteTransactional((GenericUsageStatCollector) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
