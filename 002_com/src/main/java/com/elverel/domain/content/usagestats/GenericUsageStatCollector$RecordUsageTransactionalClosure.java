/*
 * Carries recordUsage from the long-running-transaction tracker into its transactional step; run
 * ignores its own arguments and reads the collector, content type, boxed ids, access date and join
 * point from state slots 0 to 5.
 */
package com.elverel.domain.content.usagestats;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$RecordUsageTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$RecordUsageTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.recordUsageTransactional((GenericUsageStatCollector) state[0], (String) state[1], Conversions.intValue(state[2]), (Date) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
