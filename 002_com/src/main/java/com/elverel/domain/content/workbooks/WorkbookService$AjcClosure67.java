/*
 * Lets around advice resume the moveWorkbook body, forwarding the six-slot captured state and
 * returning null since the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure67 extends AroundClosure {
	public WorkbookService$AjcClosure67(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], and only state[2] is unboxed, while state[3] stays a
		// boxed Integer and is passed as is.
		WorkbookService.moveWorkbook_aroundBody66((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Integer) state[3], (String) state[4], (JoinPoint) state[5]);
		return null;
	}
}
