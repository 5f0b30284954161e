/*
 * Around-advice closure that proceeds into scheduleOwnerChangeNotification_aroundBody246 with a
 * pending-items tracker, a string and an int from captured state, and returns null since the
 * target yields nothing.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.search.IPendingItemsTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure247 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure247(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Conversions.intValue unboxes slot 3 from its wrapper object before the call.
        PublishWorkbookAction.scheduleOwnerChangeNotification_aroundBody246((PublishWorkbookAction) state[0], (IPendingItemsTracker) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
