/*
 * Lets AspectJ around advice proceed into getSite_aroundBody0. The constructor keeps the captured
 * values as the closure state, and run reads them back and makes the call.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure1 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure1(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		// run never reads its args parameter. Values come from the stored state in this order:
		// instance, context, join point.
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getSite_aroundBody0(that, ctx, thisJoinPoint);
	}
}
