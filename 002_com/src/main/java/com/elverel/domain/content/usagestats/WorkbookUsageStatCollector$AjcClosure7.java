/*
 * Outer step of getTotalHitsMapInRecentDays: the long running transaction logger runs this
 * closure, whose body wraps AjcClosure5 in the transaction aspect.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookUsageStatCollector$AjcClosure7 extends AroundClosure {
    public WorkbookUsageStatCollector$AjcClosure7(final Object[] array) {
        super(array);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The collector, ids, boxed day count and join point all come from the captured state, in
        // the order the collector stored them.
        return WorkbookUsageStatCollector.getTotalHitsMapInRecentDays_aroundBody6((WorkbookUsageStatCollector)state[0], (Collection)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
