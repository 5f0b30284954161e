/*
 * AspectJ around closure that resumes isUserOwnerOfAnyWorkbook and returns its boolean as an
 * Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure11 extends AroundClosure {

	public WorkbookService$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from run's args[0], and slot 2 is unboxed to int.
		boolean ret = WorkbookService.isUserOwnerOfAnyWorkbook_aroundBody10(
				(WorkbookService) args[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The result is boxed because run must return Object.
		return org.aspectj.runtime.internal.Conversions.booleanObject(ret);
	}
}
