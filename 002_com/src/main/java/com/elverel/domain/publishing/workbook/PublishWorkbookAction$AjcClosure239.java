/*
 * Around-advice closure that proceeds into scheduleForIndexing_aroundBody238 with a pending-items
 * tracker, a SearchIndexEntityType, an index operation and an int, all from captured state, and
 * returns null.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure239 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure239(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 4 holds the int boxed in the Object array, and Conversions.intValue converts it
        // back to a primitive int before the call.
        PublishWorkbookAction.scheduleForIndexing_aroundBody238((PublishWorkbookAction) state[0], (IPendingItemsTracker) state[1], (SearchIndexEntityType) state[2], (IPendingSearchUpdate.IndexOperation) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
