/*
 * Around closure for getIndex_aroundBody52. It keeps the instance, a View and the join point for
 * advice to proceed with.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure53 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure53(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// The view is cast from index 1 before the body runs.
		View view = (View)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getIndex_aroundBody52(that, view, thisJoinPoint);
	}
}
