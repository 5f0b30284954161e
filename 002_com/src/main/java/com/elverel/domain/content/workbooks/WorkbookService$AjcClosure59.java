/*
 * Lets around advice resume the setWorkbookOwner body, passing on the captured state and returning
 * null for the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure59 extends AroundClosure {
	public WorkbookService$AjcClosure59(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], and state[2] and state[3] are both unboxed to int before
		// the call.
		WorkbookService.setWorkbookOwner_aroundBody58((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
