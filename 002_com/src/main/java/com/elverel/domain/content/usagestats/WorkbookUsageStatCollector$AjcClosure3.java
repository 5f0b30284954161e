/*
 * Outer step of getTotalHitsMapForContent: the long running transaction logger runs this closure,
 * whose body wraps AjcClosure1 in the transaction aspect.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookUsageStatCollector$AjcClosure3 extends AroundClosure {
    public WorkbookUsageStatCollector$AjcClosure3(final Object[] array) {
        super(array);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The collector, ids and join point all come from the state captured when the collector
        // built this closure.
        return WorkbookUsageStatCollector.getTotalHitsMapForContent_aroundBody2((WorkbookUsageStatCollector)state[0], (Collection)state[1], (JoinPoint)state[2]);
    }
}
