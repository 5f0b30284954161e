/*
 * Around closure for getExplicitPermissionsData_aroundBody10. It holds the instance, the publish
 * parameters and the join point so that advice can run the call when it proceeds.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure11 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure11(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		// Slots must follow the order of the array given to the constructor. A value of another
		// type at any index throws ClassCastException here.
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		PublishWorkbookParams params = (PublishWorkbookParams)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getExplicitPermissionsData_aroundBody10(that, params, thisJoinPoint);
	}
}
