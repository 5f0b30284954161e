/*
 * Lets around advice resume the isUserOwnerOfAnyWorkbook body and boxes its boolean answer,
 * because run must return an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure9 extends AroundClosure {
	public WorkbookService$AjcClosure9(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// state[0] and state[1] each hold a WorkbookService and both are forwarded, and state[3]
		// is unboxed to int.
		return Conversions.booleanObject(WorkbookService.isUserOwnerOfAnyWorkbook_aroundBody8((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
	}
}
