/*
 * Resumes the setWorkbookOwner body for around advice using only captured state, returning null
 * because the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure61 extends AroundClosure {
	public WorkbookService$AjcClosure61(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService held in state[0], and the two int arguments come from
		// state[2] and state[3].
		WorkbookService.setWorkbookOwner_aroundBody60((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
