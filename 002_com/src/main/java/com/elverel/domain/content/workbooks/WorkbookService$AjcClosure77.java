/*
 * Resumes the two-int getWorkbooksForProject overload for around advice using captured state only,
 * returning the body's result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure77 extends AroundClosure {
	public WorkbookService$AjcClosure77(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], and the last two values before the
		// JoinPoint are unboxed to int.
		return WorkbookService.getWorkbooksForProject_aroundBody76((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
	}
}
