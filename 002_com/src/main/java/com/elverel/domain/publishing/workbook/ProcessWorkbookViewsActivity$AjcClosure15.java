/*
 * Around closure for isDisplayTabRemovedFromWorkbook_aroundBody14, which yields a boolean. run
 * unpacks five stored values, two of them ProcessWorkbookViewsActivity references, makes the call,
 * and boxes the result so it fits the Object return type of run.
 */
package com.elverel.domain.publishing.workbook;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure15 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure15(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		ProcessWorkbookViewsActivity _this = (ProcessWorkbookViewsActivity)state[1];
		// The cast to Optional<Integer> is unchecked, hence the class-level suppression. Because
		// of erasure, a wrong element type is not caught here, only where the value is later read.
		Optional<Integer> index = (Optional<Integer>)state[2];
		PublishWorkbookParams params = (PublishWorkbookParams)state[3];
		JoinPoint thisJoinPoint = (JoinPoint)state[4];
		boolean removed =
			ProcessWorkbookViewsActivity.isDisplayTabRemovedFromWorkbook_aroundBody14(that, _this, index, params, thisJoinPoint);
		// Conversions.booleanObject turns the primitive result into an object so advice receives
		// it through proceed.
		return Conversions.booleanObject(removed);
	}
}
