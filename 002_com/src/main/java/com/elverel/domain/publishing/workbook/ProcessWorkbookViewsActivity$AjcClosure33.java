/*
 * Around closure for getId_aroundBody32. It holds the instance, a View and the join point for
 * advice to proceed with.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure33 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure33(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// A non-View value at index 1 throws ClassCastException here.
		View item = (View)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getId_aroundBody32(that, item, thisJoinPoint);
	}
}
