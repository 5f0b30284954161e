/*
 * Around closure for getOwnerId_aroundBody24. It keeps the instance, the workbook and the join
 * point, and run returns whatever the body yields.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure25 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure25(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// The workbook at index 1 is cast before the call, so a wrong type fails here rather than
		// inside the body.
		Workbook workbook = (Workbook)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getOwnerId_aroundBody24(that, workbook, thisJoinPoint);
	}
}
