/*
 * Lets around advice resume the transferWorkbooksAndViewsOwnership body, forwarding captured state
 * and returning null since nothing is returned.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure7 extends AroundClosure {
	public WorkbookService$AjcClosure7(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// state[0] and state[1] each hold a WorkbookService and both are passed on, and the ints
		// come unboxed from state[3] and state[4].
		WorkbookService.transferWorkbooksAndViewsOwnership_aroundBody6((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
