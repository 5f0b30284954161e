/*
 * Around-advice closure for getPendingItemsTracker_aroundBody240 that takes the factory from slot
 * 1. It matches the layout of AjcClosure235 but proceeds into a separate body method and returns
 * its result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.search.IPendingItemsTrackerFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure241 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure241(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getPendingItemsTracker_aroundBody240((PublishWorkbookAction) state[0], (IPendingItemsTrackerFactory) state[1], (JoinPoint) state[2]);
    }
}
