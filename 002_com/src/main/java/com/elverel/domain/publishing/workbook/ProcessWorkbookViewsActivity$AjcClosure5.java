/*
 * Around closure for getLanguageCode_aroundBody4. It stores the instance, the workbook context and
 * the join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure5 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure5(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// The context is read from index 1, between the instance and the join point.
		IPublishWorkbookContext ctx = (IPublishWorkbookContext)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getLanguageCode_aroundBody4(that, ctx, thisJoinPoint);
	}
}
