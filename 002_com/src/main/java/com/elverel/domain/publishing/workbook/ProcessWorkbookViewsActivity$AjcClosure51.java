/*
 * Around closure for getName_aroundBody50. It holds the instance, a View and the join point, and
 * run returns the body's result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure51 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure51(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// Index 1 must hold a View. Index 2 holds the join point.
		View view = (View)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getName_aroundBody50(that, view, thisJoinPoint);
	}
}
