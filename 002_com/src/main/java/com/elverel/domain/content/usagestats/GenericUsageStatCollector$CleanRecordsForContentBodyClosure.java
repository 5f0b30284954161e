/*
 * Resumes cleanRecordsForContent inside the transaction: run takes the collector from the proceed
 * arguments, then takes the content type, the unboxed content and site ids, and the join point
 * from captured state slots 1 to 4.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$CleanRecordsForContentBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$CleanRecordsForContentBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.cleanRecordsForContentBody((GenericUsageStatCollector) args[0], (String) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
