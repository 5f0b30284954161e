/*
 * Lets around advice resume the getWorkbooksInProjectsCount body and boxes its int result, since
 * run must return an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure79 extends AroundClosure {
	public WorkbookService$AjcClosure79(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// state[0] and state[1] each hold a WorkbookService and both are forwarded, and
		// Conversions.intObject wraps the returned int.
		return Conversions.intObject(WorkbookService.getWorkbooksInProjectsCount_aroundBody78((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], (List) state[3], (JoinPoint) state[4]));
	}
}
