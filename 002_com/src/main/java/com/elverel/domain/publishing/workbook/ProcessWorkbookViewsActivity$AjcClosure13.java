/*
 * Around closure for getTags_aroundBody12. Its state carries the instance, the publish parameters
 * and the join point until advice proceeds and run makes the call.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure13 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure13(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		// The state layout is fixed: index 0 holds the instance, 1 the parameters and 2 the join
		// point. A shorter array fails with ArrayIndexOutOfBoundsException.
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		PublishWorkbookParams params = (PublishWorkbookParams)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getTags_aroundBody12(that, params, thisJoinPoint);
	}
}
