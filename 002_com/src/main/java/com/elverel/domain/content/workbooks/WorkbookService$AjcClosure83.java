/*
 * Resumes getWorkbooksInProjectsCount for around advice from captured state, boxing the int result
 * for the Object return.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure83 extends AroundClosure {
	public WorkbookService$AjcClosure83(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], so any receiver passed in args is not
		// used for this call.
		return Conversions.intObject(WorkbookService.getWorkbooksInProjectsCount_aroundBody82((WorkbookService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]));
	}
}
