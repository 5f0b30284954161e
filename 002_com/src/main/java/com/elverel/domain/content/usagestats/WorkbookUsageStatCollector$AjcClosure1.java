/*
 * Innermost step of getTotalHitsMapForContent: the transaction aspect runs this closure, which
 * calls getTotalHitsMapForContent_aroundBody0 and so the DAO query getTotalHitsCountForWorkbooks.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookUsageStatCollector$AjcClosure1 extends AroundClosure {
    public WorkbookUsageStatCollector$AjcClosure1(final Object[] array) {
        super(array);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The collector comes from the run argument array, while the ids and join point come from
        // the captured state.
        return WorkbookUsageStatCollector.getTotalHitsMapForContent_aroundBody0((WorkbookUsageStatCollector) array[0], (Collection)state[1], (JoinPoint)state[2]);
    }
}
