/*
 * Resumes getHitsTimeSeries inside the transaction and returns the body's list of counts; the
 * collector comes from the proceed arguments, while the content type, ids, unboxed days per
 * period, periods and join point come from state slots 1 to 5.
 */
package com.elverel.domain.content.usagestats;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$GetHitsTimeSeriesBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$GetHitsTimeSeriesBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getHitsTimeSeriesBody((GenericUsageStatCollector) args[0], (String) state[1], (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
