/*
 * Around closure for getPendingItemsTracker_aroundBody18. It keeps the instance, an
 * IPendingItemsTrackerFactory and the join point for the moment around advice proceeds.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.search.IPendingItemsTrackerFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure19 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure19(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// The factory sits at index 1. Placing anything else there makes run throw
		// ClassCastException before the body is reached.
		IPendingItemsTrackerFactory factory = (IPendingItemsTrackerFactory) state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getPendingItemsTracker_aroundBody18(that, factory, thisJoinPoint);
	}
}
