/*
 * Resumes getTotalHitsMapInRecentDays inside the transaction and returns the body's map; the
 * collector comes from the proceed arguments, and the content type, ids, unboxed day count and
 * join point come from state slots 1 to 4.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GenericUsageStatCollector$GetTotalHitsMapInRecentDaysBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$GetTotalHitsMapInRecentDaysBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getTotalHitsMapInRecentDaysBody((GenericUsageStatCollector) args[0], (String) state[1], (Collection) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
