/*
 * Resumes the transferWorkbooksAndViewsOwnership body for around advice from captured state alone,
 * returning null for the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure65 extends AroundClosure {
	public WorkbookService$AjcClosure65(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is read from state[0] rather than from args, and state[2] and state[3] are
		// unboxed to int.
		WorkbookService.transferWorkbooksAndViewsOwnership_aroundBody64((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
