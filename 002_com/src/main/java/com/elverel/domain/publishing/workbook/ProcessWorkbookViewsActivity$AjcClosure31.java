/*
 * Around closure for getSheetId_aroundBody30. It keeps the instance, a View and the join point,
 * and run returns the body's result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure31 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure31(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// The view must sit at index 1. The join point follows at index 2.
		View item = (View)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getSheetId_aroundBody30(that, item, thisJoinPoint);
	}
}
