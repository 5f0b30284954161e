/*
 * Lets around advice resume the getWorkbooksInProjectsCount body, boxing its int result so it fits
 * the Object return type of run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure81 extends AroundClosure {
	public WorkbookService$AjcClosure81(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is taken from args[0], and the user and List follow from state slots 1 and 2.
		return Conversions.intObject(WorkbookService.getWorkbooksInProjectsCount_aroundBody80((WorkbookService) args[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]));
	}
}
