/*
 * Lets around advice resume the transferWorkbooksAndViewsOwnership body, forwarding captured state
 * and returning null as the body has no result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure63 extends AroundClosure {
	public WorkbookService$AjcClosure63(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The receiver is taken from args[0], while the user and both unboxed ints come from state
		// slots 1 to 3.
		WorkbookService.transferWorkbooksAndViewsOwnership_aroundBody62((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
