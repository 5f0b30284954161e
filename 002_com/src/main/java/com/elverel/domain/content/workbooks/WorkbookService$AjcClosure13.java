/*
 * AspectJ around closure that resumes isUserOwnerOfAnyWorkbook from the stored state and returns
 * its boolean boxed.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure13 extends AroundClosure {

	public WorkbookService$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 0 supplies the service, and slot 2 is unboxed to int.
		boolean ret = WorkbookService.isUserOwnerOfAnyWorkbook_aroundBody12(
				(WorkbookService) state[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// run must return Object, so the primitive result is wrapped.
		return Conversions.booleanObject(ret);
	}
}
