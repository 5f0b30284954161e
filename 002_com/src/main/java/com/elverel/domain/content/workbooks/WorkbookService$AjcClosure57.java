/*
 * Lets around advice resume the setViewName body from the captured state, returning null because
 * the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure57 extends AroundClosure {
	public WorkbookService$AjcClosure57(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// Unlike the args[0] variant, the target here is the WorkbookService saved in state[0].
		WorkbookService.setViewName_aroundBody56((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
