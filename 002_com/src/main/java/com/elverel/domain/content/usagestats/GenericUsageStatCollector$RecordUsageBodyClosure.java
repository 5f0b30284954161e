/*
 * Resumes recordUsage inside the transaction; run takes the collector from the proceed arguments,
 * and takes the content type, unboxed content id, access date, unboxed site id and join point from
 * captured state slots 1 to 5.
 */
package com.elverel.domain.content.usagestats;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$RecordUsageBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$RecordUsageBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args_) {
        Object[] state = super.state;
        GenericUsageStatCollector.recordUsageBody((GenericUsageStatCollector) args_[0], (String) state[1], Conversions.intValue(state[2]), (Date) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
