/*
 * Around closure for getWorkbookDefaultView_aroundBody2. It holds the instance, the workbook
 * context and the join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure3 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure3(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		// The context at index 1 is cast inline inside the call rather than kept in a local. The
		// argument order is unchanged.
		return ProcessWorkbookViewsActivity.getWorkbookDefaultView_aroundBody2(that, (IPublishWorkbookContext)state[1], thisJoinPoint);
	}
}
