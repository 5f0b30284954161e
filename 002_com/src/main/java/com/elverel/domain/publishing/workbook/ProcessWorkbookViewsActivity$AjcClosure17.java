/*
 * Around closure for getThumbnailCreationStrategy_aroundBody16. It stores the instance, the
 * workbook context and the join point, and run forwards them in that order.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure17 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure17(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		// Only the first three slots are read. Any extra entries in the state array are ignored.
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getThumbnailCreationStrategy_aroundBody16(that, ctx, thisJoinPoint);
	}
}
