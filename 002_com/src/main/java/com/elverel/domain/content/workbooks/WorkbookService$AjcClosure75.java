/*
 * Lets around advice resume the getWorkbooksForProject overload that takes two int arguments,
 * returning the body's result unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure75 extends AroundClosure {
	public WorkbookService$AjcClosure75(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], state[2] remains a boxed Integer, and state[3] and
		// state[4] are unboxed to int.
		return WorkbookService.getWorkbooksForProject_aroundBody74((WorkbookService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
	}
}
