/*
 * Innermost step of getTotalHitsMapInRecentDays: the transaction aspect runs this closure, which
 * calls getTotalHitsMapInRecentDays_aroundBody4 and so the DAO query getTotalHitsMapForWorkbooks
 * over the given days.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookUsageStatCollector$AjcClosure5 extends AroundClosure {
    public WorkbookUsageStatCollector$AjcClosure5(final Object[] array) {
        super(array);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The day count was boxed into state[2] and is unboxed to int by Conversions.intValue; the
        // collector is taken from the run argument array.
        return WorkbookUsageStatCollector.getTotalHitsMapInRecentDays_aroundBody4((WorkbookUsageStatCollector) array[0], (Collection)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
