/*
 * Resumes cleanRecordsForSite inside the transaction, taking the collector from the proceed
 * arguments and taking the unboxed site id and the join point from captured state slots 1 and 2.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$CleanRecordsForSiteBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$CleanRecordsForSiteBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.cleanRecordsForSiteBody((GenericUsageStatCollector) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
